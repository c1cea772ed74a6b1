/*
 * Side navigation menu view. It inflates its layout, binds its child views and maps each main tab
 * key to that tab's row view id. It handles clicks for changing the profile picture, opening
 * settings, opening two external web pages and signing out. The host must call setBaseActivity
 * before any click handler that uses the activity can run. Hosts also push the user's name, the
 * selected site's title, the unread message count and the current tab into this view through the
 * public setters.
 */
package seltavan.app.mainui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.ProfilePictureChanger;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.more.ActivitySettings;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.Site;

import java.util.HashMap;

public class LeftNavigationDrawer extends LinearLayout {
    @BindView(R.id.profile_circle_large)
    ImageViewCircle profileImageView;

    @BindView(R.id.name_text_large)
    TextView nameTextView;

    @BindView(R.id.school_text)
    TextView schoolTextView;

    @BindView(R.id.courses)
    ViewGroup coursesTab;

    @BindView(R.id.unread_messages_count)
    TextView unreadMessagesCount;

    /**
     * Raw HashMap from a main tab key to the view id of that tab's row in the menu.
     * setCurrentTabSelected reads it to find which row to highlight.
     */
    HashMap tabViews = new HashMap<ViewPagerMainUI.TabKey, Integer>();

    private BaseActivity baseActivity;

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Both constructors run init, so the menu content exists however the view is created.
     */
    public LeftNavigationDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LeftNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters here: the layout is inflated into this view before ButterKnife.bind, so the
     * bound fields can find their views. The courses row label is read only after binding, because
     * coursesTab is null until then.
     */
    private void init() {
        inflate(getContext(), R.layout.left_navigation_menu, this);

        // init runs only from the constructors, so clearing here just guarantees exactly these
        // five entries are present.
        tabViews.clear();
        tabViews.put(ViewPagerMainUI.TabKey.HOME, R.id.home);
        tabViews.put(ViewPagerMainUI.TabKey.COURSES, R.id.courses);
        tabViews.put(ViewPagerMainUI.TabKey.MESSAGES, R.id.messages);
        tabViews.put(ViewPagerMainUI.TabKey.CALENDAR, R.id.calendar);
        tabViews.put(ViewPagerMainUI.TabKey.TASKS, R.id.tasks);

        ButterKnife.bind(this);

        TextView coursesText = coursesTab.findViewById(R.id.title);
        coursesText.setText(TextUtils.getStandardOrHigherEducationString(R.string.tab_courses));
    }

    /**
     * Uses baseActivity, so setBaseActivity must have been called before the user can tap the
     * picture. The same holds for the settings and sign-out handlers.
     */
    @OnClick(R.id.profile_circle_large)
    public void editProfilePicture() {
        ProfilePictureChanger.getInstance().openPictureDialogChooser(baseActivity);
        BaseActivity.sendActionEventAnalytics("Open-profile-picture-selector");
    }

    @OnClick(R.id.settings)
    public void goToSettings() {
        baseActivity.startActivity(new Intent(baseActivity.getApplicationContext(), ActivitySettings.class));
        baseActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        BaseActivity.sendActionEventAnalytics("Open-push-notification-settings");
    }

    @OnClick(R.id.link_to_ideas_portal)
    public void goToIdeasPortal() {
        // Opens the page in an external browser. EXTRA_APPLICATION_ID carries this app's package
        // name so the browser can reuse one window for links from this app.
        Intent ideasIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://ideas.portal.example/"));

        ideasIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getPackageName());
        // The view's context may not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        ideasIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(ideasIntent);

