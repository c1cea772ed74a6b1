/*
 * Turns incoming Firebase data messages into app behaviour. Each message's string map is copied
 * into a Bundle and wrapped in a RemoteNotification. After a login check, the message is routed by
 * its type: instant messages, internal messages, or everything else, which goes to the general
 * notification path. The companion object keeps process-wide lists of received notifications,
 * rewrites the display text, and hands each list to NotificationFactory so it can show everything
 * collected so far. A token refresh unregisters the old registration when one was stored, then
 * registers again if pushes are enabled.
 */
package seltavan.app.pushnotifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.text.Html
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.seltavan.R
import com.vdurmont.emoji.EmojiParser
import seltavan.app.common.ActivityAppStartingPoint
import seltavan.app.common.BaseActivity
import seltavan.app.mainui.ActivityMainUI
import seltavan.app.messages.instant_messages.ActivityInstantMessageThread
import seltavan.app.messages.instant_messages.SignalRSingleton
import seltavan.app.messages.personal_messages.ActivityPersonalMessageView
import seltavan.app.model.AccessTokensManager
import seltavan.app.model.PersonManager
import seltavan.app.model.PreferencesController
import seltavan.app.notificationui.ActivityNotificationListView
import seltavan.app.utility.Log
import java.io.Serializable
import java.util.ArrayList
import java.util.HashSet

class PushNotificationListener : FirebaseMessagingService() {

    /**
     * Belongs to this service instance, so it only stops repeated multidex setup while this
     * instance lives.
     */
    private var multidexIsSetup = false // Prevents multiple calls to setup Multidex.

