package io.swagger.client.api;

import io.swagger.client.model.BookmarkNew;
import io.swagger.client.model.BookmarkUpdated;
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
import io.swagger.client.model.InlineResponse201;
import io.swagger.client.model.InlineResponse2011;
import io.swagger.client.model.NoteNew;
import io.swagger.client.model.NoteUpdated;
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

public interface PublicApi {
  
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
   * Create note.
   * 
   * @param note Note
   * @return Call&lt;InlineResponse201&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("notes")
  Call<InlineResponse201> createNote(
    @Body NoteNew note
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
   * Creates a new bookmark.
   * 
   * @param bookmark bookmark
   * @return Call&lt;InlineResponse2011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("bookmarks")
  Call<InlineResponse2011> createUserBookmark(
    @Body BookmarkNew bookmark
  );
  
  /** 
   * Delete bookmark.
   * 
   * @param bookmarkId Bookmark id
   * @return Call&lt;InlineResponse2011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("bookmarks/{bookmark_id}")
  Call<InlineResponse2011> deleteBookmarkById(
    @Path("bookmark_id") Integer bookmarkId
  );
  
  /** 
   * Delete note.
   * 
   * @param noteId Note id
   * @return Call&lt;InlineResponse201&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("notes/{note_id}")
  Call<InlineResponse201> deleteNoteById(
    @Path("note_id") Integer noteId
  );
  
  /** 
   * Deletes current user.
   * 
   * @return Call&lt;InlineResponse20011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("users")
  Call<InlineResponse20011> deleteUser();
  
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
  @GET("bookmarks/issue/{issue_id}")
  Call<InlineResponse20016> getBmByIssueId(
    @Path("issue_id") Integer issueId, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );
  
  /** 
   * Bookmarks.
   * Page bookmarks.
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
  @GET("bookmarks/issue/{issue_id}/page/{page_num}")
  Call<InlineResponse20017> getBmByPageId(
    @Path("issue_id") Integer issueId, @Path("page_num") Integer pageNum, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );
  
  /** 
   * get bookmark by id
   * 
   * @param bookmarkId Bookmark id
   * @return Call&lt;InlineResponse2011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("bookmarks/{bookmark_id}")
  Call<InlineResponse2011> getBookmarkById(
    @Path("bookmark_id") Integer bookmarkId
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
   * Get note.
   * 
   * @param noteId Note id
   * @return Call&lt;InlineResponse201&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("notes/{note_id}")
  Call<InlineResponse201> getNoteById(
    @Path("note_id") Integer noteId
  );
  
  /** 
   * Notes.
   * All notes.
   * @param start Start date (optional)
   * @param end End date (optional)
   * @param limit Max notes per request (optional)
   * @param offset Offset for retrived list (optional)
   * @return Call&lt;InlineResponse20015&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("notes")
  Call<InlineResponse20015> getNotes(
    @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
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
   * Returns current user.
   * 
   * @return Call&lt;InlineResponse20010&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users")
  Call<InlineResponse20010> getUser();
  
  /** 
   * Bookmarks.
   * User bookmarks.
   * @param limit Max bookmarks per request (optional)
   * @param offset Offset for retrived list (optional)
   * @param start Start date (optional)
   * @param end End date (optional)
   * @return Call&lt;InlineResponse20016&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("bookmarks")
  Call<InlineResponse20016> getUserBookmarks(
    @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );
  
  /** 
   * Returns current user purchases.
   * 
   * @return Call&lt;InlineResponse20014&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/purchases")
  Call<InlineResponse20014> getUserPurchase();
  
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
   * User logout.
   * Simple user logout.
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/logout")
  Call<Void> logoutUser();
  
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
   * @return Call&lt;InlineResponse20013&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("users/subscribe")
  Call<InlineResponse20013> subscribeUser();
  
  /** 
   * Cancels current user subscription.
   * 
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("users/unsubscribe")
  Call<Void> unsubscribeUser();
  
  /** 
   * Updates bookmark.
   * 
   * @param bookmarkId Bookmark id
   * @param bookmark bookmark
   * @return Call&lt;InlineResponse2011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("bookmarks/{bookmark_id}")
  Call<InlineResponse2011> updateBookmarkById(
    @Path("bookmark_id") Integer bookmarkId, @Body BookmarkUpdated bookmark
  );
  
  /** 
   * Update note.
   * 
   * @param noteId Note id
   * @param note Note
   * @return Call&lt;InlineResponse201&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("notes/{note_id}")
  Call<InlineResponse201> updateNoteById(
    @Path("note_id") Integer noteId, @Body NoteUpdated note
  );
  
  /** 
   * Updates current user.
   * 
   * @param user User
   * @return Call&lt;InlineResponse20011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("users")
  Call<InlineResponse20011> updateUser(
    @Body UserNew user
  );
  
}
