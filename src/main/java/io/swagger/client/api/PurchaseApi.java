package io.swagger.client.api;

import io.swagger.client.model.InlineResponse20014;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface PurchaseApi {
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

}
