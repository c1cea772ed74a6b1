package seltavan.app.mainui.more;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.seltavan.R;

import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.PreferencesController;
import seltavan.app.pushnotifications.NotificationController;
import seltavan.app.utility.PermissionsController;

/**
 * The user's settings: push notifications with their sound and vibration, and the calendar sync.
 * Every switch stores its state as soon as it is changed.
 */
public class ActivitySettings extends BaseActivity {

    private SwitchCompat pushNotificationsSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat vibrationSwitch;
    private SwitchCompat calendarSyncSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.settings));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pushNotificationsSwitch = findViewById(R.id.settings_push_notifications_switch);
        soundSwitch = findViewById(R.id.settings_sound_switch);
        vibrationSwitch = findViewById(R.id.settings_vibration_switch);
        calendarSyncSwitch = findViewById(R.id.settings_calendar_sync_switch);

        pushNotificationsSwitch.setChecked(PreferencesController.getInstance().isPushNotificationsEnabled());
        soundSwitch.setChecked(PreferencesController.getInstance().isSoundEnabled());
        vibrationSwitch.setChecked(PreferencesController.getInstance().isVibrationEnabled());
        calendarSyncSwitch.setChecked(CalendarSyncManager.isSyncEnabled(this));

        pushNotificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> switchPushNotifications(isChecked));
        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferencesController.getInstance().switchSound(isChecked));
        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferencesController.getInstance().switchVibration(isChecked));
        calendarSyncSwitch.setOnCheckedChangeListener(calendarSyncListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAnalyticsScreenNameAndSend("Settings");
    }

    /**
     * Registers the device for pushes with the server when they are switched on, and unregisters
     * it when they are switched off.
     */
    private void switchPushNotifications(boolean isEnabled) {
        PreferencesController.getInstance().switchPushNotifications(isEnabled);
        if (isEnabled) {
            NotificationController.getInstance().registerDeviceForNotifications(getApplicationContext());
        } else {
            NotificationController.getInstance().unregisterDeviceForNotifications(getApplicationContext());
        }
        sendActionEventAnalytics(isEnabled ? "Push-notifications-on" : "Push-notifications-off");
    }

    /**
     * The sync writes into the device calendar, so switching it on first asks for the calendar
     * permissions; when they are declined the switch goes back off.
     */
    private final CompoundButton.OnCheckedChangeListener calendarSyncListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                CalendarSyncManager.toggleSyncAccount(getApplicationContext(), false);
                sendActionEventAnalytics("Calendar-sync-off");
                return;
            }

            final CompoundButton.OnCheckedChangeListener listener = this;
            PermissionsController.Permission[] permissions = new PermissionsController.Permission[2];
            permissions[0] = PermissionsController.Permission.READ_CALENDAR;
            permissions[1] = PermissionsController.Permission.WRITE_CALENDAR;
            PermissionsController.getInstance().checkAndRequestPermissions(getActivity(), permissions, new PermissionsController.SuccessOrFailureInterface() {
                @Override
                public void onGranted() {
                    CalendarSyncManager.toggleSyncAccount(getApplicationContext(), true);
                    sendActionEventAnalytics("Calendar-sync-on");
                }

                @Override
                public void onDeclined() {
                    Toast.makeText(getActivity(), getString(R.string.you_must_accept_permissions_to_access_this_feature), Toast.LENGTH_LONG).show();
                    calendarSyncSwitch.setOnCheckedChangeListener(null);
                    calendarSyncSwitch.setChecked(false);
                    calendarSyncSwitch.setOnCheckedChangeListener(listener);
                }
            });
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
