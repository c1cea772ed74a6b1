/*
 * Tests push registration on the server, driven by the push switch on the settings screen and by
 * the push listener service. Turning the switch on must add exactly one entry to the server's
 * pushRegistrations array, holding anna's person id and the Firebase token as its device id.
 * Turning the switch off, or signing out, must remove that entry. A new token replaces the entry
 * only while push is on. The helpers read the array under the server data's lock, and the checks
 * poll until the server catches up.
 */
package seltavan.app.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import android.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.seltavan.R;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import seltavan.app.ServerTestBase;
import seltavan.app.login.ActivityLogin;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.more.ActivitySettings;

public class NotificationControllerTest extends ServerTestBase {

    /**
     * Counts the server's push registrations while holding its data lock, so the count is read
     * consistently.
     */
    private int registrations() {
        synchronized (server.data()) {
            return server.data().getAsJsonArray("pushRegistrations").size();
        }
    }

    @Test
    public void turningPushOnRegistersTheDeviceAndSigningOutUnregistersIt() {
        ActivityMainUI main = logIn("anna", "anna123");
        main.findViewById(R.id.settings).performClick();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, waitForStarted(ActivitySettings.class)).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.settings_push_notifications_switch)).setChecked(true);
        waitFor(() -> registrations() == 1);
        JsonObject registration = server.data().getAsJsonArray("pushRegistrations").get(0).getAsJsonObject();
        // The registration must carry anna's person id on the server, 1001, and name FCM as the
        // provider.
        assertEquals(1001, registration.get("PersonId").getAsLong());
        assertEquals("FCM", registration.get("PushProvider").getAsString());

        main.findViewById(R.id.sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> registrations() == 0);
        assertTrue(waitForStarted(ActivityLogin.class) != null);
    }

    /** Opens the settings from the main screen and switches push on. */
    private SwitchCompat switchPushOn() {
        ActivityMainUI main = logIn("anna", "anna123");
        main.findViewById(R.id.settings).performClick();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, waitForStarted(ActivitySettings.class)).setup().get();
        SwitchCompat push = settings.findViewById(R.id.settings_push_notifications_switch);
        push.setChecked(true);
        // The switch is returned only after the server holds exactly one registration, so callers
        // start from a known state.
        waitFor(() -> registrations() == 1);
        return push;
    }

    /**
     * Returns the device id of the first registration; with no registrations, get(0) throws and
     * the test fails.
     */
    private String registeredDevice() {
        synchronized (server.data()) {
            return server.data().getAsJsonArray("pushRegistrations").get(0).getAsJsonObject().get("DeviceId").getAsString();
        }
    }

    @Test
    public void theSwitchActsAfterAPushAndRegistersThePushServicesToken() {
        SwitchCompat push = switchPushOn();
        // The registered device id must be the token the Firebase Messaging instance hands out.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), registeredDevice());

        Map<String, String> data = new HashMap<>();
        data.put("type", "Assignment");
        data.put("id", "7004");
        data.put("text", "Carla Diaz handed in Quiz");
        // A push is delivered before the switch is toggled, to check that off and on still
        // unregister and register after a push.
        Robolectric.buildService(PushNotificationListener.class).create().get().onMessageReceived(new RemoteMessage(data, "push-service"));
        push.setChecked(false);
        waitFor(() -> registrations() == 0);
        push.setChecked(true);
        waitFor(() -> registrations() == 1);
    }

    @Test
    public void aNewPushTokenReplacesTheRegistrationOnlyWhilePushIsOn() {
        SwitchCompat push = switchPushOn();
        Robolectric.buildService(PushNotificationListener.class).create().get().onNewToken("token-two");
        // The new token replaces the old entry rather than adding one, so the count stays at 1
        // while the device id changes.
        waitFor(() -> registrations() == 1 && "token-two".equals(registeredDevice()));

        push.setChecked(false);
        waitFor(() -> registrations() == 0);
        // With push off, a new token must not create a registration.
        Robolectric.buildService(PushNotificationListener.class).create().get().onNewToken("token-three");
        // Gives a registration the time to reach the server, as in stopServer.
        long end = System.currentTimeMillis() + 500;
        // Polls until half a second has passed, then checks the count once.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, registrations());
    }
}
