package io.swagger.client.api;

import io.swagger.client.model.InlineResponse200;
import io.swagger.client.model.InlineResponse2001;
import io.swagger.client.model.InlineResponse20010;
import io.swagger.client.model.InlineResponse20011;
import io.swagger.client.model.InlineResponse20012;
import io.swagger.client.model.InlineResponse20013;
import io.swagger.client.model.InlineResponse20014;
import io.swagger.client.model.InlineResponse20015;
import io.swagger.client.model.InlineResponse20016;
import io.swagger.client.model.InlineResponse20017;
import io.swagger.client.model.InlineResponse2002;
import io.swagger.client.model.InlineResponse2003;
import io.swagger.client.model.InlineResponse2004;
import io.swagger.client.model.InlineResponse2005;
import io.swagger.client.model.InlineResponse2006;
import io.swagger.client.model.InlineResponse2007;
import io.swagger.client.model.InlineResponse2008;
import io.swagger.client.model.InlineResponse2009;
import io.swagger.client.model.UserAuth;
import io.swagger.client.model.UserNew;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OpenApi {
  
  /** 
   * Catalogue categories list.
   * 
   * @param dept Dept (optional)
   * @param fullscan Also scan hidden objects (optional)
   * @return Call&lt;InlineResponse200&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("catalog/list")
  Call<InlineResponse200> categoryList(
    @Query("dept") Integer dept, @Query("fullscan") Boolean fullscan
  );
  
  /** 
   * Creates a new user.
   * 
   * @param user User
   * @return Call&lt;InlineResponse20010&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("users")
  Call<InlineResponse20010> createUser(
    @Body UserNew user
  );
  
  /** 
   * Deletes user by id.
   * 
   * @param userId User id
   * @return Call&lt;InlineResponse20011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("users/{user_id}")
  Call<InlineResponse20011> deleteUserById(
    @Path("user_id") Integer userId
  );
  
  /** 
   * Issues list.
   * Issues from current category.
   * @param categoryId Category id
   * @param limit Max issues per request (optional)
   * @param offset Offset for retrived list (optional)
   * @param dept Dept (optional)
   * @return Call&lt;InlineResponse2003&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("catalog/category/{category_id}/issues")
  Call<InlineResponse2003> findIssuesByCategoryId(
    @Path("category_id") Integer categoryId, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("dept") Integer dept
  );
  
  /** 
   * Magazines list.
   * Magazines from current category.
   * @param categoryId Category id
   * @param limit Max magazines per request (optional)
   * @param offset Offset for retrived list (optional)
   * @param dept Dept (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("catalog/category/{category_id}/magazines")
  Call<InlineResponse2002> findMagazinesByCategoryId(
    @Path("category_id") Integer categoryId, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("dept") Integer dept
  );
  
  /** 
   * Catalogue section details.
   * 
   * @param categoryId Category id
   * @param dept Dept (optional)
   * @param fullscan Also scan hidden objects (optional)
   * @return Call&lt;InlineResponse2001&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("catalog/category/{category_id}")
  Call<InlineResponse2001> findSectionById(
    @Path("category_id") Integer categoryId, @Query("dept") Integer dept, @Query("fullscan") Boolean fullscan
  );
  
  /** 
   * Bookmark list.
   * Issue bookmarks.
   * @param userId user id
   * @param issueId Issue Id
   * @param limit Max bookmarks per request (optional)
   * @param offset Offset for retrived list (optional)
   * @param start Start date (optional)
   * @param end End date (optional)
   * @return Call&lt;InlineResponse20016&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("bookmarks/user/{user_id}/issue/{issue_id}")
  Call<InlineResponse20016> getBmByIssueIdPrivate(
    @Path("user_id") Integer userId, @Path("issue_id") Integer issueId, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );
  
  /** 
   * Bookmarks.
   * Page bookmarks.
   * @param userId user id
   * @param issueId Issue Id
   * @param pageNum Page number
   * @param limit Max bookmarks per request (optional)
   * @param offset Offset for retrived list (optional)
   * @param start Start date (optional)
   * @param end End date (optional)
   * @return Call&lt;InlineResponse20017&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("bookmarks/user/{user_id}/issue/{issue_id}/page/{page_num}")
  Call<InlineResponse20017> getBmByPageIdPrivate(
    @Path("user_id") Integer userId, @Path("issue_id") Integer issueId, @Path("page_num") Integer pageNum, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );
  
  /** 
   * User bookmarks.
   * 
   * @param userId user id
   * @param limit Max bookmarks per request (optional)
   * @param offset Offset for retrived list (optional)
   * @param start Start date (optional)
   * @param end End date (optional)
   * @return Call&lt;InlineResponse20016&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("bookmarks/user/{user_id}")
  Call<InlineResponse20016> getBookmarksByUserId(
    @Path("user_id") Integer userId, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );
  
  /** 
   * Issue details.
   * 
   * @param issueId Issue id
   * @return Call&lt;InlineResponse2007&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("issues/{issue_id}")
  Call<InlineResponse2007> getIssueById(
    @Path("issue_id") Integer issueId
  );
  
  /** 
   * Issue file.
   * 
   * @param issueId Issue id
   * @param fileId Issue file id
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("issues/{issue_id}/files/{file_id}")
  Call<Void> getIssueFileById(
    @Path("issue_id") Integer issueId, @Path("file_id") Integer fileId
  );
  
  /** 
   * Issue files list.
   * Returns list of available issue files.
   * @param issueId Issue id
   * @return Call&lt;InlineResponse2008&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("issues/{issue_id}/files")
  Call<InlineResponse2008> getIssueFilesList(
    @Path("issue_id") Integer issueId
  );
  
  /** 
   * Issue pages.
   * 
   * @param issueId Issue id
   * @return Call&lt;InlineResponse2009&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("issues/{issue_id}/pages")
  Call<InlineResponse2009> getIssuePagesById(
    @Path("issue_id") Integer issueId
  );
  
  /** 
   * Magazine details.
   * 
   * @param magazineId Magazine id
   * @return Call&lt;InlineResponse2006&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("magazines/{magazine_id}")
  Call<InlineResponse2006> getMagazineById(
    @Path("magazine_id") Integer magazineId
  );
  
  /** 
   * Magazine issues list.
   * 
   * @param magazineId Magazine id
   * @param start Start date
   * @param end End date
   * @param limit Max issues per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2003&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("magazines/{magazine_id}/issues")
  Call<InlineResponse2003> getMagazineIssues(
    @Path("magazine_id") Integer magazineId, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Magazines list.
   * 
   * @param limit Max magazines per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("magazines")
  Call<InlineResponse2002> getMagazineList(
    @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Magazines list.
   * Magazines only in current category.
   * @param categoryId Category id
   * @param limit Max magazines per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("magazines/category/{category_id}")
  Call<InlineResponse2002> getMagazineListInCategory(
    @Path("category_id") Integer categoryId, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * User notes.
   * All notes of the user.
   * @param userId user id
   * @param start Start date (optional)
   * @param end End date (optional)
   * @param limit Max notes per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse20015&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("notes/user/{user_id}")
  Call<InlineResponse20015> getNotesByUserId(
    @Path("user_id") Integer userId, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Publisher details.
   * 
   * @param publisherId Publisher id
   * @return Call&lt;InlineResponse2005&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("publishers/{publisher_id}")
  Call<InlineResponse2005> getPublisherById(
    @Path("publisher_id") Integer publisherId
  );
  
  /** 
   * Publishers list.
   * 
   * @param limit Max publishers per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2004&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("publishers")
  Call<InlineResponse2004> getPublisherList(
    @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Magazines from publisher.
   * Publisher&#x27;s magazines list.
   * @param publisherId Publisher Id
   * @param limit Max magazines per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("publishers/{publisher_id}/magazines")
  Call<InlineResponse2002> getPublisherMagazines(
    @Path("publisher_id") Integer publisherId, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Returns users by id.
   * 
   * @param userId User id
   * @return Call&lt;InlineResponse20011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/{user_id}")
  Call<InlineResponse20011> getUserById(
    @Path("user_id") Integer userId
  );
  
  /** 
   * Returns users by msisdn.
   * 
   * @param msisdn Msisdn
   * @return Call&lt;InlineResponse20011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/msisdn/{msisdn}")
  Call<InlineResponse20011> getUserByMsisdn(
    @Path("msisdn") Long msisdn
  );
  
  /** 
   * Returns users by social network and user id.
   * 
   * @param sn Social network code
   * @param snid SNID
   * @return Call&lt;InlineResponse20011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/sna/{sn}/{snid}")
  Call<InlineResponse20011> getUserBySnId(
    @Path("sn") String sn, @Path("snid") String snid
  );
  
  /** 
   * Returns user purchases.
   * 
   * @param userId User id
   * @return Call&lt;InlineResponse20014&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/{user_id}/purchases")
  Call<InlineResponse20014> getUserPurchaseById(
    @Path("user_id") Integer userId
  );
  
  /** 
   * Returns user subscription by id.
   * 
   * @param userId User id
   * @return Call&lt;InlineResponse20013&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/{user_id}/subscription")
  Call<InlineResponse20013> getUserSubsById(
    @Path("user_id") Integer userId
  );
  
  /** 
   * Issues list.
   * 
   * @param start Start date (optional)
   * @param end End date (optional)
   * @param limit Max issues per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2003&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("issues")
  Call<InlineResponse2003> issueList(
    @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * User login.
   * Simple user login.
   * @param auth Auth datas
   * @return Call&lt;InlineResponse20012&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("users/login")
  Call<InlineResponse20012> loginUser(
    @Body UserAuth auth
  );
  
  /** 
   * Issues list.
   * Search issues by query
   * @param title Title (optional)
   * @param description Description (optional)
   * @param start Start date (optional)
   * @param end End date (optional)
   * @param limit Max issues per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2003&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("issues/search")
  Call<InlineResponse2003> searchIssueList(
    @Query("title") String title, @Query("description") String description, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Issues list.
   * Search issues by query and category.
   * @param categoryId Category id
   * @param title Title (optional)
   * @param description Description (optional)
   * @param start Start date (optional)
   * @param end End date (optional)
   * @param limit Max issues per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2003&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("issues/search/category/{category_id}")
  Call<InlineResponse2003> searchIssueListByCategoryId(
    @Path("category_id") Integer categoryId, @Query("title") String title, @Query("description") String description, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Magazines list.
   * 
   * @param title Title (optional)
   * @param description Description (optional)
   * @param limit Max magazines per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("magazines/search")
  Call<InlineResponse2002> searchMagazineList(
    @Query("title") String title, @Query("description") String description, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Magazines list.
   * Magazine search only in current category.
   * @param categoryId Category id
   * @param limit Max magazines per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("magazines/search/category/{category_id}")
  Call<InlineResponse2002> searchMagazineListInCategory(
    @Path("category_id") Integer categoryId, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /** 
   * Creates a new user subscription.
   * 
   * @param userId User id
   * @return Call&lt;InlineResponse20013&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("users/{user_id}/subscribe")
  Call<InlineResponse20013> subscribeUserById(
    @Path("user_id") Integer userId
  );
  
  /** 
   * Cancels user subscription.
   * 
   * @param userId User id
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("users/{user_id}/unsubscribe")
  Call<Void> unsubscribeUserById(
    @Path("user_id") Integer userId
  );
  
  /** 
   * Updates user by id.
   * 
   * @param userId User id
   * @param user User
   * @return Call&lt;InlineResponse20011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("users/{user_id}")
  Call<InlineResponse20011> updateUserById(
    @Path("user_id") Integer userId, @Body UserNew user
  );
  
}
