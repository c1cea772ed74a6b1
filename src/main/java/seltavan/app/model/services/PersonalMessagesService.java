/*
 * Retrofit calls for personal messages: a paged list, fetching a message by id, updating its read
 * state, searching for recipients and sending a new message. Each returns an RxJava Observable.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.MessageUpdateV1;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessageList;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;
import seltavan.app.model.jsonclasses.PersonalMessageToSend;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PersonalMessagesService {
    @GET("restapi/personal/messages/v1")
    Observable<PersonalMessageList> getListOfPersonalMessages(@Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);
    /**
     * Loads one full message, whereas the list call above returns pages.
     */
    @GET("restapi/personal/messages/{messageId}/v1")
    Observable<PersonalMessage> getPersonalMessage(@Path("messageId") long messageId);

    /**
     * The body states the change, and the server answers with the message preview.
     */
    @PUT("restapi/personal/messages/{messageId}/v1")
    Observable<PersonalMessagePreview> setPersonalMessageAsRead(@Path("messageId") long messageId, @Body MessageUpdateV1 inputData);

    /**
     * Matches recipients by the search text and returns a list of simple person entries.
     */
    @GET("restapi/personal/messages/recipients/search/v1")
    Observable<ArrayList<PersonSimple>> searchPersonalMessageParticipants(@Query("searchText") String searchText);

    /**
     * The server reply comes back as a plain String.
     */
    @POST("restapi/personal/messages/send/v1")
    Observable<String> sendPersonalMessage(@Body PersonalMessageToSend personalMessage);
}