    override fun onMessageReceived(message: RemoteMessage) {
        val data: Map<String, String> = message.data
        // Every value in the data map is a String, so each entry takes the CharSequence branch of
        // toBundle and its throwing branch is not reached here.
        val bundle = data.toBundle()

        // Ensure multidex support.
        if (!multidexIsSetup) {
            // Runs before the app classes used below are touched.
            BaseActivity.multidexInit(applicationContext)
            multidexIsSetup = true
        }

        // Encapsulate message data.
        val remoteNotification: RemoteNotification? = RemoteNotification.tryCreate(bundle)
        // When tryCreate returns null, the message is dropped entirely: no notification, no
        // counter change and no broadcast.
        if (remoteNotification != null) {
            // Initialized with this service before any preference is read further down.
            PreferencesController.getInstance().init(this)
            // Returns before any list, counter or notification is touched, so messages for a
            // logged-out user leave no trace.
            if (!AccessTokensManager.getInstance(application).isUserLoggedIn()) {
                Log.appError("User was not logged in, will not process push notification.")
                return
            }
            // A null type, or a type that matches neither branch, falls through to the general
            // notification path below.
            if (remoteNotification.type != null) {
                when (remoteNotification.type) {
                    "InstantMessage" -> {
                        // If the profile is null, or the profile lacks instant-message access,
                        // only a log line is written and the method still returns at the end of
                        // this branch.
                        if (PersonManager.getPersonProfile() != null &&
                            PersonManager.getPersonProfile().isCanAccessInstantMessageSystem()
                        ) {
                            // A system notification is posted when no activity is recorded, the
                            // last one is closed, or the top screen is neither a message thread
                            // nor the main UI. Otherwise the message is only broadcast, and only
                            // when SignalR has no listener and is not connected; in every other
                            // case nothing is done.
                            if (BaseActivity.getLastBaseActivity() == null ||
                                !BaseActivity.getLastBaseActivity().isOpen() ||
                                (BaseActivity.getLastBaseActivity().lastBaseActivity !is ActivityInstantMessageThread &&
                                        BaseActivity.getLastBaseActivity().lastBaseActivity !is ActivityMainUI)
                            ) {
                                ActivityInstantMessageThread.createPushNotification(this, remoteNotification)
                                Log.appDev("Creating valid notification of type: " + remoteNotification.type)
                                ActivityMainUI.refreshMessageList(this)
                            } else {
                                if (!SignalRSingleton.getInstance().hasListener() && !SignalRSingleton.getInstance()
                                        .isConnected()
                                ) {
                                    Log.appDev("Broadcasting instant message to Main Activity.")
                                    ActivityInstantMessageThread.broadCastToActivity(this, remoteNotification)
                                    ActivityMainUI.refreshMessageList(this)
                                }
                            }
                        } else {
                            Log.appDev("The user can not access the instant message system and is prevented from getting push notification.")
                        }
                        // Instant messages never reach the general path, so they never add to the
                        // notification counter.
                        return
                    }
                    "InternalMessage" -> {
                        // When pushes are off, no activity is recorded, or the app is open, the
                        // message list is only refreshed and no notification is shown.
                        if (!PreferencesController.getInstance().isPushNotificationsEnabled ||
                            BaseActivity.getLastBaseActivity() == null || BaseActivity.getLastBaseActivity().isOpen
                        ) {
                            ActivityMainUI.refreshMessageList(this)
                            return
                        }
                        // LIST_MESSAGES only grows in this file. For example, the first internal
                        // message gives size 1 and opens the single-message view. A second one
                        // gives size 2 and opens the starting point with the message-tab extra.
                        LIST_MESSAGES.add(remoteNotification)

                        val activity: Intent = if (LIST_MESSAGES.size == 1) {
                            Intent(this, ActivityPersonalMessageView::class.java)
                        } else {
                            Intent(this, ActivityAppStartingPoint::class.java).apply {
                                putExtra("key_change_to_message_tab", "Push_Notification")
                            }
                        }

                        // The intent gets its extras from remoteNotification.bundle in
                        // makePushNotification.
                        remoteNotification.bundle.putLong("key_message_id", remoteNotification.id)

                        // The whole accumulated LIST_MESSAGES is passed, so the factory gets every
                        // internal message collected so far, not just this one.
                        makePushNotification(
                            remoteNotification,
                            activity,
                            this,
                            "InternalMessage",
                            LIST_MESSAGES
                        )
                        return
                    }
                }
            }

            // The notification was a PUSH notification.
            if (BaseActivity.getLastBaseActivity() != null && BaseActivity.getLastBaseActivity().isOpen) {
                // The open list view is only asked to refresh. The system notification below is
                // still posted whenever pushes are enabled.
                if (BaseActivity.getLastBaseActivity().lastBaseActivity is ActivityNotificationListView) {
                    // Update notification.
                    ActivityNotificationListView.fetchNewNotificationMessageBroadcast(this, bundle)
                    Log.appDev("ActivityNotificationListView already open, updating list.")
                }
            }

            // The notification is added to the list before the call, so the list already holds the
            // entry whose text makePushNotification rewrites.
            if (PreferencesController.getInstance().isPushNotificationsEnabled) {
                LIST_PERSONAL_NOTIFICATION.add(remoteNotification)

                // Create push notification.
                val intent = Intent(this, ActivityNotificationListView::class.java)
                intent.putExtra("intent_key_opened_from_notification", true)
                makePushNotification(
                    remoteNotification,
                    intent,
                    this,
                    "PersonalNotifications",
                    LIST_PERSONAL_NOTIFICATION
                )
            }
            // The counter rises by one for every general notification, even when pushes are
            // disabled. For example, a stored 4 becomes 5.
            val currentNotificationAmount: Int = PreferencesController.getInstance().userPrefs
                .getInt("key_notification_amount", 0)

            // Update the ui to show the new number.
            PreferencesController.getInstance().userPrefs
                .edit().putInt(
                    "key_notification_amount",
                    currentNotificationAmount + 1
                ).apply()

            // Listeners registered through LocalBroadcastManager for this action string in the
            // same process are told to redraw the notification count.
            val broadCastIntent = Intent("seltavan.app.mainui")
            broadCastIntent.putExtra("key_update_notification_ui", true)
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent)
        }
    }

    /**
     * The branch order matters. CharSequence comes before Serializable, so Strings are stored as
     * char sequences, and Bundle comes before Parcelable. Int, Long, Boolean and Double values hit
     * the else branch and throw, leaving the bundle holding only the entries already copied.
     */
    fun <V> Map<String, V>.toBundle(bundle: Bundle = Bundle()): Bundle {
        for ((key, value) in this) {
            when (value) {
                is IBinder -> bundle.putBinder(key, value)
                is Bundle -> bundle.putBundle(key, value)
                is Byte -> bundle.putByte(key, value)
                is ByteArray -> bundle.putByteArray(key, value)
                is Char -> bundle.putChar(key, value)
                is CharArray -> bundle.putCharArray(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)
                is Float -> bundle.putFloat(key, value)
                is FloatArray -> bundle.putFloatArray(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                is Short -> bundle.putShort(key, value)
                is ShortArray -> bundle.putShortArray(key, value)
                else -> throw IllegalArgumentException("$value is of a type that is not currently supported")
            }
        }

        return bundle
    }

    /**
     * Called with a new registration token; the stored preference decides whether the old one is
     * unregistered first.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        refreshAllTokens()
    }

    private fun refreshAllTokens() {
        PreferencesController.getInstance().init(this)
        val oldToken: String =
            PreferencesController.getInstance().userPrefs.getString(
                "key_cloud_messaging",
                ""
            )!!

        // An empty stored value means there is nothing to unregister. If unregistering fails, the
        // error is logged and registration below still runs.
        if (oldToken.isNotEmpty()) {
            try {
                NotificationController.getInstance().unregisterDeviceForNotifications(this)
            } catch (e: Exception) {
                Log.appError("Unable to refresh push notification instance token for Seltavan app. " + e.message)
                Log.appStackTrace(e)
            }
        }
        // With pushes disabled, the device stays unregistered after a token change.
        if (PreferencesController.getInstance().isPushNotificationsEnabled) {
            NotificationController.getInstance().registerDeviceForNotifications(this)
        }
    }

    companion object {
        /**
         * Shared by every service instance in the process, and not cleared anywhere in this file.
         */
        var LIST_MESSAGES: MutableList<RemoteNotification> = ArrayList()
        var LIST_PERSONAL_NOTIFICATION: MutableList<RemoteNotification> = ArrayList()

        /**
         * Copies the notification's bundle into the intent as extras, sets display text on
         * remoteNotification, then builds the notification.
         */
        fun makePushNotification(
            remoteNotification: RemoteNotification,
            activity: Intent,
            context: Context,
            notificationChannel: String,
            listToUse: List<RemoteNotification>
        ) {
            activity.putExtras(remoteNotification.bundle)
            val locArgs = remoteNotification.loc_args
            // Without a localization key, the raw text gets emoji aliases turned into Unicode and
            // HTML markup stripped. An unknown key takes the same path through the else branch.
            if (remoteNotification.loc_key == null) {
                if (remoteNotification.text != null) {
                    remoteNotification.text =
                        Html.fromHtml(EmojiParser.parseToUnicode(remoteNotification.text)).toString()
                }
            } else {
                // Each known key maps to a string resource formatted with loc_args, so those keys
                // need at least as many arguments as their resource reads. For example, the
                // added-user key reads indexes 0 and 1.
                when (remoteNotification.loc_key) {
                    "InstantMessage_User_x_added_user_y" -> remoteNotification.text =
                        context.getString(R.string.x_added_y_to_the_conversation, locArgs[0], locArgs[1])
                    "InstantMessage_User_x_changed_conversation_name_to_y" -> remoteNotification.text =
                        context.getString(R.string.x_changed_the_name_of_the_conversation_to_y, locArgs[0], locArgs[1])
                    "InstantMessage_User_x_left_conversation" -> remoteNotification.text =
                        context.getString(R.string.x_left_the_conversation, locArgs[0])
                    "InstantMessage_User_x_sent_you_a_file" ->
                        remoteNotification.text =
                            context.getString(R.string.instant_message_user_x_sent_you_a_file, locArgs[0])
                    "InstantMessage_New_message_from_X_available_in_seltavan" -> remoteNotification.text =
                        context.getString(R.string.instant_message_site_x_sent_you_a_message, locArgs[0])
                    "InstantMessage_User_x_removed_conversation_name" ->
                        remoteNotification.text =
                            context.getString(R.string.instant_message_user_x_removed_conversation_name, locArgs[0])
                    "InstantMessage_This_message_was_removed_by_x" -> remoteNotification.text =
                        context.getString(R.string.instant_message_this_message_was_removed_by_x, locArgs[0])
                    "InstantMessage_This_message_was_removed" -> remoteNotification.text =
                        context.getString(R.string.instant_message_this_message_was_removed)
                    "InstantMessage_CourseConversation_AllowStudentsToReply_Enabled" -> remoteNotification.text =
                        context.getString(R.string.x_user_opened_conversation, locArgs[0])
                    "InstantMessage_CourseConversation_AllowStudentsToReply_Disabled" -> remoteNotification.text =
                        context.getString(R.string.x_user_closed_conversation, locArgs[0])
                    else -> if (remoteNotification.text != null) {
                        remoteNotification.text =
                            Html.fromHtml(EmojiParser.parseToUnicode(remoteNotification.text)).toString()
                    }
                }
            }



            // Both callers added remoteNotification to listToUse beforehand, so the list entry now
            // carries the rewritten text.
            makeNotification(activity, context, notificationChannel, listToUse)
        }

        /**
         * Create a notification through NotificationFactory with the given activity intent.
         *
         * @param activity - Where the activity will be opened
         * @param context - application environment
         * @param channelType - what channel to fire off
         * @param listToUse - list of push notifications
         */
        fun makeNotification(
            activity: Intent,
            context: Context,
            channelType: String,
            listToUse: List<RemoteNotification>
        ) {
            // Keeps the low 28 bits of the clock, so the result is a non-negative Int. For
            // example, 0x18F3A2B4C5D becomes 0xA2B4C5D. Values repeat every 2^28 ms, about 74.6
            // hours, so request codes differ between notifications created at different
            // milliseconds.
            val uniqueID =
                (System.currentTimeMillis() and 0xfffffff.toLong()).toInt()
            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same request code
            // and intent. FLAG_IMMUTABLE satisfies the Android 12 rule that a mutability flag be
            // given.
            val pendingIntent = PendingIntent.getActivity(
                context,
                uniqueID,
                activity,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            NotificationFactory
                .getInstance()
                .createDestinationNotification(
                    context,
                    pendingIntent,
                    channelType,
                    listToUse
                )
        }

        /**
         * Locks on the companion object. Returns true for an empty list or when every message has
         * the same thread id. It stops at the second distinct id. For example, ids 7, 7, 9 return
         * false on the third entry. A null id counts as a value of its own, so null and 7 also
         * give false.
         */
        @Synchronized
        fun listMessagesIsUniqueThread(): Boolean {
            val threadIds = HashSet<Any?>()
            for (remoteNotification in LIST_MESSAGES) {
                threadIds.add(remoteNotification.getInstantMessageThreadId())
                if (threadIds.size > 1) {
                    return false
                }
            }
            return true
        }
    }
}
