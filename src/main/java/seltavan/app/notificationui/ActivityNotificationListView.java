/*
 * Shows the user's notifications page by page. ListViewWithPagination calls back through its
 * DataInterface with a page index, and getNotifications fetches that page from NotificationService
 * and hands it back as ListItemNotification rows. If the request fails, a NotificationList carried
 * on the error is shown when there is one; otherwise the list is told the fetch failed. A local
 * broadcast with the fetch flag makes the list request its items again. The receiver is registered
 * in onCreate and unregistered in onDestroy, so it only reaches the list while the activity
 * exists.
 */
package seltavan.app.notificationui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltavan.R;

import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.NotificationBell;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ListItemNotification;
import seltavan.app.model.jsonclasses.Notification;
import seltavan.app.model.jsonclasses.NotificationList;
import seltavan.app.model.jsonclasses.SetNotificationAsRead;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.NotificationService;
import seltavan.app.pushnotifications.PushNotificationListener;
import seltavan.app.utility.Log;

import java.util.ArrayList;

/**
 * The paged list of the user's notifications, opened from the notification bell or a push.
 * Opening a notification marks it as read, updates the bells and shows its page in the web view.
 */
public class ActivityNotificationListView extends BaseActivity
{
    /**
     * The action shared by the sender and the IntentFilter in onCreate, so broadcasts with any
     * other action never reach bReceiver.
     */
    private static final String BROADCAST_TO_NOTIFICATION_LIST = "seltavan.app.notificationui";
    /**
     * The static helper always sets this extra; a broadcast with the same action but without this
     * extra is received and ignored.
     */
    private static final String KEY_FETCH_NEW_NOTIFICATIONS = "key_fetch_new_notifications";
    /**
     * Read with a default of false, so an intent without this extra leaves the gathered pushes
     * untouched.
     */
    private static final String KEY_OPENED_FROM_NOTIFICATION = "intent_key_opened_from_notification";

    /**
     * Assigned in onCreate before the receiver is registered, so onReceive never sees it null.
     */
    private ListViewWithPagination listViewWithPagination;

    /**
     * Asks an open notification list to fetch its first page again, for example when a push
     * arrives while it is shown.
     */
    public static void fetchNewNotificationMessageBroadcast(Context context, Bundle bundle)
    {
        Intent intent = new Intent(BROADCAST_TO_NOTIFICATION_LIST);
        // A null bundle adds no extras. The flag is put after the bundle, so a bundle that carries
        // the flag as false is still sent as true.
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_FETCH_NEW_NOTIFICATIONS, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private BroadcastReceiver bReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getBooleanExtra(KEY_FETCH_NEW_NOTIFICATIONS, false))
            {
                // The same call that onCreate uses for the first load.
                listViewWithPagination.requestItems(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list_view);
        setTitle(getString(R.string.notifications));
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The pushes gathered into the system notification are shown here now.
        if (getIntent() != null && getIntent().getBooleanExtra(KEY_OPENED_FROM_NOTIFICATION, false))
        {
            PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION().clear();
        }

        listViewWithPagination = findViewById(R.id.notification_list_view);
        // The five strings are messages the list view shows for its empty, hint and failure
        // states.
        listViewWithPagination.init(this, false,
                getString(R.string.no_notifications),
                getString(R.string.pull_down_to_get_more_items),
                getString(R.string.this_functionality_is_not_available),
                getString(R.string.failed_to_retrieve_notifications),
                getString(R.string.failed_to_retrieve_notifications),
                new ListViewWithPagination.DataInterface()
                {
                    @Override
                    public void requestItems(int pageIndex, ListViewWithPagination.DataResult dataResult)
                    {
                        // Each call must end in exactly one of dataResult.gotBaseListItems or
                        // dataResult.failedToGetList, which getNotifications guarantees.
                        super.requestItems(pageIndex, dataResult);
                        getNotifications(pageIndex, dataResult);
                    }
                });

        // Registered only after the list view is initialised, so a refresh broadcast cannot reach
        // an uninitialised list.
        LocalBroadcastManager.getInstance(this).registerReceiver(bReceiver, new IntentFilter(BROADCAST_TO_NOTIFICATION_LIST));

        listViewWithPagination.requestItems(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setAnalyticsScreenNameAndSend("Notifications");
        // Redraws the rows, so notifications marked as read while away show as read.
        listViewWithPagination.getBaseRecycleView().getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);
    }

