package io.swagger.client.api;

import io.swagger.client.model.InlineResponse20013;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SubscriptionApi {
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

}
