/*
 * Manages two preference stores: encrypted user preferences and plain system preferences. init
 * opens the encrypted store, moves any entries from the older plain user store into it, and clears
 * the old store. A failed attempt is retried once before the controller is left uninitialized. The
 * remaining methods read and write notification, vibration and sound switches and the last-shown
 * times of two dialogs, all in the user store.
 */
package seltavan.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import seltavan.app.utility.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class PreferencesController {
    private static PreferencesController ourInstance = new PreferencesController();
    private static final String ITS_LEARNING_USER_PREFERENCES = "seltavan_user_preferences";
    private static final String ITS_LEARNING_SYSTEM_PREFERENCES = "seltavan_system_preferences";
    
    private static final String KEY_USER_SITE = "key_user_site";
    private static final String KEY_PUSH_NOTIFICATIONS_ENABLED = "key_notifications_enabled";
    private static final String CALENDAR_DIALOG_LAST_SHOWN = "calendar_dialog_last_shown";
    private static final String NOTIFICATION_DIALOG_LAST_SHOWN = "push_notification_dialog_last_shown";
    private static final String ITS_LEARNING_USER_PREFERENCES_ENCRYPTED =
            "seltavan_user_preferences_encrypted";
    private static final String KEY_VIBRATION_ENABLED = "key_vibration_enabled";
    private static final String KEY_SOUND_ENABLED = "key_sound_enabled";

    /**
     * Set only after init has obtained a usable encrypted user store.
     */
    private boolean initialized = false;

    /**
     * Null until init succeeds; the accessors below use it directly, so they fail on a null store
     * before that.
     */
    private SharedPreferences userPrefs;
    private SharedPreferences systemPrefs;

    public static synchronized PreferencesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new PreferencesController();
        }
        return ourInstance;
    }

    public synchronized void init(Context context) {
        SharedPreferences oldUserPrefs =
                context.getSharedPreferences(ITS_LEARNING_USER_PREFERENCES, Context.MODE_PRIVATE);

        // A second attempt covers a one-off failure; if both return null, the fields keep their
        // previous values and initialized stays false.
        SharedPreferences resultingUserPrefs = tryMigrate(context, oldUserPrefs);
        if(resultingUserPrefs == null) {
            resultingUserPrefs = tryMigrate(context, oldUserPrefs);
            if(resultingUserPrefs == null) {
                return;
            }
        }
        userPrefs = resultingUserPrefs;
        // The system store stays unencrypted and is opened only after the user store is ready.
        systemPrefs = context.getSharedPreferences(ITS_LEARNING_SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        initialized = true;
    }

    @Nullable
    private static SharedPreferences tryMigrate(Context context, SharedPreferences oldUserPrefs) {
        SharedPreferences encryptedSharedPreferences;
        try {
            encryptedSharedPreferences = getEncryptedSharedPreferences(context);
        } catch (GeneralSecurityException | SecurityException | IOException exception) {
            Log.appError("Error occurred during shared preferences initialization. " +
                    exception.getMessage());
            Log.appStackTrace(exception);
            return null;
        }

        // An empty old store means nothing to migrate, such as on a first run or after an earlier
        // migration has cleared it.
        if (oldUserPrefs.getAll().isEmpty()) {
            return encryptedSharedPreferences;
        }

        try {
            migrateToEncryptedSharedPreferences(oldUserPrefs.getAll().entrySet(),
                    encryptedSharedPreferences);
        } catch (PreferencesMigrationException exception) {
            Log.appError(exception.getMessage());
            Log.appStackTrace(exception);
            return null;
        }

        // commit clears synchronously; if it fails, null is returned even though the values were
        // already copied, and a retry copies them again over the same keys.
        if (!oldUserPrefs.edit().clear().commit()) {
            Log.appWarning("The old shared preferences storage wasn't cleaned.");
            return null;
        }

        return encryptedSharedPreferences;
    }

    @NonNull
    private static SharedPreferences getEncryptedSharedPreferences(Context appContext)
            throws GeneralSecurityException, IOException {
        // Creates or reuses an AES-256-GCM key in the Android Keystore and returns its alias.
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

        // Keys are encrypted with deterministic AES-256-SIV so the same key can be looked up
        // again; values use AES-256-GCM.
        return EncryptedSharedPreferences.create(ITS_LEARNING_USER_PREFERENCES_ENCRYPTED,
                masterKeyAlias, appContext, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    private static void migrateToEncryptedSharedPreferences(
            Set<? extends Map.Entry<String, ?>> oldPrefs, SharedPreferences encryptedSharedPreferences)
            throws PreferencesMigrationException {
        Log.appDebug("Going to migrate " +  oldPrefs.size() + " keys to encrypted preferences storage");
        SharedPreferences.Editor encryptedSharedPrefsEditor = encryptedSharedPreferences.edit();

        // Stored values come back boxed, so each one is cast back to its wrapper type
        // picked by its class name
        for (Map.Entry<String, ?> entry : oldPrefs) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // The simple class name picks the put method; a value whose class is not one of the
            // five listed, such as a string set, reaches the default branch.
            String typeOfValue = value.getClass().getSimpleName();
            Log.appDebug("Moving preference of type:" + typeOfValue + " with key: " + key);

            switch (typeOfValue) {
                case "Long" -> encryptedSharedPrefsEditor.putLong(key, (Long) value);
                case "String" -> encryptedSharedPrefsEditor.putString(key, (String) value);
                case "Boolean" -> encryptedSharedPrefsEditor.putBoolean(key, (Boolean) value);
                case "Float" -> encryptedSharedPrefsEditor.putFloat(key, (Float) value);
                case "Integer" -> encryptedSharedPrefsEditor.putInt(key, (Integer) value);
                // Throwing here skips the apply below, so this attempt writes nothing to the
                // encrypted store.
                default -> throw new PreferencesMigrationException("Can't migrate preference " +
                        "of type:" + typeOfValue + " with key: " + key + " due to unknown type");
            }
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        encryptedSharedPrefsEditor.apply();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public SharedPreferences getUserPrefs() {
        return userPrefs;
    }

    public SharedPreferences getSystemPrefs() {
        return systemPrefs;
    }

    /**
     * commit clears synchronously; a failure, including a null store, is only logged.
     */
    public void clearUserData() {
        try {
            userPrefs.edit().clear().commit();
        } catch (Exception exception) {
            Log.appError(exception.getMessage());
        }
    }

    public boolean isPushNotificationsEnabled() {
        // Off until switched on.
        return userPrefs.getBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, false);
    }

    public synchronized void switchPushNotifications(boolean isEnabled) {
        userPrefs.edit().putBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, isEnabled).apply();
    }

    public synchronized void setPushNotificationsLastShown(String dateTime) {
        // The text must be a date-time that DateTime.parse accepts, or the weekly check below
        // throws.
        userPrefs.edit().putString(NOTIFICATION_DIALOG_LAST_SHOWN, dateTime).apply();
    }

    public boolean isOneWeekSincePushDialogWasShown() {
        // With nothing stored, the default is one week before now, so the sum lands at about now
        // and counts only once the clock has moved past it.
        return DateTime.parse(userPrefs.getString(NOTIFICATION_DIALOG_LAST_SHOWN,
                DateTime.now().minusWeeks(1).toString())).plusWeeks(1).isBeforeNow();
    }

    public synchronized void setCalendarDialogLastShownLastShown(String dateTime) {
        userPrefs.edit().putString(CALENDAR_DIALOG_LAST_SHOWN, dateTime).apply();
    }

    public boolean isOneWeekSinceCalendarDialogWasShown() {
        // A stored time T counts from T plus one week onward, including that exact instant,
        // because not-after also accepts equality.
        return !DateTime.parse(userPrefs.getString(CALENDAR_DIALOG_LAST_SHOWN,
                DateTime.now().minusWeeks(1).toString())).plusWeeks(1).isAfterNow();
    }

    public boolean isVibrationEnabled() {
        // On by default.
        return userPrefs.getBoolean(KEY_VIBRATION_ENABLED, true);
    }

    public synchronized void switchVibration(boolean isEnabled) {
        userPrefs.edit().putBoolean(KEY_VIBRATION_ENABLED, isEnabled).apply();
    }

    public boolean isSoundEnabled() {
        // On by default.
        return userPrefs.getBoolean(KEY_SOUND_ENABLED, true);
    }

    public synchronized void switchSound(boolean isEnabled) {
        userPrefs.edit().putBoolean(KEY_SOUND_ENABLED, isEnabled).apply();
    }
}
