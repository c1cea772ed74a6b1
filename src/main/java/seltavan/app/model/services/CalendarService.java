/*
 * Retrofit calls for calendar events, fetched either as JSON by id or page or as plain text from a
 * feed address. The nested helper builds that feed address from the stored person profile.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.CalendarEventDetails;
import seltavan.app.model.jsonclasses.Events;

import org.joda.time.LocalDateTime;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CalendarService {
    @GET("restapi/personal/calendar/events/{eventId}/v1")
    Observable<CalendarEventDetails> getSingleEventDetails(@Path("eventId") int eventId);

    @GET("restapi/personal/calendar/events/v1")
    Observable<Events> getMultipleEvents(@Query("fromDate") LocalDateTime fromDate,@Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);


    @GET
    @Headers("Accept: Text/plain")
    Observable<String> getCalendarEvents(@Url String url);

    /**
     * The same text request as a Call, for callers that run it directly instead of subscribing.
     */
    @GET
    @Headers("Accept: Text/plain")
    Call<String> getCalendarEventsCall(@Url String url);


    class CalUtility {
        public static String getLink() {
            if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().getiCalFavoriteOnlyUrl() != null)
                return PersonManager.getPersonProfile().getiCalFavoriteOnlyUrl().replaceAll("webcal://", "https://");
            return new String();
        }
    }
}