        BaseActivity.sendActionEventAnalytics("Go-to-ideas.seltavan.com");
    }

    @OnClick(R.id.link_to_web)
    public void goToWeb() {
        // The base site address comes from the configuration singleton, so this link follows
        // whatever site is configured.
        Intent webIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ConfigurationSingleton.getInstance().getBaseSiteUrl()));

        webIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getPackageName());
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(webIntent);

        BaseActivity.sendActionEventAnalytics("Go-to-seltavan.com");
    }

    /**
     * Asks for confirmation first; only the positive button logs out, passing SignOut as the
     * reason. Cancel has no listener and just dismisses the dialog.
     */
    @OnClick(R.id.sign_out)
    public void signOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setMessage(R.string.sign_out_confirmation_dialogue_text);
        builder.setNegativeButton(baseActivity.getString(R.string.cancel), null);
        builder.setPositiveButton(baseActivity.getString(R.string.sign_out), (dialog, which) -> {
            baseActivity.logout(BaseActivity.LogoutReason.SignOut, null);
        });


        final AlertDialog alertDialog = builder.create();
        // When the dialog appears, focus moves to the cancel button, so the default focused choice
        // is not the destructive one.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setFocusable(true);
                b.requestFocus();
            }
        });
        alertDialog.show();
        // Runs after show(), so the size override applies to the dialog window as it is displayed.
        doKeepDialog(alertDialog);
    }

    /**
     * Copies the dialog window's current attributes so they are kept, then changes only the width
     * and height to wrap their content.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public ImageViewCircle getProfileImageView() {
        return profileImageView;
    }

    public void setName(String name) {
        this.nameTextView.setText(name);

        // The selected site is read from the model cache under a fixed key. If nothing is cached
        // there, the school text keeps its previous value.
        Site site = ModelCache.getInstance().getModel("key_site_selected", Site.class);

        if (site != null) {
            this.schoolTextView.setText(site.getTitle());
        }
    }

    public void setUnreadMessagesCount(int unreadMessages, Context context) {
        // Counts of zero or below hide the badge. Otherwise the badge shows the count as formatted
        // by roundToNinetyNinePlus, and the same text, followed by a localized label, is set as
        // the accessibility description.
        if (unreadMessages < 1) {
            this.unreadMessagesCount.setVisibility(GONE);
        } else {
            this.unreadMessagesCount.setText(TextUtils.roundToNinetyNinePlus(unreadMessages));
            this.unreadMessagesCount.setContentDescription(TextUtils.roundToNinetyNinePlus(unreadMessages) + " " +
                    context.getString(R.string.access_unread));
            this.unreadMessagesCount.setVisibility(VISIBLE);
        }
    }

    /**
     * First paints all five tab rows gray, then paints the selected row orange, so exactly one row
     * ends up highlighted. For example, MESSAGES looks up R.id.messages and that row's icon and
     * title turn orange. A key missing from tabViews makes get return null, and unboxing that to
     * an int view id throws NullPointerException.
     */
    public void setCurrentTabSelected(ViewPagerMainUI.TabKey tabKey) {
        ((ImageView) findViewById(R.id.home).findViewById(R.id.icon)).setColorFilter(getResources().getColor(R.color.seltavanGray600));
        ((TextView) findViewById(R.id.home).findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.seltavanGray600));
        ((ImageView) findViewById(R.id.courses).findViewById(R.id.icon)).setColorFilter(getResources().getColor(R.color.seltavanGray600));
        ((TextView) findViewById(R.id.courses).findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.seltavanGray600));
        ((ImageView) findViewById(R.id.messages).findViewById(R.id.icon)).setColorFilter(getResources().getColor(R.color.seltavanGray600));
        ((TextView) findViewById(R.id.messages).findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.seltavanGray600));
        ((ImageView) findViewById(R.id.calendar).findViewById(R.id.icon)).setColorFilter(getResources().getColor(R.color.seltavanGray600));
        ((TextView) findViewById(R.id.calendar).findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.seltavanGray600));
        ((ImageView) findViewById(R.id.tasks).findViewById(R.id.icon)).setColorFilter(getResources().getColor(R.color.seltavanGray600));
        ((TextView) findViewById(R.id.tasks).findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.seltavanGray600));

        ((ImageView) findViewById((Integer) tabViews.get(tabKey)).findViewById(R.id.icon)).setColorFilter(getResources().getColor(R.color.seltavanOrange600));
        ((TextView) findViewById((Integer) tabViews.get(tabKey)).findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.seltavanOrange600));
    }
}
