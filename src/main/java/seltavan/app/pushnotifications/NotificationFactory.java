/*
 * Builds and posts one notification per push channel from that channel's list of pending pushes.
 * The id passed to notify is the channel name's hashCode, so posting again for the same channel
 * replaces what is on screen. Sound and vibration are read from PreferencesController.
 * createChannel turns them into the id of a matching Android channel before the builder is made,
 * because the builder needs that id.
 */
package seltavan.app.pushnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seltavan.R;

import java.util.List;

import seltavan.app.model.PreferencesController;

/**
 * Posts the system notification of a channel's pending pushes. Each channel has one notification,
 * which is replaced as its list grows.
 */
public class NotificationFactory {
    /**
     * The one shared instance; the private constructor stops any other from being made.
     */
    private static final NotificationFactory ourInstance = new NotificationFactory();

    public static NotificationFactory getInstance() {
        return ourInstance;
    }

    private NotificationFactory() {
    }

    /**
     * Shows the last push's text, or, for several pushes, each text in an inbox style. Sound and
     * vibration follow the settings.
     */
    public void createDestinationNotification(Context context, PendingIntent pendingIntent, String channel, List<RemoteNotification> notifications) {
        // Returning here, before createChannel, means an empty list posts nothing and creates or
        // deletes no channel.
        if (notifications.isEmpty()) {
            return;
        }
        boolean sound = PreferencesController.getInstance().isSoundEnabled();
        boolean vibration = PreferencesController.getInstance().isVibrationEnabled();
        String channelId = createChannel(context, channel, sound, vibration);

        // The collapsed notification shows the text of the list's final element.
        RemoteNotification last = notifications.get(notifications.size() - 1);
        String title = context.getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setContentTitle(title)
                .setContentText(last.getText())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // A single push keeps plain text. With three pushes, for example, the content text is the
        // third one's, the inbox shows all three lines, the summary is formatted with "3" and the
        // badge number is 3.
        if (notifications.size() > 1) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(context.getString(R.string.push_notification_summary, String.valueOf(notifications.size())));
            for (RemoteNotification remoteNotification : notifications) {
                inboxStyle.addLine(remoteNotification.getText());
            }
            builder.setStyle(inboxStyle).setNumber(notifications.size());
        }

        // Lights are always on. For example, sound off and vibration on gives DEFAULT_LIGHTS |
        // DEFAULT_VIBRATE plus an explicit null sound. Below Android 8 these flags decide the
        // effects; from Android 8 the channel does.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        } else {
            builder.setSound(null);
        }
        if (vibration) {
            defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            // A one-entry pattern of 0 ms contains no vibrate period, and it replaces the default
            // pattern.
            builder.setVibrate(new long[]{0L});
        }
        builder.setDefaults(defaults);

        // The same channel string always hashes to the same id, so each repost replaces that
        // channel's notification instead of adding one.
        NotificationManagerCompat.from(context).notify(channel.hashCode(), builder.build());
    }

    /**
     * From Android 8 the channel decides sound and vibration, and keeps those it was made with: so
     * each combination of the settings has a channel of its own, and the channel's others are
     * deleted. Gives the id of the channel to post in.
     */
    private static String createChannel(Context context, String channel, boolean sound, boolean vibration) {
        // For example, "InternalMessage" with sound off and vibration on gives
        // "InternalMessage_silent", and with both off gives "InternalMessage_silent_still". Below
        // Android 8 there are no channels, so the id is only returned, and NotificationCompat
        // ignores it there.
        String channelId = channel + (sound ? "" : "_silent") + (vibration ? "" : "_still");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return channelId;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Deletes every channel whose id starts with the channel name but is not the wanted id.
        // For example, turning sound back on removes "InternalMessage_silent" and leaves
        // "InternalMessage" to be used or created.
        for (NotificationChannel old : notificationManager.getNotificationChannels()) {
            if (old.getId().startsWith(channel) && !old.getId().equals(channelId)) {
                notificationManager.deleteNotificationChannel(old.getId());
            }
        }
        // An existing channel is reused as it is, since its sound and vibration cannot be changed
        // after creation.
        if (notificationManager.getNotificationChannel(channelId) != null) {
            return channelId;
        }
        String name;
        // This sets the name users see in the system settings; any other channel shows its raw
        // key.
        switch (channel) {
            case "InstantMessage":
                name = context.getString(R.string.notification_channel_instant_message);
                break;
            case "InternalMessage":
                name = context.getString(R.string.notification_channel_internal_message);
                break;
            case "PersonalNotifications":
                name = context.getString(R.string.notification_channel_personal_notifications);
                break;
            default:
                name = channel;
        }
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableVibration(vibration);
        // The channel keeps the default sound unless sound is off, and then it gets none.
        if (!sound) {
            notificationChannel.setSound(null, null);
        }
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }
}
