package seltavan.app.calendarsync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import seltavan.app.ServerTestBase;
import stubs.CalendarProviderStandIn;

public class SyncAdapterCalendarTest extends ServerTestBase {

    @Before
    public void registerDeviceCalendar() {
        CalendarProviderStandIn.register();
    }

    /** Runs a sync as the platform does for the app's sync account. */
    private void sync() {
        new SyncAdapterCalendar(context, true).onPerformSync(
                new Account(CalendarSyncManager.ACCOUNT_NAME, CalendarSyncManager.ACCOUNT_TYPE), Bundle.EMPTY,
                CalendarSyncManager.AUTHORITY, null, new SyncResult());
    }

    private List<String> deviceEventTitles() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void aSyncWritesTheFeedsEventsIntoTheDeviceCalendarAndASecondReplacesThem() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        logIn("anna", "anna123");
        sync();
        List<String> expected = new ArrayList<>(List.of("Biology lesson: cells (Biology 9A)", "Lab: osmosis (Biology 9A)",
                "Biology lesson: introduction (Biology 9A)", "Webinar: digital tools (Teaching with Digital Tools)",
                "Parent meeting", "Study trip to the museum"));
        Collections.sort(expected);
        assertEquals(expected, deviceEventTitles());
        sync();
        assertEquals(expected, deviceEventTitles());
    }

    @Test
    public void withoutCalendarPermissionNothingIsWritten() {
        logIn("anna", "anna123");
        sync();
        assertEquals(Collections.emptyList(), deviceEventTitles());
    }
}
