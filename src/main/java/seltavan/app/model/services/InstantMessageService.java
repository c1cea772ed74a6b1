/*
 * Retrofit calls for instant messaging: settings and permissions, thread lists and single threads,
 * message paging by id bounds, sending, editing, deleting, starring, participant search and
 * removal, attachments and channel registration. Each returns an RxJava Observable. Thread changes
 * answer with the updated InstantMessageThread, so a caller can refresh its view from the
 * response. Attachments upload to temporary storage first and return id and string pairs.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.EntityListOfInstantMessage;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessagePermissions;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageThreadList;
import seltavan.app.model.jsonclasses.InstantMessageThreadUpdateV1;
import seltavan.app.model.jsonclasses.InstantMessageToPatch;
import seltavan.app.model.jsonclasses.InstantMessageToSendV2;
import seltavan.app.model.jsonclasses.TupleOfGuidAndString;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InstantMessageService {
    @GET("restapi/personal/instantmessages/settings/v1")
    Observable<InstantMessageSettings> getInstantMessageSettings();

    /**
     * maxThreadCount and threadPage page the threads, and maxMessages caps how many messages come
     * back with each thread.
     */
    @GET("restapi/personal/instantmessages/messagethreads/v2")
    Observable<InstantMessageThreadList> getInstantMessageThreads(@Query("maxThreadCount")  int maxThreadCount, @Query("threadPage") int threadPage,  @Query("maxMessages") long maxMessages);

    @GET("restapi/personal/instantmessages/messagethreads/{threadId}/v2")
    Observable<InstantMessageThread> getInstantMessageThread(@Path("threadId") Long threadId, @Query("maxMessages") int maxMessages);

    @GET("restapi/personal/instantmessages/permissions/v1")
    Observable<InstantMessagePermissions> getInstantMessageThreadPermissions();

    @GET("restapi/personal/instantmessages/messagethreads/{threadId}/v1")
    Observable<EntityListOfInstantMessage> getInstantMessagesForThread(@Path("threadId") Long threadId, @Query("maxMessages") Long maxMessages,  @Query("upperBoundInstantMessageId") Long upperBoundInstantMessageId, @Query("lowerBoundInstantMessageId") Long lowerBoundInstantMessageId);

    /**
     * POST serves both new and existing threads; the body decides which, and the resulting thread
     * is returned.
     */
    @POST("restapi/personal/instantmessages/v2")
    Observable<InstantMessageThread>  updateOrCreateInstantMessageThread(@Body InstantMessageToSendV2 messageToSendV2);

    @PUT("restapi/personal/instantmessages/messagethreads/{threadId}/v1")
    Observable<InstantMessageThread> updateInstantMessageThread(@Path("threadId") long threadId, @Body InstantMessageThreadUpdateV1 inputData);

    /**
     * The thread id fills the thread slot of the path; the body says whether replies are enabled.
     */
    @PUT("restapi/personal/instantmessages/messagethreads/{threadId}/toggleEnableDisableReplies/v1")
    Observable<InstantMessageThread> toggleEnableDisableReplies(@Path("threadId") long threadId, @Body InstantMessageThreadUpdateV1 inputData);

    /**
     * PATCH sends only the edited message text, with the message identified in the body.
     */
    @PATCH("restapi/personal/instantmessages/v2")
    Observable<InstantMessage> updateInstantMessageText(@Body InstantMessageToPatch message);

    @HTTP(method = "DELETE",path= "restapi/personal/instantmessages/messagethreads/{threadId}/participants/v1", hasBody = true)
    Observable<InstantMessageThread>  deleteThreadParticipants(@Path("threadId") Long threadId, @Body InstantMessageThreadUpdateV1 data);

    /**
     * The path placeholder is named deleteInstantMessage but is filled with the message id.
     */
    @DELETE("restapi/personal/instantmessages/{deleteInstantMessage}/v1")
    Observable<InstantMessage> deleteInstantMessage(@Path("deleteInstantMessage") long instantMessageId);

    /**
     * No body is sent; the server flips the star and returns the message.
     */
    @PUT("restapi/personal/instantmessages/togglemessagestar/{instantMessageId}/v1")
    Observable<InstantMessage> toggleStarInstantMessage(@Path("instantMessageId") long instantMessageId);

    /**
     * POST carries the id list in the body and returns one recipient entry per person found.
     */
    @POST("restapi/personal/instantmessages/recipients/persons/v1")
    Observable<ArrayList<InstantMessageRecipient>>  getsRecipientPersons(@Body ArrayList<Long> personIds);

    /**
     * A null thread id is omitted from the query, so the search then runs without a thread.
     */
    @GET("restapi/personal/instantmessages/recipients/search/v1")
    Observable<ArrayList<InstantMessageRecipient>> searchInstantMessageParticipants(@Query("searchText") String searchText, @Query("instantMessageThreadId") Long thread);

    /**
     * Returns the block state from the server as a Boolean after the toggle.
     */
    @PUT("restapi/personal/instantmessages/togglepersonblock/{personId}/v1")
    Observable<Boolean> togglePersonBlock(@Path("personId") int personId);

    /**
     * Both ids go in the path: the thread, then the message to mark as last read in it.
     */
    @PUT("restapi/personal/instantmessages/messagethreads/{threadId}/updatelastread/{messageId}/v1")
    Observable<String> updateMessageAsLastRead(@Path("threadId") Long threadId, @Path("messageId") Long messageId);

    /**
     * The filename part carries the description; the returned pairs stand for the stored
     * attachments.
     */
    @Multipart
    @POST("restapi/personal/instantmessages/attachment/v1")
    Observable<ArrayList<TupleOfGuidAndString>> uploadFileToInstantMessageTemporaryStorage(@Part("filename") String description, @Part MultipartBody.Part file);

    /**
     * unregister is a query string rather than a boolean, so the caller supplies its text form.
     */
    @POST("restapi/personal/instantmessages/communicationchannel/{channelId}/v1")
    Observable<String> registerOrUnregisterCommunicationChannel(@Path("channelId") String channelId, @Query("unregister") String unregister);
}
