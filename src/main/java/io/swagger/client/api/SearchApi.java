package io.swagger.client.api;

import io.swagger.client.model.InlineResponse2002;
import io.swagger.client.model.InlineResponse2003;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SearchApi {
  /**
   * Search for issue given title and description
   * 
   * @param title the title value to search (optional)
   * @param description the description value to search (optional)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @return Call&lt;InlineResponse2003&gt;
   */
  @GET("issues/search")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse2003> searchIssueList(
    @Query("title") String title, @Query("description") String description, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );

  /**
   * Search for issue given category id
   * 
   * @param categoryId Category ID (required)
   * @param title the title value to search (optional)
   * @param description the description value to search (optional)
   * @param start Start date for search range. (optional)
   * @param end End date for search range. (optional)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @return Call&lt;InlineResponse2003&gt;
   */
  @GET("issues/search/category/{category_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse2003> searchIssueListByCategoryId(
    @Path("category_id") Integer categoryId, @Query("title") String title, @Query("description") String description, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );

  /**
   * Search for magazine given title string.
   * 
   * @param title the title value to search (optional)
   * @param description the description value to search (optional)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @GET("magazines/search")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse2002> searchMagazineList(
    @Query("title") String title, @Query("description") String description, @Query("limit") Integer limit, @Query("offset") Integer offset
  );

}
