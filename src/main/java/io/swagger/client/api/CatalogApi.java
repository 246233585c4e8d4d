package io.swagger.client.api;

import io.swagger.client.model.InlineResponse200;
import io.swagger.client.model.InlineResponse2001;
import io.swagger.client.model.InlineResponse2002;
import io.swagger.client.model.InlineResponse2003;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CatalogApi {
  
  /**
   * Get category list
   * 
   * @param dept  (optional)
   * @param fullscan  (optional)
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
   * Find a section by its id
   * 
   * @param categoryId ID of the category. (required)
   * @param dept filters categories by dept_id (optional)
   * @param fullscan  (optional)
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
