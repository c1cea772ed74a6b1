/*
 * Retrofit calls for the notification stream and for comments on light bulletins: listing by page
 * or from a comment id, posting, editing, deleting, and changing comment notification
 * subscriptions.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.Comment;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.LightBulletinCommentUpdateV1;
import seltavan.app.model.jsonclasses.LightBulletinSubscriptionUpdateV1;
import seltavan.app.model.jsonclasses.ListOfComment;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StreamService {

    /**
     * showLightBulletins decides whether bulletins are included among the stream items.
     */
    @GET("restapi/personal/notifications/stream/v2")
    Observable<EntityListOfStreamItemV2> getStreamItems(@Query("showLightBulletins") boolean showLightBulletins, @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    @GET("restapi/personal/lightbulletins/{LightBulletinIdentifier}/comments/v1")
    Observable<ListOfComment> getCommentsViaPages(@Path("LightBulletinIdentifier") long lightBulletinId, @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    /**
     * Pages by comment id rather than page index: from fromId, UseNewerThan picks newer or older
     * comments, up to pageSize of them.
     */
    @GET("restapi/personal/lightbulletins/{LightBulletinIdentifier}/comments/v1")
    Observable<ListOfComment> getCommentsViaId(@Path("LightBulletinIdentifier") int lightBulletinId, @Query("FromId") long fromId, @Query("UseNewerThan") boolean newerThan, @Query("PageSize") int pageSize);

    @FormUrlEncoded
    @POST("restapi/personal/lightbulletins/{LightBulletinIdentifier}/comments/v1")
    Observable<Comment> postComment(@Path("LightBulletinIdentifier") long lightBulletinId, @Field("") String text);

    /**
     * Wraps the result in Response<Void> so the caller can read the status code although no body
     * is parsed.
     */
    @DELETE("restapi/personal/lightbulletins/comments/{commentId}/v1")
    Observable<Response<Void>> deleteComment(@Path("commentId") long commentId);

    /**
     * Uses the same Response<Void> wrapper as delete, sending the new comment content in the body.
     */
    @PUT("restapi/personal/lightbulletins/comments/{commentId}/v2")
    Observable<Response<Void>> updateComment(@Path("commentId") long commentId, @Body LightBulletinCommentUpdateV1 input);

    /**
     * Returns a Call, so the subscription change can run outside an Rx chain.
     */
    @PUT("restapi/personal/lightbulletins/{LightBulletinIdentifier}/comments/subscription/v1")
    Call<Void> updateNotificationsForComment(@Path("LightBulletinIdentifier") long lightBulletinId, @Body LightBulletinSubscriptionUpdateV1 inputData);
}
