package io.swagger.client.api;

import io.swagger.client.model.InlineResponse20015;
import io.swagger.client.model.InlineResponse201;
import io.swagger.client.model.NoteNew;
import io.swagger.client.model.NoteUpdated;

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

public interface NoteApi {
  
  /**
   * Create Note item
   * 
   * @param Noteitem Note item info (required)
   * @return Call&lt;InlineResponse201&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("notes")
  Call<InlineResponse201> createNote(
          @Body NoteNew Noteitem
  );
  
  /**
   * Delete a Note item by ID
   * 
   * @param noteId ID of the item to be deleted (required)
   * @return Call&lt;InlineResponse201&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("notes/{note_id}")
  Call<InlineResponse201> deleteNoteById(
          @Path("note_id") Integer noteId
  );
  
  /**
   * Find a note item by ID
   * 
   * @param noteId ID of item to return (required)
   * @return Call&lt;InlineResponse201&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("notes/{note_id}")
  Call<InlineResponse201> getNoteById(
          @Path("note_id") Integer noteId
  );
  
  /**
   * Get note list
   * 
   * @param start Get list since this date (optional)
   * @param end Get list till this date (optional)
   * @param limit maximum number of items to return (optional)
   * @param offset start point relatively to date range (optional)
   * @return Call&lt;InlineResponse20015&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("notes")
  Call<InlineResponse20015> getNotes(
          @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /**
   * Get note list by user id
   * 
   * @param userId ID of user (required)
   * @param start Get list since this date (optional)
   * @param end Get list till this date (optional)
   * @param limit maximum number of items to return (optional)
   * @param offset start point relatively to date range (optional)
   * @return Call&lt;InlineResponse20015&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("notes/user/{user_id}")
  Call<InlineResponse20015> getNotesByUserId(
          @Path("user_id") Integer userId, @Query("start") LocalDate start, @Query("end") LocalDate end, @Query("limit") Integer limit, @Query("offset") Integer offset
  );
  
  /**
   * Update a note item
   * 
   * @param noteId ID of the item to be updated (required)
   * @param Noteitem Note item info (required)
   * @return Call&lt;InlineResponse201&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("notes/{note_id}")
  Call<InlineResponse201> updateNoteById(
          @Path("note_id") Integer noteId, @Body NoteUpdated Noteitem
  );

}
