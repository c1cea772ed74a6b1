/*
 * Tests the prompt that offers calendar sync after the user leaves the calendar tab. Leaving is
 * simulated by switching the pager to that tab and then calling the fragment's pause hook, idling
 * the main looper after each step. The started prompt intent is then built into a real activity,
 * and its dialog button is clicked. The tests check the sync manager's state, whether the activity
 * is finishing, and that the prompt appears only once.
 */
package seltavan.app.onboarding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import seltavan.app.ServerTestBase;
import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.PreferencesController;
import seltavan.app.mainui.ViewPagerMainUI;

public class ActivityConfirmationDialogCalendarTest extends ServerTestBase {

    /** Opens the calendar tab and leaves it again, as the user does. */
    private static void visitCalendarTab(ActivityMainUI main) {
        main.getViewPagerMainUI().setTabManually(ViewPagerMainUI.TabKey.CALENDAR);
        // Idling runs the tasks the tab switch posted, so the fragment is in place before it is
        // paused.
        ShadowLooper.idleMainLooper();
        // What the pager calls when the tab is left.
        main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.CALENDAR).getBaseFragment().onFragmentViewPagerPause();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog shownDialog() {
        // Returns the most recently shown dialog, cast to the AppCompat AlertDialog type.
        return (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void leavingTheCalendarTabAsksOnceAndYesTurnsOnTheSync() {
        // Calendar permissions are granted up front so that choosing yes can actually turn sync
        // on.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ActivityMainUI main = logIn("anna", "anna123");
        // Not asked for over a week.
        PreferencesController.getInstance().setCalendarDialogLastShownLastShown(DateTime.now().minusWeeks(2).toString());
        visitCalendarTab(main);
        Intent prompt = waitForStarted(ActivityConfirmationDialogCalendar.class);
        // Robolectric only records the started intent, so the prompt activity is built from it
        // here to get its dialog.
        ActivityConfirmationDialogCalendar activity = Robolectric.buildActivity(ActivityConfirmationDialogCalendar.class, prompt).setup().get();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the click's posted work, such as enabling sync and finishing,
        // completes before the checks.
        ShadowLooper.idleMainLooper();

        // The account built from the manager's name and type is the one whose automatic sync must
        // now be on.
        Account account = new Account(CalendarSyncManager.ACCOUNT_NAME, CalendarSyncManager.ACCOUNT_TYPE);
        assertTrue(CalendarSyncManager.isSyncEnabled(main));
        assertTrue(ContentResolver.getSyncAutomatically(account, CalendarSyncManager.AUTHORITY));
        assertTrue(activity.isFinishing());

        visitCalendarTab(main);
        // A second visit must start no activity at all, because the prompt is asked only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNewUserIsAskedAndNoLeavesTheSyncOff() {
        // No last-shown date is set for this user, and that is enough for the first departure from
        // the tab to prompt.
        ActivityMainUI main = logIn("anna", "anna123");
        visitCalendarTab(main);
        Intent prompt = waitForStarted(ActivityConfirmationDialogCalendar.class);
        ActivityConfirmationDialogCalendar activity = Robolectric.buildActivity(ActivityConfirmationDialogCalendar.class, prompt).setup().get();
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing no must leave sync off while still closing the prompt.
        assertFalse(CalendarSyncManager.isSyncEnabled(main));
        assertTrue(activity.isFinishing());
    }
}
