package seltavan.app.common;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.seltavan.R;

import seltavan.app.model.PreferencesController;

/**
 * Asks the user to rate the app once the main screen has been shown often enough. The counts live
 * in the system preferences, so clear() has to be called when the user signs out.
 * Rating opens the app's page in the store.
 */
public class RateApp {
    /**
     * Both keys live in the system preferences, and clear() removes both.
     */
    private static final String KEY_RATE_APP_TRIGGER_COUNT = "key_rate_app_trigger_count";
    private static final String KEY_RATE_APP_ANSWERED = "key_rate_app_answered";

    /**
     * The number of times the main screen is shown to a logged in user before the dialog asks.
     */
    private static final int TRIGGERS_BEFORE_ASKING = 10;

    private RateApp() {
    }

    public static boolean isShowRateAppDialog() {
        SharedPreferences prefs = PreferencesController.getInstance().getSystemPrefs();
        // An answered dialog is never asked again until clear(); otherwise it shows from the tenth
        // trigger on, for example at a count of 10 or 11.
        return !prefs.getBoolean(KEY_RATE_APP_ANSWERED, false)
                && prefs.getInt(KEY_RATE_APP_TRIGGER_COUNT, 0) >= TRIGGERS_BEFORE_ASKING;
    }

    /**
     * Counts one more showing of the main screen.
     */
    public static void trigger() {
        SharedPreferences prefs = PreferencesController.getInstance().getSystemPrefs();
        // The count keeps growing past the threshold until "later" resets it or clear() removes
        // it.
        prefs.edit().putInt(KEY_RATE_APP_TRIGGER_COUNT, prefs.getInt(KEY_RATE_APP_TRIGGER_COUNT, 0) + 1).apply();
    }

    public static void clear() {
        PreferencesController.getInstance().getSystemPrefs().edit()
                .remove(KEY_RATE_APP_TRIGGER_COUNT)
                .remove(KEY_RATE_APP_ANSWERED)
                .apply();
    }

    /**
     * Rating or declining ends the asking; "later" starts the count again.
     */
    public static void showRateAppDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.rate_app_title, Constants.APP_NAME));
        builder.setMessage(R.string.rate_app_message);
        builder.setPositiveButton(R.string.rate_app_rate_now, (dialog, which) -> {
            setAnswered();
            BaseActivity.openStorePage(activity);
        });
        // "Later" resets the count to 0, so the dialog comes back after another 10 triggers.
        builder.setNeutralButton(R.string.later, (dialog, which) -> PreferencesController.getInstance().getSystemPrefs().edit()
                .putInt(KEY_RATE_APP_TRIGGER_COUNT, 0).apply());
        builder.setNegativeButton(R.string.rate_app_no_thanks, (dialog, which) -> setAnswered());
        // Not cancelable, so the user must pick one of the three answers and the stored state is
        // always updated.
        builder.setCancelable(false);
        builder.show();
        // Sent when the dialog is shown, whichever answer follows.
        BaseActivity.sendActionEventAnalytics("Show-rate-app-dialog");
    }

    private static void setAnswered() {
        PreferencesController.getInstance().getSystemPrefs().edit().putBoolean(KEY_RATE_APP_ANSWERED, true).apply();
    }
}
