/*
 * Checks that initialising the preferences controller moves every value of the plain user
 * preferences file into the encrypted user store, keeping each type, and empties the plain file.
 */
package seltavan.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import seltavan.app.ServerTestBase;

public class PreferencesControllerTest extends ServerTestBase {

    @Test
    public void initMovesThePlainUserPreferencesIntoTheEncryptedOnes() {
        // Writes a string, a boolean and an int so that each kind of value is shown to survive the
        // move. commit makes the write synchronous before init runs.
        SharedPreferences old = context.getSharedPreferences("seltavan_user_preferences", Context.MODE_PRIVATE);
        old.edit().putString("key_access_token", "token").putBoolean("key_sound_enabled", false)
                .putInt("count", 3).commit();

        PreferencesController.getInstance().init(context);

        SharedPreferences user = PreferencesController.getInstance().getUserPrefs();
        assertEquals("token", user.getString("key_access_token", null));
        assertEquals(false, user.getBoolean("key_sound_enabled", true));
        assertEquals(3, user.getInt("count", 0));
        assertTrue("the plain store is emptied", old.getAll().isEmpty());
        assertTrue(PreferencesController.getInstance().isInitialized());
    }
}
