/*
 * Posts a batch of user events in the request body; the Call return lets the caller send it with
 * execute() or enqueue().
 */
package seltavan.app.model.services;

import seltavan.app.model.jsonclasses.UserEventDto;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface StatisticsService {
    @POST("restapi/personal/statistics/events/v1")
    Call<String> postUserEvents(@Body ArrayList<UserEventDto> userEvents);
}
