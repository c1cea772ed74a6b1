/*
 * A sync adapter that downloads the user's calendar feed as iCal text and mirrors it into a local
 * Android calendar owned by the sync account. onPerformSync takes the current person profile and
 * stops early if there is no profile, no calendar access or no feed link. Otherwise it fetches the
 * feed through Retrofit, parses it and hands the events to populateCalendarEvents. That step finds
 * or creates the calendar, deletes all existing events, then inserts each event with the
 * calendar's time zone. Every write goes through a URI marked as a sync-adapter call, and
 * constructors set up multidex, preferences and Retrofit before any sync runs.
 */
package seltavan.app.calendarsync;

import android.Manifest;
import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavan.R;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.TextUtils;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.CalendarEventICAL;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CalendarService;
import seltavan.app.utility.Log;

import java.util.List;
import java.util.TimeZone;

public class SyncAdapterCalendar extends AbstractThreadedSyncAdapter {
  /**
   * Negative sentinel values that the lookup methods return; they cannot collide with real
   * provider row ids.
   */
  private static final long ID_NOT_FOUND = -1;
  private static final long ID_NO_PERMISSIONS = -100;

  /**
   * Guards multidexInit so it runs once per adapter instance.
   */
  private boolean multidexIsSetup = false;

  public SyncAdapterCalendar(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
    init();
  }

  private void init() {
    if (!multidexIsSetup) {
      BaseActivity.multidexInit(getContext());
      multidexIsSetup = true;
    }
    PreferencesController.getInstance().init(getContext());
    RetrofitSingleton.getInstance().init(false);
  }

  public SyncAdapterCalendar(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
    super(context, autoInitialize, allowParallelSyncs);
    init();
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    // The provider argument is not used; all reads and writes go through the context's content
    // resolver.
    syncCalendarIfPossible(PersonManager.getPersonProfile(), syncResult);
  }

  private void syncCalendarIfPossible(PersonProfile profile, SyncResult syncResult) {
    if (null == profile) {
      Log.appError("The person profile was null while trying to sync calendar. Aborting.");
      return;
    }
    if (!profile.isCanAccessCalendar()) {
      return;
    }

    try {
      // A null or empty feed link ends the sync quietly, without counting a failure.
      if (TextUtils.isNullOrEmpty(CalendarService.CalUtility.getLink())) {
        return;
      }
      RetrofitSingleton.getInstance().forceInitService();
      CalendarService service = RetrofitSingleton.getServiceAuthRetrofit().create(CalendarService.class);
      // execute runs the request synchronously on the sync thread.
      String res = service.getCalendarEventsCall(CalendarService.CalUtility.getLink()).execute().body();
      List<CalendarEventICAL> events = CalendarEventICAL.convertICALFeedToArray(res);
      Log.appDebug("Received " + events.size() + " calendar events");
      populateCalendarEvents(events);
    } catch (Exception e) {
      Log.appError("Failed to get calendar feed. Message: " + e.getMessage());
      e.printStackTrace();
      // Tells the sync framework that this run failed.
      syncResult.stats.numIoExceptions++;
    }
  }

  private void populateCalendarEvents(List<CalendarEventICAL> events) {
    long calendarId = getCalendarId();

    // Without READ_CALENDAR the fetched events are dropped and the run is not counted as failed.
    if (calendarId == ID_NO_PERMISSIONS) return;

    // A new calendar starts empty, and an existing one is wiped. Each sync is therefore a full
    // replace, so repeated runs do not duplicate events.
    if (calendarId == ID_NOT_FOUND) {
      calendarId = createCalendar();
    } else {
      cleanCalendarEvents(calendarId);
    }

    // Uses the calendar row's own time zone so every event is stored consistently with it.
    String timezone = getCalendarTimeZone(calendarId);

    Uri calendarUri = buildCalendarContentUri(CalendarContract.Events.CONTENT_URI);
    int eventCount = events.size();

    Log.appDev("Populating " + eventCount + " events");
    for (int i = 0; i < eventCount; i++) {
      CalendarEventICAL event = events.get(i);
      ContentValues eventValues = new ContentValues();
      eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
      eventValues.put(CalendarContract.Events.TITLE, event.getSummary());
      eventValues.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
      eventValues.put(CalendarContract.Events.DTSTART, event.getStartDate().getMillis());
      eventValues.put(CalendarContract.Events.DTEND, event.getEndDate().getMillis());
      eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);
      // Stores the feed UID; getLocalEventId looks events up by this column.
      eventValues.put(CalendarContract.Events._SYNC_ID, event.getUid());

      // An insert that fails is logged and skipped, and the remaining events still go in.
      try {
        getContext().getContentResolver().insert(calendarUri, eventValues);
      } catch (Exception e) {
        Log.appStackTrace(e);
      }
    }

