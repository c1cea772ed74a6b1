/*
 * Runs the main screen: a tab view pager, a left navigation drawer opened from the toolbar, and a
 * welcome overlay shown after login. onCreate relies on the annotated view fields being set once
 * the layout is in place; it then wires the toolbar, drawer rows and tabs, registers a local
 * broadcast receiver and starts an asynchronous feature load that later fills extra drawer rows
 * and site links. Other code steers this screen through local broadcasts on one action, where the
 * extra key present picks the work, and through new intents from push notifications. onResume
 * reloads the person profile, the notification count and the title.
 */
package seltavan.app.mainui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.Constants;
import seltavan.app.common.NotificationBell;
import seltavan.app.common.ProfilePictureChanger;
import seltavan.app.common.RateApp;
import seltavan.app.common.TextUtils;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.EntityListOfSiteLink;
import seltavan.app.model.jsonclasses.Feature;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.jsonclasses.SiteLink;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.UserService;
import seltavan.app.notificationui.ActivityNotificationListView;
import seltavan.app.pushnotifications.NotificationController;
import seltavan.app.pushnotifications.PushNotificationListener;

import java.util.ArrayList;

/**
 * MainActivity which is the view pager for all Main views.
 */
public class ActivityMainUI
extends BaseActivity
{

	/**
	 * Filled by ActivityMainUI_ViewBinding from these ids and cleared again on unbind, so they are
	 * null before binding and after it.
	 */
	@BindView(R.id.fab_icon)
	FloatingActionButton floatingActionButton;

	@BindView(R.id.main_ui_viewpager)
	ViewPagerMainUI viewPagerMainUI;
	@BindView(R.id.drawer_layout)
	DrawerLayout drawerLayout;
	@BindView(R.id.left_navigation_drawer)
	LeftNavigationDrawer leftNavigationDrawer;
	@BindView(R.id.loading_screen)
	LinearLayout loadingScreen;

	public ViewPagerMainUI getViewPagerMainUI()
	{
		return viewPagerMainUI;
	}

	/**
	 * Created in onCreate and synced again in onPostCreate, so it must exist before onPostCreate
	 * runs.
	 */
	ActionBarDrawerToggle toggle;

	/**
	 * Used both to register the receiver and to send to it; the KEY_ constants below are extra
	 * names, and only their presence decides the branch, except for the message count, whose value
	 * is read.
	 */
	public static final String BROADCAST_TO_ACTIVITY_MAIN_UI = "seltavan.app.mainui";
	public static final String KEY_UPDATE_NOTIFICATION_UI = "key_update_notification_ui";
	public static final String KEY_UPDATE_PROFILE_PICTURE = "key_update_profile_picture";
	public static final String KEY_UPDATE_MESSAGE_NUMBER = "key_update_message_number";
	public static final String KEY_CHANGE_TO_MESSAGE_TAB = "key_change_to_message_tab";
	public static final String KEY_SEND_BUNDLE_TO_FRAGMENTS = "send_bundle_to_fragments";
	/**
	 * Private, so other classes ask for a message list refresh only through refreshMessageList.
	 */
	private static final String KEY_REFRESH_MESSAGE_LIST = "key_refresh_message_list";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_ui);

		// Extras can be absent on a normal launch, hence the null check; only a true
		// "key_user_log_in" hides the main page (alpha 0) behind the welcome overlay until
		// hideWelcomeScreen fades it back.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("key_user_log_in"))
		{
			//Hide the main page and show the welcome screen
			findViewById(R.id.main_page).setAlpha(0f);
			findViewById(R.id.loading_screen).setVisibility(View.VISIBLE);
			findViewById(R.id.loading_screen).setAlpha(1f);
			((TextView)findViewById(R.id.welcome_screen_text)).setText(String.format(getString(R.string.onboarding_screen1_text), Constants.APP_NAME));
		}

		getVersionAndCheck();

		//init notification controller
		NotificationController.getInstance().init(this);

		createBroadcastReceiver();

		// Hide the floatingActionButton.
		floatingActionButton.hide();

		//set support actionbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
		// Clicks on the toolbar's navigation icon are rerouted below to
		// toggleLeftNavigationDrawer, so opening from the icon also sends analytics and changes
		// the title, unlike a swipe.
		toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(toggle);

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d("setToolbarNavigation", "onClick: ");
				toggleLeftNavigationDrawer();
			}
		});
		toggle.syncState();

		//set base activity on the drawer
		leftNavigationDrawer.setBaseActivity(this);


		//Init view pager which has the main views
		ViewPagerMainUI viewPagerMainUI = getActivity().findViewById(R.id.main_ui_viewpager);
		// Looked up by the same id as the bound field, so this local variable and the field refer
		// to the same pager; init must run before any tab is selected.
		viewPagerMainUI.init(this);

		if (getIntent() != null && getIntent().getExtras() != null)
		{
			// Only the key's presence counts; once the messages tab is shown the list held by
			// PushNotificationListener is cleared.
			if (getIntent().getExtras().containsKey(KEY_CHANGE_TO_MESSAGE_TAB))
			{
				viewPagerMainUI.setTabManually(ViewPagerMainUI.TabKey.MESSAGES);
				PushNotificationListener.Companion.getLIST_MESSAGES().clear();
			}
		}

		//show the rate app dialog if needed
		if (RateApp.isShowRateAppDialog())
		{
			RateApp.showRateAppDialog(getActivity());
		}

		// Runs after the pager is initialised because each row's click switches a pager tab.
		setupLeftNavigationDrawerTabClickListeners();

		// Asynchronous; drawer feature rows and site links appear only when the result arrives.
		loadFeatures();
	}

	private void setupLeftNavigationDrawerTabClickListeners()
	{
		setupLeftNavigationDrawerTabClickListener(R.id.home, ViewPagerMainUI.TabKey.HOME);
		setupLeftNavigationDrawerTabClickListener(R.id.courses, ViewPagerMainUI.TabKey.COURSES);
		setupLeftNavigationDrawerTabClickListener(R.id.messages, ViewPagerMainUI.TabKey.MESSAGES);
		setupLeftNavigationDrawerTabClickListener(R.id.calendar, ViewPagerMainUI.TabKey.CALENDAR);
		setupLeftNavigationDrawerTabClickListener(R.id.tasks, ViewPagerMainUI.TabKey.TASKS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// A click on a custom action view does not reach onOptionsItemSelected by itself, so it is
		// forwarded here to open the notification list.
		MenuItem notificationsMenuItem = menu.findItem(R.id.action_notifications);
		notificationsMenuItem.getActionView().setFocusable(true);
		notificationsMenuItem.getActionView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOptionsItemSelected(notificationsMenuItem);
			}
		});

		return true;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState)
	{
		super.onPostCreate(savedInstanceState, persistentState);

		toggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_notifications)
		{
			Log.d("menu", "onOptionsItemSelected: ");

			Intent intent = new Intent(getApplicationContext(), ActivityNotificationListView.class);
			ActivityMainUI.this.startActivity(intent);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The title comes from the tab key's toString, whereas onResume uses the tab's getTitle, so
	 * the two paths can show different text.
	 */
	private void setupLeftNavigationDrawerTabClickListener(final int viewId, final ViewPagerMainUI.TabKey tabKey)
	{
		leftNavigationDrawer.findViewById(viewId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				viewPagerMainUI.setTabManually(tabKey);
				drawerLayout.closeDrawer(Gravity.START);
				setTitle(viewPagerMainUI.getCurrentTabSelected().toString());
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if (intent != null && intent.getExtras() != null)
		{
			// A thread id takes priority over the tab switch key; it opens the notification list,
			// not a single thread.
			if (intent.getExtras().containsKey("key_thread_id"))
			{
				seltavan.app.utility.Log.appDev("Got notification from the push listener service in MainActivityUI, going to detail view.");
				Intent startActivityIntent = new Intent(this, ActivityNotificationListView.class);
				startActivity(startActivityIntent);
			}
			else
			{
				if (intent.getExtras().containsKey(KEY_CHANGE_TO_MESSAGE_TAB))
				{
					ViewPagerMainUI viewPagerMainUI = getActivity().findViewById(R.id.main_ui_viewpager);
					viewPagerMainUI.setTabManually(ViewPagerMainUI.TabKey.MESSAGES);
					PushNotificationListener.Companion.getLIST_MESSAGES().clear();
				}
				else
				{
					seltavan.app.utility.Log.appError("Intent was sent to ActivityMainUI with invalid key.");
				}
			}
		}

	}

	/**
	 * Branches are tried in a fixed order (notification count, profile picture, unread message
	 * count, message list refresh, bundle for fragments) and only the first key found is acted on;
	 * every broadcast must carry extras.
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getExtras().containsKey(KEY_UPDATE_NOTIFICATION_UI))
			{
				NotificationBell.refreshNotificationNumber();
			}
			else
			{
				if (intent.getExtras().containsKey(KEY_UPDATE_PROFILE_PICTURE))
				{
					Uri bitmapUriPath = Uri.parse(intent.getExtras().getString("key_bitmap_uri"));

					try
					{
						Log.d("profile", "onReceive: ");
						// The picture is refreshed by reloading the whole person profile, which
						// shows its image URL in the drawer; any failure shows a short toast.
						refreshPersonProfile();
					}
					catch (Exception e)
					{
						seltavan.app.utility.Log.appError("Error trying to get bitmap. " + e.getMessage());
						Toast.makeText(getActivity(), getString(R.string.could_not_update_image), Toast.LENGTH_SHORT).show();
						seltavan.app.utility.Log.appStackTrace(e);
					}
				}
				else
				{
					if (intent.getExtras().containsKey(KEY_UPDATE_MESSAGE_NUMBER))
					{
						// The same count goes to the messages tab badge and to the drawer, keeping
						// both in step.
						int unreadMessages = intent.getExtras().getInt(KEY_UPDATE_MESSAGE_NUMBER);
						viewPagerMainUI.getTabByName(ViewPagerMainUI.TabKey.MESSAGES).setNotificationNumber(unreadMessages);

						leftNavigationDrawer.setUnreadMessagesCount(unreadMessages, context);
					}
					else
					{
						if (intent.getExtras().containsKey(KEY_REFRESH_MESSAGE_LIST))
						{
							Log.d("im", "onReceive: BroadcastReceiver KEY_REFRESH_MESSAGE_LIST");
							viewPagerMainUI.getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getBaseFragment().refresh();
						}
						else
						{
							if (intent.getExtras().containsKey(KEY_SEND_BUNDLE_TO_FRAGMENTS))
							{
								// The whole extras bundle, including the
								// KEY_SEND_BUNDLE_TO_FRAGMENTS entry itself, is passed on.
								viewPagerMainUI.sendBundleToAllFragments(intent.getExtras());
							}
							else
							{
								seltavan.app.utility.Log.appError("Broadcast was sent to ActivityMainUI with invalid key.");
							}
						}
					}
				}
			}
		}
	};

	private void createBroadcastReceiver()
	{
		if (bReceiver != null)
		{
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(BROADCAST_TO_ACTIVITY_MAIN_UI);
			// The same receiver instance is unregistered in onDestroy, so broadcasts stop reaching
			// a destroyed activity.
			manager.registerReceiver(bReceiver, filter);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//Unregister the receiver
		if (bReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);
		}
	}

	public FloatingActionButton getFloatingActionButton()
	{
		return floatingActionButton;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		// Pass the result on to the profile picture changer
		super.onActivityResult(requestCode, resultCode, resultData);

		// Every result is forwarded to ProfilePictureChanger along with its request code.
		ProfilePictureChanger.getInstance().onActivityResult(this, requestCode, resultCode, resultData);
	}

	/**
	 * Updates data, runs rate App, gets profile picture.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		//Set analytics screen name
		BaseActivity.setAnalyticsScreenNameAndSend("Main-Home");

		// Rate app tracking only advances while a user is logged in.
		if (AccessTokensManager.getInstance(getApplication()).isUserLoggedIn())
		{
			RateApp.trigger();
		}

		// Skipped while a new picture is being fetched; loadPersonDataIntoViews resets the flag to
		// false, so the next resume reloads again.
		if (!ProfilePictureChanger.getInstance().isGettingNewProfilePicture)
		{
			refreshPersonProfile();
		}

		NotificationBell.refreshNotificationNumber();

		// A drawer already open on resume is opened again, which sends the analytics event and
		// sets the drawer label as the title; otherwise the current tab's title is shown.
		if (drawerLayout.isDrawerOpen(Gravity.START))
		{
			loadAndOpenLeftNavigationDrawer();
		}
		else
		{
			drawerLayout.closeDrawer(Gravity.START);
			setTitle(viewPagerMainUI.getTabByName(viewPagerMainUI.getCurrentTabSelected()).getTitle());
		}
	}


	/**
	 * Synchronized on the activity; results arrive through the callback, and on failure the cached
	 * profile is used, which may be null.
	 */
	private synchronized void refreshPersonProfile()
	{
		PersonManager.getInstance().getNewPerson(new PersonManager.GetNewPersonInterface()
		{
			@Override
			public void GotNewPerson(PersonProfile personProfileFromAPI)
			{
				Log.d("profile", "GotNewPerson: personProfileFromAPI: " + personProfileFromAPI.getProfileImageUrl());
				loadPersonDataIntoViews(personProfileFromAPI);
			}

			@Override
			public void FailedToGetNewPerson(Throwable t)
			{
				Log.d("profile", "FailedToGetNewPerson: personProfile From Cache: " + (PersonManager.getPersonProfile() == null ? null : PersonManager.getPersonProfile().getProfileImageUrl()));
				loadPersonDataIntoViews(PersonManager.getPersonProfile());
			}
		});
	}

	/**
	 * A null profile changes nothing; the image load starts on the calling thread, while the view
	 * updates below are posted to the UI thread because the callback thread is not fixed.
	 */
	private void loadPersonDataIntoViews(final PersonProfile personProfile)
	{
		if (personProfile == null)
		{
			return;
		}

		if (personProfile.getProfileImageUrl() != null)
		{
			Log.d("profile", "loadPersonDataIntoViews: personProfile.getProfileImageUrl()" + personProfile.getProfileImageUrl());
			ImageLoader.getInstance().displayImage(personProfile.getProfileImageUrl(), leftNavigationDrawer.getProfileImageView(), BitmapUtils.getDefaultDisplayOptions());
		}


		//update ui in the view pager with new data, set visibility etc.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				viewPagerMainUI.resetFloatingActionButton();

				// With neither personal nor instant messaging allowed, the messages badge is
				// forced to 0; the drawer's messages row is still made visible in every case.
				if (!personProfile.isCanAccessPersonalMessageSystem() && !personProfile.isCanAccessInstantMessageSystem())
				{
					//Set message notification to zero
					viewPagerMainUI.getTabByName(ViewPagerMainUI.TabKey.MESSAGES).setNotificationNumber(0);
				}

				findViewById(R.id.messages).setVisibility(View.VISIBLE);


				//set name in drawer and in toolbar
				leftNavigationDrawer.setName(personProfile.getFullName());

				if (getSupportActionBar() != null)
				{
					getSupportActionBar().setTitle(personProfile.getFullName());
				}


				Log.d("profile", "loadPersonDataIntoViews: runOnUiThread viewPagerMainUI.refreshAllFragments() personProfile.getProfileImageUrl()" + personProfile.getProfileImageUrl());
				// Cleared last so that onResume starts refreshing the profile again.
				ProfilePictureChanger.getInstance().isGettingNewProfilePicture = false;
			}
		});
	}

	/**
	 * Asks ActivityMainUI to refresh the message list of the messages tab.
	 */
	public static void refreshMessageList(Context context)
	{
		// The receiver checks this key fourth, and this intent carries no other key, so it always
		// reaches the list refresh branch.
		Intent intent = new Intent(BROADCAST_TO_ACTIVITY_MAIN_UI);
		intent.putExtra(KEY_REFRESH_MESSAGE_LIST, true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Closing restores the tab title; opening goes through openDrawerLayout, which sends analytics
	 * and sets the drawer label, then moves focus into the drawer.
	 */
	private void toggleLeftNavigationDrawer()
	{
		if (drawerLayout.isDrawerOpen(Gravity.START))
		{
			//if open, we close
			drawerLayout.closeDrawer(Gravity.START);
			setTitle(viewPagerMainUI.getCurrentTabSelected().toString());
		}
		else
		{
			//if the drawer is closed we load and open
			loadAndOpenLeftNavigationDrawer();
			//put focus on drawer
			leftNavigationDrawer.requestFocus();
		}
	}

	private void loadAndOpenLeftNavigationDrawer()
	{
		openDrawerLayout();
	}

	private void loadFeatures()
	{
		// On error the cached Feature attached to the error is used when present; otherwise
		// gotFeatures(null) returns at once and the drawer keeps its layout defaults.
		RetrofitSingleton
				.getAuth()
				.create(UserService.class)
				.getFeatures()
				.subscribe(feature -> gotFeatures(feature), throwable -> {
					Feature cachedFeature = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Feature.class, throwable);
					if (cachedFeature != null)
					{
						gotFeatures(cachedFeature);
					}
					else
					{
						gotFeatures(null);
					}
				});
	}

	private void gotFeatures(final Feature feature)
	{
		if (feature == null)
		{
			return;
		}

		//set own text for your students, needed if highereducation
		((TextView)leftNavigationDrawer.findViewById(R.id.your_students_textview)).setText(TextUtils.getStandardOrHigherEducationString(R.string.your_students));

		// Each row is shown only when its feature name is found; rows not found keep the
		// visibility they had.
		makeNavigationDrawerLinkForFeature(feature, "Main.Library", R.id.library, "Open-Library");
		makeNavigationDrawerLinkForFeature(feature, "Main.YourStudents", R.id.your_students, "Open-Your-students");
		makeNavigationDrawerLinkForFeature(feature, "Main.AssessmentRecord", R.id.assessment_record, "Open-Assessment-record");

		//check if we have shown at least one of the features above the header
		if (leftNavigationDrawer.findViewById(R.id.library).getVisibility() == View.VISIBLE ||
				leftNavigationDrawer.findViewById(R.id.your_students).getVisibility() == View.VISIBLE ||
				leftNavigationDrawer.findViewById(R.id.assessment_record).getVisibility() == View.VISIBLE
				)
		{
			leftNavigationDrawer.findViewById(R.id.library_your_students_asessment_record_group).setVisibility(View.VISIBLE);
		}

		setupNavigationDrawerSiteLinks(feature);
	}

	private void setupNavigationDrawerSiteLinks(Feature feature)
	{
		// Site links are fetched only when the "Main.SiteLinks" feature exists; on an error with
		// no cached list nothing changes.
		Feature siteLinks = feature.findFeature("Main.SiteLinks");
		if (siteLinks != null)
		{
			RetrofitSingleton
					.getAuth()
					.create(UserService.class)
					.getSiteLinks()
					.subscribe(link -> gotSiteLinks(link.getEntityArray()), throwable -> {
						ArrayList<SiteLink> siteLinksFromCache = null;
						EntityListOfSiteLink cachedSiteLinkList = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfSiteLink.class, throwable);
						if (cachedSiteLinkList != null)
						{
							siteLinksFromCache = cachedSiteLinkList.getEntityArray();
						}

						if (siteLinksFromCache != null)
						{
							gotSiteLinks(siteLinksFromCache);
						}
					});
		}
	}

	private void gotSiteLinks(final ArrayList<SiteLink> siteLinks)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked on the UI thread so that a null list leaves the existing links
				// untouched.
				if (siteLinks == null)
				{
					return;
				}

				LinearLayout siteLinksGroup = leftNavigationDrawer.findViewById(R.id.site_links_group);
				LinearLayout siteLinksLayout = leftNavigationDrawer.findViewById(R.id.site_links_layout);

				// Cleared first so a repeated load replaces the rows instead of adding duplicates.
				siteLinksLayout.removeAllViews();

				for (SiteLink link : siteLinks)
				{
					// A link needs both a title and a URL; for example, links (title, "") and
					// (title, url) add one row, and the group becomes visible because of the
					// second.
					if (!TextUtils.isNullOrEmpty(link.getTitle()) && !TextUtils.isNullOrEmpty(link.getUrl()))
					{
						siteLinksGroup.setVisibility(View.VISIBLE);
						siteLinksLayout.setVisibility(View.VISIBLE);
						siteLinksLayout.addView(new SiteLinkLayout(getActivity(), link));
					}
				}
			}
		});
	}

	/**
	 * The drawer view of viewId is shown only when the feature exists, otherwise it keeps its
	 * layout visibility.
	 */
	private void makeNavigationDrawerLinkForFeature(final Feature feature, final String featureName, int
			viewId, final String analyticsString)
	{
		// The found feature is captured by the click listener, which opens its URL and name in the
		// web view and then sends the analytics string.
		final Feature foundFeature = feature.findFeature(featureName);
		if (foundFeature != null)
		{
			leftNavigationDrawer.findViewById(viewId).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ActivityWebView.openThis(getActivity(), foundFeature.getUrl(), foundFeature.getFeatureName(getActivity()), -1);

					BaseActivity.setAnalyticsScreenNameAndSend(analyticsString);
				}
			});
			leftNavigationDrawer.findViewById(viewId).setVisibility(View.VISIBLE);
		}
	}

	private void openDrawerLayout()
	{
		drawerLayout.openDrawer(Gravity.START);
		sendActionEventAnalytics("More-Settings-Slide-out");

		setTitle(getString(R.string.left_navigation_drawer_label));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Escape is consumed only to close an open drawer; every other key, or Escape with the
		// drawer closed, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_ESCAPE && drawerLayout.isDrawerOpen(Gravity.START))
		{
			drawerLayout.closeDrawer(Gravity.START);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Reverses onCreate's welcome setup: the overlay is set to GONE right after its fade starts
	 * and the main page is animated back to full opacity.
	 */
	public void hideWelcomeScreen(View view)
	{
		loadingScreen
				.animate()
				.alpha(0f)
				.setDuration(250);
		loadingScreen
				.setVisibility(View.GONE);
		findViewById(R.id.main_page)
				.animate()
				.alpha(1f);
	}
}
