/*
 * Retrofit calls for notifications: paged listing, unread count, marking as read, and registering
 * or unregistering a device for push.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.NotificationList;
import seltavan.app.model.jsonclasses.SetNotificationAsRead;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface NotificationService {
    @GET("restapi/personal/notifications/v1")
    Observable<NotificationList> getNotifications(@Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    /**
     * The count arrives as a String, so the caller must parse it into a number.
     */
    @GET("restapi/personal/notifications/unread/count/v1")
    Observable<String> retrieveCountOfUnreadNotifications();

    /**
     * The body is an array, so several notifications are marked read in a single PUT.
     */
    @PUT("restapi/personal/notifications/v1")
    Observable<NotificationList> updateNotificationsMessageAsRead(@Body SetNotificationAsRead[] notificationIds);

    /**
     * Every field is a String, so IsEnabled is sent as text rather than a boolean.
     */
    @POST("restapi/personal/person/push/v1")
    @FormUrlEncoded
    Observable<String> makeRequestForUnregisterOrRegister(@Field("DeviceId") String DeviceId, @Field("PushProvider") String PushProvider, @Field("IsEnabled") String IsEnabled);

}
