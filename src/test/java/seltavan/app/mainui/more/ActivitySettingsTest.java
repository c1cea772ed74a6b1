/*
 * Robolectric tests of the settings screen reached from the main screen's drawer. openSettings
 * clicks the drawer entry and builds the activity from the intent that the click started. Tests
 * flip switches and then check the stored preferences, the server's push registrations or the
 * calendar sync state. They also reopen the screen to see that each switch shows what was stored.
 */
package seltavan.app.mainui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import seltavan.app.ServerTestBase;
import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.PreferencesController;

public class ActivitySettingsTest extends ServerTestBase {

    /** Opens the settings the way the drawer does. */
    private ActivityController<ActivitySettings> openSettings(ActivityMainUI main) {
        main.findViewById(R.id.settings).performClick();
        // The started activity is built from the captured intent and taken through setup, which
        // creates, starts and resumes it.
        return Robolectric.buildActivity(ActivitySettings.class, waitForStarted(ActivitySettings.class)).setup();
    }

    private static boolean checked(ActivitySettings settings, int id) {
        return ((SwitchCompat) settings.findViewById(id)).isChecked();
    }

    @Test
    public void soundAndVibrationSwitchesAreKeptWhenTheSettingsOpenAgain() {
        ActivityMainUI main = logIn("anna", "anna123");
        ActivityController<ActivitySettings> first = openSettings(main);
        // The starting values are recorded rather than assumed, so the test holds whatever the
        // defaults are. Each click then flips one switch.
        boolean sound = checked(first.get(), R.id.settings_sound_switch);
        boolean vibration = checked(first.get(), R.id.settings_vibration_switch);
        first.get().findViewById(R.id.settings_sound_switch).performClick();
        first.get().findViewById(R.id.settings_vibration_switch).performClick();
        // The first screen is destroyed before reopening, so the second one can only show what was
        // stored, not the old views' state.
        first.pause().stop().destroy();

        ActivitySettings again = openSettings(main).get();
        assertEquals(!sound, checked(again, R.id.settings_sound_switch));
        assertEquals(!vibration, checked(again, R.id.settings_vibration_switch));
        assertEquals(!sound, PreferencesController.getInstance().isSoundEnabled());
        assertEquals(!vibration, PreferencesController.getInstance().isVibrationEnabled());
    }

    @Test
    public void thePushSwitchRegistersAndUnregistersTheDeviceOnTheServer() {
        ActivitySettings settings = openSettings(logIn("anna", "anna123")).get();
        // Push starts off after a fresh login, so the first click registers the device and the
        // second unregisters it.
        assertFalse(checked(settings, R.id.settings_push_notifications_switch));

        settings.findViewById(R.id.settings_push_notifications_switch).performClick();
        waitFor(() -> registrations() == 1);
        // The registration is stored on the server under the logged-in person's id, 1001 here.
        assertEquals(1001, server.data().getAsJsonArray("pushRegistrations").get(0).getAsJsonObject().get("PersonId").getAsLong());

        settings.findViewById(R.id.settings_push_notifications_switch).performClick();
        waitFor(() -> registrations() == 0);
        assertFalse(PreferencesController.getInstance().isPushNotificationsEnabled());
    }

    @Test
    public void theCalendarSyncSwitchAddsTheSyncAccountWhenThePermissionsAreGiven() {
        // Both calendar permissions are granted before login, so turning the switch on needs no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ActivityMainUI main = logIn("anna", "anna123");
        ActivityController<ActivitySettings> first = openSettings(main);
        assertFalse(checked(first.get(), R.id.settings_calendar_sync_switch));
        first.get().findViewById(R.id.settings_calendar_sync_switch).performClick();
        // The sync state is checked right after the click with no wait, and again after reopening
        // the screen.
        assertTrue(CalendarSyncManager.isSyncEnabled(first.get()));
        first.pause().stop().destroy();

        ActivitySettings again = openSettings(main).get();
        assertTrue(checked(again, R.id.settings_calendar_sync_switch));
        again.findViewById(R.id.settings_calendar_sync_switch).performClick();
        assertFalse(CalendarSyncManager.isSyncEnabled(again));
    }

    private int registrations() {
        // The count is read while holding the server data object's monitor, the same lock the
        // other helpers take when reading server data.
        synchronized (server.data()) {
            return server.data().getAsJsonArray("pushRegistrations").size();
        }
    }
}
