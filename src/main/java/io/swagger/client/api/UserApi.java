package io.swagger.client.api;

import io.swagger.client.model.BookmarkNew;
import io.swagger.client.model.InlineResponse20010;
import io.swagger.client.model.InlineResponse20011;
import io.swagger.client.model.InlineResponse20012;
import io.swagger.client.model.InlineResponse20013;
import io.swagger.client.model.InlineResponse20014;
import io.swagger.client.model.InlineResponse20015;
import io.swagger.client.model.InlineResponse20016;
import io.swagger.client.model.InlineResponse20017;
import io.swagger.client.model.InlineResponse2011;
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

/**
 * Retrofit builds the implementation of this interface, and each method only describes a request.
 * Nothing is sent until execute() or enqueue() is called on the returned Call. A Call runs once;
 * use clone() to send the same request again.
 */
public interface UserApi {
  /**
   * Create an user.
   * 
   * @param body Created user object (optional)
   * @return Call&lt;InlineResponse20010&gt;
   */
  @POST("users")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20010> createUser(
    @Body UserNew body
  );

  /**
   * Add a bookmark for user.
   * 
   * @param body Bookmark object (optional)
   * @return Call&lt;InlineResponse2011&gt;
   */
  @POST("bookmarks")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse2011> createUserBookmark(
    @Body BookmarkNew body
  );

  /**
   * Delete a REST user.
   * 
   * @return Call&lt;InlineResponse20011&gt;
   */
  @DELETE("users")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20011> deleteUser();

  /**
   * Delete a REST user.
   * 
   * @param userId ID of user to delete (required)
   * @return Call&lt;InlineResponse20011&gt;
   */
  @DELETE("users/{user_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20011> deleteUserById(
    @Path("user_id") Integer userId
  );

  /**
   * Get the bookmark info for a specific user and issue
   * 
   * @param userId ID of user to fetch (required)
   * @param issueId ID of issue that need to be returned (required)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @return Call&lt;InlineResponse20016&gt;
   */
  @GET("bookmarks/user/{user_id}/issue/{issue_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20016> getBmByIssueIdPrivate(
    @Path("user_id") Integer userId, @Path("issue_id") Integer issueId, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );

  /**
   * Get the bookmark info for a specific issue
   * 
   * @param issueId ID of issue that need to be returned (required)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @return Call&lt;InlineResponse20016&gt;
   */
  @GET("bookmarks/issue/{issue_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20016> getBmByIssueId(
    @Path("issue_id") Integer issueId, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );

  /**
   * Get the bookmark info for a specific user, issue, and page number
   * 
   * @param userId ID of user to fetch (required)
   * @param issueId ID of issue that need to be returned (required)
   * @param pageNum Page number that need to be returned (required)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @return Call&lt;InlineResponse20017&gt;
   */
  @GET("bookmarks/user/{user_id}/issue/{issue_id}/page/{page_num}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20017> getBmByPageIdPrivate(
    @Path("user_id") Integer userId, @Path("issue_id") Integer issueId, @Path("page_num") Integer pageNum, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );

  /**
   * Get the bookmark info for a specific issue and page number
   * 
   * @param issueId ID of issue that need to be returned (required)
   * @param pageNum Page number that need to be returned (required)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @return Call&lt;InlineResponse20017&gt;
   */
  @GET("bookmarks/issue/{issue_id}/page/{page_num}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20017> getBmByPageId(
    @Path("issue_id") Integer issueId, @Path("page_num") Integer pageNum, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );

  /**
   * Get the bookmark info per user
   * 
   * @param userId ID of user to fetch (required)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @return Call&lt;InlineResponse20016&gt;
   */
  @GET("bookmarks/user/{user_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20016> getBookmarksByUserId(
    @Path("user_id") Integer userId, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );

  /**
   * Get all notes per user id
   * 
   * @param userId ID of user to fetch (required)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @return Call&lt;InlineResponse20015&gt;
   */
  @GET("notes/user/{user_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20015> getNotesByUserId(
    @Path("user_id") Integer userId, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );

