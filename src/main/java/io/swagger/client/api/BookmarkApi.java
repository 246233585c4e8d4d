package io.swagger.client.api;

import io.swagger.client.model.BookmarkNew;
import io.swagger.client.model.BookmarkUpdated;
import io.swagger.client.model.InlineResponse20016;
import io.swagger.client.model.InlineResponse20017;
import io.swagger.client.model.InlineResponse2011;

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

public interface BookmarkApi {
  
  /**
   * Add bookmark
   * 
   * @param bookmark Bookmark info (required)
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
   * Delete a bookmark by its id
   * 
   * @param bookmarkId ID of the Bookmark. (required)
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
   * Find bookmarks by issue ID
   * 
   * @param issueId ID of the Issue. (required)
   * @param limit  (optional)
   * @param offset  (optional)
   * @param start  (optional)
   * @param end  (optional)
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
   * Find bookmarks by issue ID and user id
   * 
   * @param userId ID of the User. (required)
   * @param issueId ID of the Issue. (required)
   * @param limit  (optional)
   * @param offset  (optional)
   * @param start  (optional)
   * @param end  (optional)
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
   * Find bookmarks by issue id and page num
   * 
   * @param issueId ID of the Issue. (required)
   * @param pageNum Page number in Issue. (required)
   * @param limit  (optional)
   * @param offset  (optional)
   * @param start  (optional)
   * @param end  (optional)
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
   * Get bookmarks by issue id, page id and user id
   * 
   * @param userId ID of the User. (required)
   * @param issueId ID of the Issue. (required)
   * @param pageNum Page number in Issue. (required)
   * @param limit  (optional)
   * @param offset  (optional)
   * @param start  (optional)
   * @param end  (optional)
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
   * Find a bookmark item by its id
   * 
   * @param bookmarkId ID of the Bookmark. (required)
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
   * Get bookmarks by User ID
   * 
   * @param userId  (required)
   * @param limit  (optional)
   * @param offset  (optional)
   * @param start  (optional)
   * @param end  (optional)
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
   * Get bookmarks list
   * 
   * @param limit  (optional)
   * @param offset  (optional)
   * @param start  (optional)
   * @param end  (optional)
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
   * Update a bookmark by its id
   * 
   * @param bookmarkId ID of the Bookmark. (required)
   * @param bookmark Bookmark info (required)
   * @return Call&lt;InlineResponse2011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("bookmarks/{bookmark_id}")
  Call<InlineResponse2011> updateBookmarkById(
          @Path("bookmark_id") Integer bookmarkId, @Body BookmarkUpdated bookmark
  );

}
