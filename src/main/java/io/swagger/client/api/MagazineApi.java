package io.swagger.client.api;

import io.swagger.client.model.InlineResponse2002;
import io.swagger.client.model.InlineResponse2003;
import io.swagger.client.model.InlineResponse2006;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MagazineApi {
  
  /**
   * Find magazines of a section by its category ID
   * 
   * @param categoryId ID of the category. (required)
   * @param limit maximum number of magazines to return. (optional)
   * @param offset offset of magazines list. (optional)
   * @param dept filters magazines by dept_id. (optional)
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
   * Get magazine info
   * 
   * @param magazineId ID of the magazine. (required)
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
   * Get magazines list
   * 
   * @param categoryId ID of the category. (required)
   * @param limit maximum number of magazines to return. (optional)
   * @param offset offset of magazines list. (optional)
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
   * Get publisher&#x27;s magazines list
   * 
   * @param publisherId ID of the publisher. (required)
   * @param limit maximum number of magazines to return. (optional)
   * @param offset offset of magazines list. (optional)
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
   * Search magazines list
   * 
   * @param categoryId ID of the category. (required)
   * @param limit maximum number of magazines to return. (optional)
   * @param offset offset of magazines list. (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("magazines/search/category/{category_id}")
  Call<InlineResponse2002> searchMagazineListInCategory(
          @Path("category_id") Integer categoryId, @Query("limit") Integer limit, @Query("offset") Integer offset
  );

}