    Log.appDev("Calendar sync end");
  }

  private void cleanCalendarEvents(long calendarId) {
    String selection = CalendarContract.Events.CALENDAR_ID + " = ?";
    String[] selectionArgs = new String[]{String.valueOf(calendarId)};

    Uri calendarUri = buildCalendarContentUri(CalendarContract.Events.CONTENT_URI);

    // delete returns the number of rows removed, which is logged.
    Log.appDev("Deleted: " + getContext().getContentResolver().delete(calendarUri, selection, selectionArgs) + " events from local calendar");
  }

  private long createCalendar() {
    int color;

    // Context.getColor exists from API 23; older devices go through ContextCompat.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      color = getContext().getColor(R.color.seltavanOrange600);
    } else {
      color = ContextCompat.getColor(getContext(), R.color.seltavanOrange600);
    }

    ContentValues values = new ContentValues();
    // Names the calendar after the person id and shows the full name as its display name.
    values.put(CalendarContract.Calendars.NAME, PersonManager.getPersonProfile().getPersonId());
    values.put(CalendarContract.Calendars.ACCOUNT_NAME, CalendarSyncManager.ACCOUNT_NAME);
    values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarSyncManager.ACCOUNT_TYPE);
    values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CalendarSyncManager.ACCOUNT_NAME);
    values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
    values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
    values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, PersonManager.getPersonProfile().getFullName());
    values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
    values.put(CalendarContract.Calendars.VISIBLE, 1);
    values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

    Uri calendarUri = buildCalendarContentUri(CalendarContract.Calendars.CONTENT_URI);

    // insert returns the new row's URI, and parseId takes the trailing id from it.
    return ContentUris.parseId(getContext().getContentResolver().insert(calendarUri, values));
  }

  private long getCalendarId() {
    String[] projection = new String[]{CalendarContract.Calendars._ID};
    // Matches on the same account name, type and owner that createCalendar writes, so a calendar
    // created in one run is found in the next.
    String selection =
        "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND (" +
            CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND (" + CalendarContract.Calendars.OWNER_ACCOUNT + " = ?))";
    String[] selectionArgs = new String[]{CalendarSyncManager.ACCOUNT_NAME, CalendarSyncManager.ACCOUNT_TYPE, CalendarSyncManager.ACCOUNT_NAME};

    // Checked before querying; returns ID_NO_PERMISSIONS, which populateCalendarEvents treats as a
    // stop signal.
    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
      Log.appError("The application does not have permission to access the calendar. Not able to sync.");

      return ID_NO_PERMISSIONS;
    }

    Cursor cursor = getContext().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, selection, selectionArgs, null);

    long calendarId = ID_NOT_FOUND;

    if (cursor != null) {
      // Only the first matching calendar is used.
      if (cursor.moveToFirst()) {
        calendarId = cursor.getLong(0);
      }
      cursor.close();
    }

    return calendarId;
  }

  private String getCalendarTimeZone(long calendarId) {
    String timezone = null;

    String[] projection = new String[]{CalendarContract.Calendars.CALENDAR_TIME_ZONE};
    String selection = CalendarContract.Calendars._ID + " = ?";
    String[] selectionArgs = new String[]{String.valueOf(calendarId)};

    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
      Log.appError("The application does not have permission to access the calendar. Cannot retrieve timezone.");

      // Returns null rather than a zone when permission is missing.
      return null;
    }

    Cursor cursor = getContext().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, selection, selectionArgs, null);

    // The device's default zone is used if the query returns no cursor or no row.
    timezone = TimeZone.getDefault().getID();

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        timezone = cursor.getString(0);
      }
      cursor.close();
    }

    return timezone;
  }

  private long getLocalEventId(String syncId, long calendarId) {
    String[] projection = new String[]{CalendarContract.Events._ID};
    // The numeric calendar id is concatenated into the selection, while the sync id is bound as an
    // argument.
    String selection = CalendarContract.Events._SYNC_ID + " = ? AND " + CalendarContract.Events.CALENDAR_ID + " = " + calendarId;
    String[] selectionArgs = new String[]{syncId};

    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
      Log.appError("The application does not have permission to access the calendar. Cannot retrieve local event.");

      return ID_NO_PERMISSIONS;
    }

    Cursor cursor = getContext().getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, selection, selectionArgs, null);

    long id = ID_NOT_FOUND;

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        id = cursor.getLong(0);
      }
      cursor.close();
    }

    return id;
  }

  private Uri buildCalendarContentUri(Uri eventUri) {
    Uri.Builder builder = eventUri.buildUpon();

    // The sync-adapter flag and the account name and type let the provider accept calendar
    // creation and sync-only columns such as _SYNC_ID.
    builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
    builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CalendarSyncManager.ACCOUNT_NAME);
    builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarSyncManager.ACCOUNT_TYPE);

    return builder.build();
  }
}
