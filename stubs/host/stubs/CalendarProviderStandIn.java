// Stand-in for the device's calendar provider (authority "com.android.calendar", CalendarContract), which
// a device supplies and Robolectric lacks. Written from the app's caller,
// seltavan.app.calendarsync.SyncAdapterCalendar: it queries Calendars and Events (projection, selection
// with ? arguments), inserts a calendar and events through sync-adapter URIs
// (caller_is_syncadapter=true&account_name=..&account_type=..), and deletes events by selection.
// Rows live in an in-memory SQLite database, one table per URI; unknown columns written or projected are
// added on the fly. Like the platform, only a sync adapter may insert a calendar, and an event needs
// calendar_id, dtstart and eventTimezone. Tests call CalendarProviderStandIn.register() in their set-up.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CalendarProviderStandIn extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int CALENDAR_ITEM = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ITEM = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR_ITEM);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ITEM);
    }

    private SQLiteDatabase db;

    /** Creates the provider and registers it for "com.android.calendar" in the current Robolectric test. */
    public static CalendarProviderStandIn register() {
        return Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Calendars.NAME + ", " + Calendars.ACCOUNT_NAME + ", " + Calendars.ACCOUNT_TYPE + ", "
                + Calendars.OWNER_ACCOUNT + ", " + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, "
                + Calendars.CALENDAR_COLOR + " INTEGER, " + Calendars.CALENDAR_DISPLAY_NAME + ", "
                + Calendars.CALENDAR_TIME_ZONE + ", " + Calendars.VISIBLE + " INTEGER, "
                + Calendars.SYNC_EVENTS + " INTEGER)");
        db.execSQL("CREATE TABLE Events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + ", " + Events.DESCRIPTION + ", "
                + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.EVENT_TIMEZONE + ", "
                + Events._SYNC_ID + ")");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        int match = match(uri);
        String table = table(match);
        if (projection != null) {
            addMissingColumns(table, Arrays.asList(projection));
        }
        Cursor cursor = db.query(table, projection, where(uri, match, selection), selectionArgs, null, null,
                sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match == CALENDAR_ITEM || match == EVENT_ITEM) {
            throw new IllegalArgumentException("Insert into a table URI, not a row URI: " + uri);
        }
        if (values == null) {
            values = new ContentValues();
        }
        if (match == CALENDARS && !isSyncAdapter(uri)) {
            throw new IllegalArgumentException("Only a sync adapter (" + CalendarContract.CALLER_IS_SYNCADAPTER
                    + "=true) may insert calendars: " + uri);
        }
        if (match == EVENTS) {
            for (String required : new String[]{Events.CALENDAR_ID, Events.DTSTART, Events.EVENT_TIMEZONE}) {
                if (values.get(required) == null) {
                    throw new IllegalArgumentException("An event needs " + required + ": " + values);
                }
            }
        }
        String table = table(match);
        addMissingColumns(table, values.keySet());
        long id = db.insertOrThrow(table, null, values);
        Uri row = ContentUris.withAppendedId(match == CALENDARS ? Calendars.CONTENT_URI : Events.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        String table = table(match);
        addMissingColumns(table, values.keySet());
        int count = db.update(table, values, where(uri, match, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        // Matched rows are removed at once for any caller in this stub. The platform's calendar
        // provider removes an event outright only when the caller is a sync adapter; for other
        // callers it marks the event deleted and dirty, and the row stays until the sync adapter
        // removes it.
        int count = db.delete(table(match), where(uri, match, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case CALENDARS:
                return "vnd.android.cursor.dir/calendars";
            case CALENDAR_ITEM:
                return "vnd.android.cursor.item/calendar";
            case EVENTS:
                return "vnd.android.cursor.dir/event";
            default:
                return "vnd.android.cursor.item/event";
        }
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown calendar URI: " + uri);
        }
        return match;
    }

    private static String table(int match) {
        return match == CALENDARS || match == CALENDAR_ITEM ? "Calendars" : "Events";
    }

    /** The selection, narrowed to the row's _id for a row URI. */
    private static String where(Uri uri, int match, String selection) {
        if (match != CALENDAR_ITEM && match != EVENT_ITEM) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private static boolean isSyncAdapter(Uri uri) {
        return "true".equalsIgnoreCase(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
    }

    /**
     * Adds each written or projected column the table lacks as an untyped column, so any
     * well-formed unknown column name is accepted. The platform's provider has a fixed set of
     * columns. An event column that the platform fills from the owning calendar, such as
     * account_name, reads null here unless it was written to the event itself.
     */
    private void addMissingColumns(String table, Iterable<String> names) {
        Set<String> present = new HashSet<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            int nameIndex = info.getColumnIndexOrThrow("name");
            while (info.moveToNext()) {
                present.add(info.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        }
        for (String name : names) {
            if (name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*")
                    && present.add(name.toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
            }
        }
    }
}
