package seltavan.app.common;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.seltavan.R;

import seltavan.app.mainui.ViewPagerMainUI;
import seltavan.app.model.PreferencesController;
import seltavan.app.utility.Log;

public class CustomTab
{
    /**
     * The fragment to load for this tab.
     */
    private BaseFragment baseFragment;

    /**
     * The text to display in this tab.
     */
    private String title;

    /**
     * The drawable resource (icon) to display in this tab.
     */
    private int drawableResource;

    /**
     * The tab layout this custom view is associated with. This is needed since it's needed through
     * the lifespan of the custom tab, to e.g. add notification numbers in runtime.
     */
    private TabLayout.Tab tabLayout;

    // Notification text view
    private TextView notificationText;

    // Key for storing tab notification numbers
    private static final String KEY_NOTIFICATION_TABS = "tab_notification_key_";

    // Key for the specific tab title
    private String keyNotificationStorage;

    // The position of this tab
    private int position;

    //TabKey to get tab identity
    private ViewPagerMainUI.TabKey tabKey;

    private Context context;

    public CustomTab(Context context, int position, int icon, String title, BaseFragment baseFragment, ViewPagerMainUI.TabKey tabKey)
    {
        this.context = context;
        this.position = position;
        this.drawableResource = icon;
        this.title = title;
        this.baseFragment = baseFragment;
        this.tabKey = tabKey;

        this.keyNotificationStorage = KEY_NOTIFICATION_TABS + title.toLowerCase();
    }

    /** Sets the tab layout and the title on its custom view. */
    public void setTabLayoutTab(TabLayout.Tab tabLayout)
    {
        this.tabLayout = tabLayout;
        if(tabLayout.getCustomView() != null)
        {
            TextView tabTitle = tabLayout.getCustomView().findViewById(R.id.text1);
            tabTitle.setText(getTitle());
        }
        else
        {
            Log.appError("Cannot set custom view on tab, returned null. Tab title: " + getTitle());
        }
        setNotificationNumber(getNotificationNumberFromStorage());
    }

    /** Gets the number of notifications stored for the current tab. */
    private int getNotificationNumberFromStorage()
    {
        return PreferencesController.getInstance().getUserPrefs().getInt(keyNotificationStorage, 0);
    }

    /** Saves the given notification number to storage for the current tab. */
    private void saveNotificationNumberToStorage(int notificationNumber)
    {
        PreferencesController.getInstance().getUserPrefs().edit().putInt(this.keyNotificationStorage, notificationNumber).apply();
    }

    /** Sets the notification number in the tab view. The passed value will be converted to a string. */
    public void setNotificationNumber(int notificationNumber)
    {
        if(notificationNumber < 1)
        {
            tabLayout.setText(getTitle());
        }
        else
        {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                String notificationNumberString = TextUtils.roundToNinetyNinePlus(notificationNumber);
                ssb.append(getTitle()).append(" (").append((notificationNumberString + ")"));
                tabLayout.setText(ssb);
                tabLayout.setContentDescription(ssb + context.getString(R.string.access_unread));
            }
        }
        saveNotificationNumberToStorage(notificationNumber);
    }

    public ViewPagerMainUI.TabKey getTabKey()
    {
        return tabKey;
    }


    public int getPosition() {
        return position;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public String getTitle() {
        return title;
    }

    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    public TabLayout.Tab getTabLayout() {
        return tabLayout;
    }
}
