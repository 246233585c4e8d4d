package io.swagger.client.api;

import io.swagger.client.model.InlineResponse20011;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface AuthApi {
  
  /**
   * Get user by sn id
   * 
   * @param sn  (required)
   * @param snsid  (required)
   * @return Call&lt;InlineResponse20011&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/sna/{sn}/{snid}")
  Call<InlineResponse20011> getUserBySnId(
          @Path("sn") String sn, @Path("snid") String snsid
  );

}