    private void getNotifications(int pageIndex, final ListViewWithPagination.DataResult dataResult)
    {
        // The page index comes from the list view, and the page size is the list view's own, so
        // its paging stays in step with the server.
        RetrofitSingleton.getAuth()
                .create(NotificationService.class)
                .getNotifications(pageIndex, listViewWithPagination.getPageSize())
                .subscribe(response -> dataResult.gotBaseListItems(convertToListItems(response.getEntityArray())),
                        throwable -> {
                            // Null when the error carries no cached NotificationList of this type.
                            NotificationList cached = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(NotificationList.class, throwable);
                            if (cached != null && cached.getEntityArray() != null)
                            {
                                dataResult.gotBaseListItems(convertToListItems(cached.getEntityArray()));
                                // Cached rows are shown as a normal result, so the error feedback
                                // is hidden.
                                listViewWithPagination.showErrorFeedback(false);
                            }
                            else
                            {
                                Log.appError("Failed to get notifications. Message: " + throwable.getMessage());
                                // Lets the list show its failure message for this page.
                                dataResult.failedToGetList();
                            }
                        });
    }

    /**
     * A null list gives an empty array, which the list view receives as a page with no items.
     */
    private BaseListItem[] convertToListItems(ArrayList<Notification> notifications)
    {
        ArrayList<BaseListItem> listItems = new ArrayList<>();
        if (notifications != null)
        {
            for (final Notification notification : notifications)
            {
                // Each listener captures its own notification, so a click opens the row that was
                // tapped, not the last one in the loop.
                final ListItemNotification listItemNotification = new ListItemNotification(this, notification);
                listItemNotification.setClickListenerListItem(new BaseViewHolder.ViewClickListener()
                {
                    @Override
                    public void wasClicked(BaseViewHolder viewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view)
                    {
                        super.wasClicked(viewHolder, clickListenerType, view);
                        // Only short clicks open a notification; any other click type is ignored.
                        if (clickListenerType == BaseViewHolder.ClickListenerType.SHORT_CLICK)
                        {
                            openNotification(notification);
                        }
                    }
                });
                listItems.add(listItemNotification);
            }
        }
        return listItems.toArray(new BaseListItem[listItems.size()]);
    }

    private void openNotification(final Notification notification)
    {
        // Already read notifications send no request, so opening one twice marks it only once.
        if (!notification.isRead())
        {
            markAsRead(notification);
        }

        // contentUrl wins when it is set. If contentUrl is empty and url is set, url is opened. If
        // both are empty, the notification is logged and nothing opens, though it has already been
        // marked read.
        String url = !TextUtils.isNullOrEmpty(notification.getContentUrl()) ? notification.getContentUrl() : notification.getUrl();
        if (TextUtils.isNullOrEmpty(url))
        {
            Log.appError("Notification " + notification.getNotificationId() + " has no url to open.");
            return;
        }
        sendActionEventAnalytics("Open-Notification-to-web");
        ActivityWebView.openThis(this, url, getString(R.string.notification_detailed_view), -1);
        // Slides in from the left; onBackPressed slides back the other way.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Shown as read at once; the bells take their count from the server once it has stored the
     * change.
     */
    private void markAsRead(final Notification notification)
    {
        // The row is marked read before the request is sent. If the request fails, the error is
        // only logged and the row stays shown as read.
        notification.setRead(true);
        listViewWithPagination.getBaseRecycleView().getAdapter().notifyDataSetChanged();

        // A single-entry array for the one notification that was opened.
        SetNotificationAsRead[] notificationIds = new SetNotificationAsRead[]{new SetNotificationAsRead(notification.getNotificationId(), true)};
        RetrofitSingleton.getAuth()
                .create(NotificationService.class)
                .updateNotificationsMessageAsRead(notificationIds)
                .subscribe(response -> NotificationBell.refreshNotificationNumber(),
                        throwable -> Log.appError("Failed to mark notification as read. Message: " + throwable.getMessage()));
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up goes through onBackPressed, so it ends with the same exit animation as the back
        // button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied after super.onBackPressed, which finishes the activity, so the exit animation
        // replaces the default one.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
