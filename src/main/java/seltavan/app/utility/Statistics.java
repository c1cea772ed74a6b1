/*
 * Records usage sessions as timed user events in a queue that is persisted through ModelCache, and
 * uploads that queue to the statistics API. A start method stamps a new event with the current UTC
 * time; the matching stop method sets its end time, appends it to the queue, saves the queue and
 * clears the field. flushUserEventQueueToAPI sends a snapshot of the queue when a user is logged
 * in, and once the call returns or fails it removes the sent events and saves again.
 */
package seltavan.app.utility;

import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.UserEventDto;
import seltavan.app.model.jsonclasses.UserEventQueueWrapper;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.StatisticsService;
import seltavan.library.GsonService;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Statistics {

  private String KEY_USER_EVENT_QUEUE_WRAPPER = "user_event_queue_wrapper";
  private UserEventQueueWrapper userEventQueueWrapper;

  private static final Statistics ourInstance = new Statistics();

  private UserEventDto courseSession;
  private UserEventDto elementSession;

  public UserEventDto getCourseSession() {
    return courseSession;
  }

  public UserEventDto getElementSession() {
    return elementSession;
  }

  public UserEventDto getSession() {
    return session;
  }

  private UserEventDto session;

  public static Statistics getInstance() {
    return ourInstance;
  }

  private Statistics() {
    // Loads any queue saved by earlier runs; the null checks below treat a missing wrapper as no
    // stored events.
    userEventQueueWrapper = ModelCache.getInstance().getModel(KEY_USER_EVENT_QUEUE_WRAPPER, UserEventQueueWrapper.class);
  }

  public void addUserEventToQueue(UserEventDto userEvent) {
    // Events added here stay only in memory until a later save writes the queue, and they are
    // dropped while no wrapper exists.
    if (userEventQueueWrapper == null) {
      return;
    }
    userEventQueueWrapper.getUserEventQueue().add(userEvent);
  }

  public void flushUserEventQueueToAPI() {
    android.util.Log.d("statistics", "flushUserEventQueueToAPI: ");
    if (userEventQueueWrapper != null && userEventQueueWrapper.getUserEventQueue() != null) {
      // When no user is logged in, nothing is sent and the queue stays as it is.
      if (AccessTokensManager.getInstance().isUserLoggedIn()) {
        for (UserEventDto userEvent : userEventQueueWrapper.getUserEventQueue()) {
          android.util.Log.d("statistics", "flushUserEventQueueToAPI: " + GsonService.getGsonObject().toJson(userEvent));
        }
        // A fixed copy is posted and later handed to clearSession, so the removed entries are
        // exactly the ones sent even if the live queue grows during the call.
        ArrayList<UserEventDto> userEventQueue = new ArrayList<>(userEventQueueWrapper.getUserEventQueue());
        if (userEventQueue.size() > 0) {
          StatisticsService service = RetrofitSingleton.getAuth().create(StatisticsService.class);
          Call<String> flush = service.postUserEvents(userEventQueue);
          flush.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
              // The sent events leave the queue on any response and on failure, so they are not
              // retried; events queued meanwhile stay for the next flush.
              clearSession(userEventQueue);
              if (response == null) {
                try {
                  throw new Exception("flushResponse == null");
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              if (!response.isSuccessful()) {
                try {
                  throw new Exception("!flushResponse.isSuccessful()");
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              clearSession(userEventQueue);
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
              clearSession(userEventQueue);
              e.printStackTrace();
            }
          });
        }
      }
    }
  }



  //==================== COURSE SESSION =====================

  public void startCourseSession(int courseId) {

    android.util.Log.d("statistics", "startCourseSession: " + courseId);

    // Replaces any course session that has not been stopped yet; that earlier event is never
    // queued.
    courseSession = new UserEventDto(UserEventDto.UserEventType.CourseVisit, getUtcISODateTime());
    // The payload is an inner-class instance tied to this event.
    courseSession.setPayload(courseSession.new CourseVisitPayload(courseId));
  }

  public void stopCourseSession() {
    if (courseSession != null) {

      android.util.Log.d("statistics", "stopCourseSession: ");
      android.util.Log.d("statistics", "stopCourseSession: " + android.util.Log.getStackTraceString(new Throwable()));

      ((UserEventDto.CourseVisitPayload) courseSession.getPayload()).setEndDateTime(getUtcISODateTime());
      // Creates a queue when none was cached, so the first stopped session is still stored.
      if (userEventQueueWrapper == null) {
        userEventQueueWrapper = new UserEventQueueWrapper();
      }
      userEventQueueWrapper.getUserEventQueue().add(courseSession);
      // Saved at once, so the persisted queue already holds the finished event.
      ModelCache.getInstance().saveModel(KEY_USER_EVENT_QUEUE_WRAPPER, userEventQueueWrapper, UserEventQueueWrapper.class);
      // Clearing the field makes a repeated stop call do nothing.
      courseSession = null;
    }
  }

  public void startSession() {
    android.util.Log.d("statistics", "startSession: ");
    // A new call replaces any running session without queueing it.
    session = new UserEventDto(UserEventDto.UserEventType.SessionMeasured, getUtcISODateTime());
    session.setPayload(session.new SessionMeasuredPayload());
  }

  public void stopSession() {
    android.util.Log.d("statistics", "stopSession: ");
    if (session != null) {
      android.util.Log.d("statistics", "stopSession: session != null");

      android.util.Log.d("statistics", "stopSession: " + android.util.Log.getStackTraceString(new Throwable()));

      ((UserEventDto.SessionMeasuredPayload) session.getPayload()).setEndDateTime(getUtcISODateTime());
      if(userEventQueueWrapper == null) {
        userEventQueueWrapper = new UserEventQueueWrapper();
      }
      userEventQueueWrapper.getUserEventQueue().add(session);
      ModelCache.getInstance().saveModel(KEY_USER_EVENT_QUEUE_WRAPPER, userEventQueueWrapper, UserEventQueueWrapper.class);
      // Cleared so that stopSession queues a started session only once.
      session = null;
    }
  }

  /**
   * Removes the sent events from the user event queue and saves the queue to the model cache.
   */
  private void clearSession(ArrayList<UserEventDto> sentEvents) {
    // Empty the queue of the sent events
    userEventQueueWrapper.getUserEventQueue().removeAll(sentEvents);
    // The wrapper is non-null here because the flush that led to this call checked it.
    ModelCache.getInstance().saveModel(KEY_USER_EVENT_QUEUE_WRAPPER, userEventQueueWrapper, UserEventQueueWrapper.class);
  }

  private DateTime getUtcISODateTime() {
    // The same instant as local time, only expressed in UTC.
    return DateTime.now().withZone(DateTimeZone.UTC);
  }

}
