package seltavan.app.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import android.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.ServerTestBase;
import seltavan.app.login.ActivityLogin;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.more.ActivitySettings;

public class NotificationControllerTest extends ServerTestBase {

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
        assertEquals(1001, registration.get("PersonId").getAsLong());
        assertEquals("FCM", registration.get("PushProvider").getAsString());

        main.findViewById(R.id.sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> registrations() == 0);
        assertTrue(waitForStarted(ActivityLogin.class) != null);
    }

    @Test
    public void turningPushOffUnregistersTheDevice() {
        ActivityMainUI main = logIn("anna", "anna123");
        main.findViewById(R.id.settings).performClick();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, waitForStarted(ActivitySettings.class)).setup().get();
        SwitchCompat push = settings.findViewById(R.id.settings_push_notifications_switch);
        push.setChecked(true);
        waitFor(() -> registrations() == 1);
        push.setChecked(false);
        waitFor(() -> registrations() == 0);
    }
}
