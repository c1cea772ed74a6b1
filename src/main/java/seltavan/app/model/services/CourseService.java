/*
 * Retrofit calls for course data and light bulletins: course lists, streams, calendar events,
 * features, resources, participants and tasks, plus bulletin read, create, update, delete and
 * image upload. Most reads page with an index and a size and return an RxJava Observable. The
 * bulletin update, comment toggle, delete and one bulletin read return a Call for direct
 * execution. createLightBulletin returns a LightBulletinIdentifier, and the upload and
 * element-link calls need a bulletin id in their path.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.CourseResources;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.model.jsonclasses.EntityListOfLightBulletins;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.FollowUpTasks;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.LightBulletinAddInputDataV1;
import seltavan.app.model.jsonclasses.LightBulletinIdentifier;
import seltavan.app.model.jsonclasses.LightBulletinOutputImageData;
import seltavan.app.model.jsonclasses.LightBulletinUpdateInputDataV1;
import seltavan.app.model.jsonclasses.ListOfCalendarEvent;
import seltavan.app.model.jsonclasses.ListOfCourseParticipants;
import seltavan.app.model.jsonclasses.ListOfCourses;
import seltavan.app.model.jsonclasses.Tasks;

import okhttp3.MultipartBody;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CourseService {

    /**
     * filter is sent as a bare integer whose meaning the server defines; pageIndex and pageSize
     * choose the slice.
     */
    @GET("restapi/personal/courses/v2")
    Observable<ListOfCourses> getCoursesList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("filter") int filter);

    /**
     * showLightBulletins decides whether bulletins appear among the course's stream items.
     */
    @GET("restapi/personal/courses/{courseId}/stream/v1")
    Observable<EntityListOfStreamItemV2> getCourseNewsStream(@Path("courseId") long courseId, @Query("showLightBulletins") boolean showLightBulletins, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * fromDate and toDate are sent as query strings built from the DateTime values and bound the
     * events returned.
     */
    @GET("restapi/personal/courses/{courseId}/calendarevents/v1")
    Observable<ListOfCalendarEvent> getCourseCalendarEvents(@Path("courseId") int courseId, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("fromDate") DateTime fromDate, @Query("toDate") DateTime toDate);

    @GET("restapi/personal/courses/{courseId}/features/v2")
    Observable<CourseFeature> getCourseFeatures(@Path("courseId") int courseId);

    /**
     * Lists resources at the course's top level; the call below takes a folder id and lists that
     * folder instead.
     */
    @GET("restapi/personal/courses/{courseId}/resources/v1")
    Observable<CourseResources> getResources(@Path("courseId") long courseId, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("restapi/personal/courses/{courseId}/folders/{folderId}/resources/v1")
    Observable<CourseResources> getCourseFolderResources(@Path("courseId") long courseId, @Path("folderId") long folderId, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);


    @GET("restapi/personal/courses/{courseId}/participants/v1")
    Observable<ListOfCourseParticipants> getListOfParticipants(@Path("courseId") int courseId, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("restapi/personal/courses/bulletins/{bulletinId}/v1")
    Observable<LightBulletin> getLightBulletin(@Path("bulletinId") long bulletinId);

    /**
     * Same endpoint as getLightBulletin, returned as a Call so a caller can fetch the bulletin
     * synchronously with execute().
     */
    @GET("restapi/personal/courses/bulletins/{bulletinId}/v1")
    Call<LightBulletin> getLightBulletinSynchronously(@Path("bulletinId") long bulletinId);

    /**
     * timePeriod is passed through as an integer code chosen by the caller.
     */
    @GET("restapi/personal/courses/{courseId}/bulletins/v1")
    Observable<EntityListOfLightBulletins> getCourseBulletins(@Path("courseId") long courseId, @Query("timePeriod") int timePeriod, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);


    /**
     * The bulletin to change is identified inside the body, since the path holds no id.
     */
    @PUT("restapi/personal/courses/bulletins/v1")
    Call<Void> updateLightBulletin(@Body LightBulletinUpdateInputDataV1 lightBulletin);

    /**
     * Only the allowComments flag is sent, as a query parameter; the request has no body.
     */
    @PUT("restapi/personal/courses/bulletins/{bulletinId}/comments/v1")
    Call<Void> allowLightBulletinComments(@Path("bulletinId") Long bulletinId, @Query("allowComments")  boolean allowComments);

    @DELETE("restapi/personal/courses/bulletins/{bulletinId}/v1")
    Call<Void> deleteLightBulletin(@Path("bulletinId") Long bulletinId);

    /**
     * The response carries the identifier of the new bulletin, which later calls such as the image
     * upload take in their path.
     */
    @POST("restapi/personal/courses/bulletins/v1")
    Observable<LightBulletinIdentifier> createLightBulletin(@Body LightBulletinAddInputDataV1 lightBulletin);

    /**
     * These keys are written PageIndex and PageSize, capitalised unlike the lowercase keys above,
     * and each is sent exactly as written.
     */
    @GET("restapi/personal/courses/bulletins/{bulletinId}/elements/v1")
    Observable<EntityListOfElementLink> getLightBulletinElementLinks(@Path("bulletinId") long bulletinId, @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    /**
     * Same element-link response type as the bulletin call above, keyed by a notification id
     * instead.
     */
    @GET("restapi/personal/courses/notifications/{notificationId}/elements/v1")
    Observable<EntityListOfElementLink> getNotificationElementLinks(@Path("notificationId") long notificationId, @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    @GET("restapi/personal/courses/{courseId}/followuptasks/v1")
    Observable<FollowUpTasks> getListOfCourseFollowupTasks(@Path("courseId") long courseId, @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    /**
     * Follow-up tasks and plain tasks for a course come from separate paths with the same paging.
     */
    @GET("restapi/personal/courses/{courseId}/tasks/v1")
    Observable<Tasks> getListOfCourseTasks(@Path("courseId") long courseId, @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    /**
     * Multipart upload where the filename part carries the description string and the file part is
     * built by a helper such as CommonUtility.prepareFilePart.
     */
    @Multipart
    @POST("restapi/personal/courses/bulletins/{bulletinId}/uploadimage/v1")
    Observable<LightBulletinOutputImageData> uploadLightBulletinImageFile(@Path("bulletinId") Long bulletinId, @Part("filename") String description, @Part MultipartBody.Part file);
}
