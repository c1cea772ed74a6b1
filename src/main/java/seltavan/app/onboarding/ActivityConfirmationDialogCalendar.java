package seltavan.app.onboarding;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.seltavan.R;

import org.joda.time.DateTime;

import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.model.PreferencesController;
import seltavan.app.utility.PermissionsController;

/**
 * Asks the user whether to sync the calendar to the device. Yes asks for the calendar permissions
 * and turns the sync on once they are granted; any answer closes the screen. That it asked is
 * recorded, so it asks again a week later at the earliest.
 */
public class ActivityConfirmationDialogCalendar extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalyticsScreenNameAndSend(Constants.SCREEN_CONFIRMATION_DIALOG_CALENDAR);

        // Recorded before the dialog shows, so leaving the screen in any way still counts as
        // having asked.
        PreferencesController.getInstance().setCalendarDialogLastShownLastShown(DateTime.now().toString());

        new AlertDialog.Builder(this)
                .setTitle(R.string.calendar_sync_dialog_title)
                .setMessage(R.string.calendar_sync_dialog_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> turnOnSync())
                .setNegativeButton(R.string.no, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void turnOnSync() {
        PermissionsController.getInstance().checkAndRequestPermissions(this,
                new PermissionsController.Permission[]{PermissionsController.Permission.READ_CALENDAR, PermissionsController.Permission.WRITE_CALENDAR},
                new PermissionsController.SuccessOrFailureInterface() {
                    @Override
                    public void onGranted() {
                        // Sync is switched on only after the permissions are granted.
                        CalendarSyncManager.toggleSyncAccount(ActivityConfirmationDialogCalendar.this, true);
                        finish();
                    }

                    @Override
                    public void onDeclined() {
                        // A refusal closes the screen and leaves the sync as it was.
                        finish();
                    }
                });
    }
}
