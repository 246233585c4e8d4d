package io.swagger.client.api;

import io.swagger.client.model.InlineResponse20011;
import io.swagger.client.model.InlineResponse20013;
import io.swagger.client.model.InlineResponse20014;
import io.swagger.client.model.InlineResponse20015;
import io.swagger.client.model.InlineResponse20016;
import io.swagger.client.model.InlineResponse20017;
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

public interface PrivateApi {
  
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
