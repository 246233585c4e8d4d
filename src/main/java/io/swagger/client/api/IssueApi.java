package io.swagger.client.api;

import io.swagger.client.model.InlineResponse20016;
import io.swagger.client.model.InlineResponse20017;
import io.swagger.client.model.InlineResponse2003;
import io.swagger.client.model.InlineResponse2007;
import io.swagger.client.model.InlineResponse2008;
import io.swagger.client.model.InlineResponse2009;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IssueApi {
  
  /**
   * Find issues of a section by its category ID
   * 
   * @param categoryId ID of the category. (required)
   * @param limit maximum number of issues to return. (optional)
   * @param offset offset of issue list. (optional)
   * @param dept  (optional)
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
   * Find Issue by ID
   * 
   * @param issueId ID of the Issue. (required)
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
   * Get Issue file by ID
   * 
   * @param issueId ID of the Issue. (required)
   * @param fileId ID of the file. (required)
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
   * Get Issue files list
   * 
   * @param issueId ID of the Issue. (required)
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
   * Find Issue pages by ID
   * 
   * @param issueId ID of the Issue. (required)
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
   * Get magazine&#x27;s issues list
   * 
   * @param magazineId ID of the magazine. (required)
   * @param start Get issues since this date (optional)
   * @param end Get issues till this date (optional)
   * @param limit maximum number of issues to return. (optional)
   * @param offset offset of issue list. (optional)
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
   * Get issues list
   * 
   * @param start Get issues since this date (optional)
   * @param end Get issues till this date (optional)
   * @param limit maximum number of issues to return. (optional)
   * @param offset offset of issue list. (optional)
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
   * Search issues list
   * 
   * @param title searching string (optional)
   * @param description searching string (optional)
   * @param start Get issues since this date (optional)
   * @param end Get issues till this date (optional)
   * @param limit maximum number of issues to return. (optional)
   * @param offset offset of issue list. (optional)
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
   * Search issues list in category
   * 
   * @param categoryId ID of the category. (required)
   * @param title searching string (optional)
   * @param description searching string (optional)
   * @param start Get issues since this date (optional)
   * @param end Get issues till this date (optional)
   * @param limit maximum number of issues to return. (optional)
   * @param offset offset of issue list. (optional)
   * @return Call&lt;InlineResponse2003&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("issues/search/category/{category_id}")
  Call<InlineResponse2003> searchIssueListByCategoryId(
          @Path("category_id") Integer categoryId, @Query("title") String title, @Query("description") String description, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );

}
