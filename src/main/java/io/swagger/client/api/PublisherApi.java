package io.swagger.client.api;

import io.swagger.client.model.InlineResponse2002;
import io.swagger.client.model.InlineResponse2004;
import io.swagger.client.model.InlineResponse2005;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PublisherApi {
  /**
   * Get the magazine info and list with limit and offset
   * 
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @GET("magazines")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse2002> getMagazineList(
    @Query("limit") Integer limit, @Query("offset") Integer offset
  );

  /**
   * Get a specific publisher details
   * 
   * @param publisherId Publisher ID (required)
   * @return Call&lt;InlineResponse2005&gt;
   */
  @GET("publishers/{publisher_id}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse2005> getPublisherById(
    @Path("publisher_id") Integer publisherId
  );

  /**
   * Get the publisher info and list with limit and offset
   * 
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @return Call&lt;InlineResponse2004&gt;
   */
  @GET("publishers")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse2004> getPublisherList(
    @Query("limit") Integer limit, @Query("offset") Integer offset
  );

  /**
   * Get a list of magazines for a specific publisher
   * 
   * @param publisherId Publisher ID (required)
   * @param limit Limit the number of record to return (optional)
   * @param offset Return result set starting with the record number specified (optional)
   * @return Call&lt;InlineResponse2002&gt;
   */
  @GET("publishers/{publisher_id}/magazines")
  @Headers({
    "Content-Type:application/json"
  })
  Call<InlineResponse2002> getPublisherMagazines(
    @Path("publisher_id") Integer publisherId, @Query("limit") Integer limit, @Query("offset") Integer offset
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
