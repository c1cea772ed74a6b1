package seltavan.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavan.R;

import seltavan.app.model.PreferencesController;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.NotificationService;
import seltavan.app.utility.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class NotificationBell extends RelativeLayout {
    public static final String KEY_NOTIFICATION_AMOUNT = "key_notification_amount";
    private static ArrayList<WeakReference<NotificationBell>> notificationsViews = new ArrayList<WeakReference<NotificationBell>>();
    private static int currentNotificationNumber = 0;

    private TextView notificationCircleNumber;

    public NotificationBell(Context context) {
        this(context, null);
    }

    public NotificationBell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationBell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public static synchronized void setNotificationNumberOnAllBells(int newNumber) {
        currentNotificationNumber = newNumber;
        PreferencesController.getInstance().getUserPrefs().edit().putInt(KEY_NOTIFICATION_AMOUNT, currentNotificationNumber).apply();
        Iterator<WeakReference<NotificationBell>> iterator = notificationsViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<NotificationBell> weakRef = iterator.next();
            if (weakRef.get() == null) {
                iterator.remove();
            } else {
                weakRef.get().setNotificationNumber(newNumber);
            }
        }
    }

    public static synchronized void addNotificationNumberOnAllBells(int amount) {
        setNotificationNumberOnAllBells(currentNotificationNumber += amount);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            setNotificationNumber(PreferencesController.getInstance().getUserPrefs().getInt(KEY_NOTIFICATION_AMOUNT, 0));
        }
    }

    public static void refreshNotificationNumber() {
        RetrofitSingleton.getAuth()
                .create(NotificationService.class)
                .retrieveCountOfUnreadNotifications()
                .subscribe(response -> NotificationBell.setNotificationNumberOnAllBells(Integer.parseInt(response)),
                        throwable -> Log.appError("Failed to retrieveCountOfUnreadNotifications. Message: " + throwable.getMessage()));
    }

    private void setNotificationNumber(int count) {
        if (count < 1) {
            notificationCircleNumber.setVisibility(INVISIBLE);
        } else {
            notificationCircleNumber.setVisibility(VISIBLE);
            String text = TextUtils.roundToNinetyNinePlus(count);
            notificationCircleNumber.setText(text);
            notificationCircleNumber.setContentDescription(getContext().getString(R.string.access_notifications_number_unread, text));
        }
    }

    private void init(Context context) {
        notificationsViews.add(new WeakReference<NotificationBell>(this));
        inflate((context), R.layout.notification_bell, this);
        setFocusable(true);
        setClickable(true);
        notificationCircleNumber = findViewById(R.id.notification_circle_number);
        currentNotificationNumber = PreferencesController.getInstance().getUserPrefs().getInt(KEY_NOTIFICATION_AMOUNT, 0);
    }
}