  /**
   * Get all notes per user
   * 
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @return Call&lt;InlineResponse20015&gt;
   */
  @GET("notes")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20015> getNotes(
    @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );

  /**
   * Get a REST user.
   * 
   * @return Call&lt;InlineResponse20010&gt;
   */
  @GET("users")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20010> getUser();

  /**
   * Get the bookmark info per user with limit and offset
   * 
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @return Call&lt;InlineResponse20016&gt;
   */
  @GET("bookmarks")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20016> getUserBookmarks(
    @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("start") LocalDate start, @Query("end") LocalDate end
  );

  /**
   * Get a REST user.
   * 
   * @param userId ID of user to fetch (required)
   * @return Call&lt;InlineResponse20011&gt;
   */
  @GET("users/{user_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20011> getUserById(
    @Path("user_id") Integer userId
  );

  /**
   * Get a REST user by msisdn.
   * 
   * @param msisdn User msisdn (required)
   * @return Call&lt;InlineResponse20011&gt;
   */
  @GET("users/msisdn/{msisdn}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20011> getUserByMsisdn(
    @Path("msisdn") Long msisdn
  );

  /**
   * Get a REST user by social network id.
   * 
   * @param sn The SN id enumerable value (required)
   * @param snid The SN id user snid (required)
   * @return Call&lt;InlineResponse20011&gt;
   */
  @GET("users/sna/{sn}/{snid}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20011> getUserBySnId(
    @Path("sn") String sn, @Path("snid") String snid
  );

  /**
   * Get the purchase info and list per user and given ID
   * 
   * @param userId ID of user to fetch (required)
   * @return Call&lt;InlineResponse20014&gt;
   */
  @GET("users/{user_id}/purchases")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20014> getUserPurchaseById(
    @Path("user_id") Integer userId
  );

  /**
   * Get the purchase info and list per user
   * 
   * @return Call&lt;InlineResponse20014&gt;
   */
  @GET("users/purchases")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20014> getUserPurchase();

  /**
   * Retrieve the Subscription information given User ID.
   * 
   * @param userId ID of user to fetch (required)
   * @return Call&lt;InlineResponse20013&gt;
   */
  @GET("users/{user_id}/subscription")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20013> getUserSubsById(
    @Path("user_id") Integer userId
  );

  /**
   * Login an user
   * 
   * @param body User authentication object (optional)
   * @return Call&lt;InlineResponse20012&gt;
   */
  @POST("users/login")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20012> loginUser(
    @Body UserAuth body
  );

  /**
   * Logout an user
   * 
   * @return Call&lt;Void&gt;
   */
  @GET("users/logout")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Void> logoutUser();

  /**
   * Subscribe the current user.
   * 
   * @return Call&lt;InlineResponse20013&gt;
   */
  @POST("users/subscribe")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20013> subscribeUser();

  /**
   * Subscribe an user given User ID.
   * 
   * @param userId ID of user to create subscription for. (required)
   * @return Call&lt;InlineResponse20013&gt;
   */
  @POST("users/{user_id}/subscribe")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20013> subscribeUserById(
    @Path("user_id") Integer userId
  );

  /**
   * Delete an user subscription.
   * 
   * @return Call&lt;Void&gt;
   */
  @DELETE("users/unsubscribe")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Void> unsubscribeUser();

  /**
   * Delete an user subscription.
   * 
   * @param userId ID of user to unsubscribe (required)
   * @return Call&lt;Void&gt;
   */
  @POST("users/{user_id}/unsubscribe")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Void> unsubscribeUserById(
    @Path("user_id") Integer userId
  );

  /**
   * Update an user.
   * 
   * @param body Updated user object (optional)
   * @return Call&lt;InlineResponse20011&gt;
   */
  @PUT("users")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20011> updateUser(
    @Body UserNew body
  );

  /**
   * Update an existing user.
   * 
   * @param userId ID of user to update (required)
   * @param body Updated user object (optional)
   * @return Call&lt;InlineResponse20011&gt;
   */
  @PUT("users/{user_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse20011> updateUserById(
    @Path("user_id") Integer userId, @Body UserNew body
  );

}
