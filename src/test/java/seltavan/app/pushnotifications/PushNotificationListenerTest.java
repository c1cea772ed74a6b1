/*
 * Tests what the push listener service does with each kind of push payload, checked through the
 * notifications posted to Robolectric's notification manager and the intents their content intents
 * hold. Each test logs anna in with push on, optionally pauses and stops the main screen to put
 * the app in the background, then hands a RemoteMessage to a freshly created listener. Instant and
 * personal messages open their own screens; any other type opens the notification list and raises
 * the bell. Pushes with push off or without an id post nothing, and channel sound and vibration
 * follow the current settings.
 */
package seltavan.app.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import seltavan.app.ServerTestBase;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.ActivityInstantMessageThread;
import seltavan.app.messages.personal_messages.ActivityPersonalMessageView;
import seltavan.app.model.PreferencesController;
import seltavan.app.notificationui.ActivityNotificationListView;

public class PushNotificationListenerTest extends ServerTestBase {

    /**
     * The controller keeps the main screen alive, so tests can pause and stop it or read its bell.
     */
    private ActivityController<ActivityMainUI> main;

    @Before
    public void newProcess() {
        // The pending pushes live in the listener's class, as in one process.
        PushNotificationListener.Companion.getLIST_MESSAGES().clear();
        // Both companion lists are cleared before each test so that pushes from an earlier test do
        // not carry over.
        PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION().clear();
    }

    /** Logs anna in with push notifications on, as the settings screen leaves them. */
    private void logInWithPushOn() {
        submitLogin(pickOrganisation("north"), "anna", "anna123");
        main = Robolectric.buildActivity(ActivityMainUI.class, waitForStarted(ActivityMainUI.class)).setup();
        // Push is switched on through the preferences directly, so no settings screen or
        // registration is involved.
        PreferencesController.getInstance().switchPushNotifications(true);
    }

    /** The push service delivers a push with these data to the app's listener. */
    private static void deliver(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each delivery uses a newly created listener service, just as the platform may create one
        // for each push.
        PushNotificationListener listener = Robolectric.buildService(PushNotificationListener.class).create().get();
        listener.onMessageReceived(new RemoteMessage(data, "push-service"));
    }

    /**
     * Lists every notification currently held by the shadowed notification manager.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // Returns the intent saved inside the notification's content PendingIntent, which is what
        // a tap would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void anInstantMessagePushPostsANotificationThatOpensItsThread() {
        logInWithPushOn();
        // Pausing and stopping the main screen puts the app in the background, which message
        // pushes need before they post.
        main.pause().stop();
        deliver("type", "InstantMessage", "id", "8299", "text", "See you at the lab", "thread_id", "8101");
        assertEquals(1, posted().size());
        Intent intent = opens(posted().get(0));
        assertEquals(ActivityInstantMessageThread.class.getName(), intent.getComponent().getClassName());
        // The thread id comes from the thread_id field, not from the id field.
        assertEquals(8101L, intent.getLongExtra(ActivityInstantMessageThread.KEY_THREAD_ID, 0));
        assertEquals("See you at the lab", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aPersonalMessagePushPostsANotificationThatOpensItsMessage() {
        logInWithPushOn();
        main.pause().stop();
        deliver("type", "InternalMessage", "id", "5004", "text", "New message from Bjorn");
        assertEquals(1, posted().size());
        Intent intent = opens(posted().get(0));
        assertEquals(ActivityPersonalMessageView.class.getName(), intent.getComponent().getClassName());
        assertEquals(5004L, intent.getLongExtra(ActivityPersonalMessageView.KEY_MESSAGE_ID, 0));
    }

    @Test
    public void aPersonalMessagePushWhileTheAppIsOpenPostsNothing() {
        logInWithPushOn();
        deliver("type", "InternalMessage", "id", "5004", "text", "New message from Bjorn");
        // With the main screen still resumed, a personal message push shows no system
        // notification.
        assertTrue(posted().isEmpty());
    }

    @Test
    public void anyOtherPushOpensTheNotificationListAndRaisesTheBell() {
        logInWithPushOn();
        TextView bellNumber = main.get().findViewById(R.id.notification_circle_number);
        waitFor(() -> "2".contentEquals(bellNumber.getText()));
        // Notification 7004 is added on the server first, so the bell's refetch after the push
        // finds three notifications instead of two.
        JsonObject fresh = server.data().getAsJsonArray("notifications").get(0).getAsJsonObject().deepCopy();
        fresh.addProperty("NotificationId", 7004);
        server.data().getAsJsonArray("notifications").add(fresh);

        deliver("type", "Assignment", "id", "7004", "text", "Carla Diaz handed in <b>Quiz</b>");
        assertEquals(1, posted().size());
        assertEquals(ActivityNotificationListView.class.getName(), opens(posted().get(0)).getComponent().getClassName());
        // The HTML tags in the pushed text are stripped from the notification body.
        assertEquals("Carla Diaz handed in Quiz", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        // This push type also makes the open main screen refresh its bell, from 2 to 3.
        waitFor(() -> "3".contentEquals(bellNumber.getText()));
    }

    @Test
    public void withPushNotificationsOffAPushPostsNothing() {
        logInWithPushOn();
        PreferencesController.getInstance().switchPushNotifications(false);
        deliver("type", "Assignment", "id", "7004", "text", "Carla Diaz handed in Quiz");
        assertTrue(posted().isEmpty());
    }

    /**
     * The channel is looked up again after each push, so the test sees whether a new push uses a
     * channel matching the sound and vibration settings at that moment.
     */
    @Test
    public void eachPushRingsAndVibratesAsTheSettingsAreNow() {
        logInWithPushOn();
        main.pause().stop();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver("type", "Assignment", "id", "7004", "text", "Carla Diaz handed in Quiz");
        NotificationChannel channel = manager.getNotificationChannel(posted().get(0).getChannelId());
        assertTrue(channel.getSound() != null && channel.shouldVibrate());

        PreferencesController.getInstance().switchSound(false);
        PreferencesController.getInstance().switchVibration(false);
        deliver("type", "Assignment", "id", "7005", "text", "Carla Diaz handed in Lab report");
        channel = manager.getNotificationChannel(posted().get(0).getChannelId());
        assertTrue(channel.getSound() == null && !channel.shouldVibrate());

        PreferencesController.getInstance().switchSound(true);
        PreferencesController.getInstance().switchVibration(true);
        deliver("type", "Assignment", "id", "7006", "text", "Carla Diaz handed in Essay");
        channel = manager.getNotificationChannel(posted().get(0).getChannelId());
        assertTrue(channel.getSound() != null && channel.shouldVibrate());
    }

    @Test
    public void aPushWithoutAnIdIsNotOurs() {
        logInWithPushOn();
        // A payload without an id field posts nothing, even with push on.
        deliver("type", "Assignment", "text", "Carla Diaz handed in Quiz");
        assertTrue(posted().isEmpty());
    }
}
