/*
 * Start-up screen that decides where the app opens. onCreate prepares the network singleton, reads
 * any cached selected site into selectedSite, then starts the AppReady task. That task first wipes
 * data left by the legacy app and then checks the stored login. A logged-in user is sent to the
 * main UI after a 200 ms delay on the main thread, carrying over the message-tab flag. Otherwise
 * startNotLoggedInPage checks the cached site with the server before it opens the login or
 * organisation-search screen.
 */
package seltavan.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.LoginService;
import seltavan.app.mustupdate.ActivityMustUpdate;
import seltavan.app.utility.Log;

import java.util.Map;

public class ActivityAppStartingPoint extends BaseActivity
{

	// Database name from the old app, used to clear old app data.
	public static final String LEGACY_DATABASE_NAME = "com.seltavan.core";

	/**
	 * Site cached under "key_site_selected", or null when none is cached; null sends a logged-out
	 * user to organisation search instead of login.
	 */
	private Site selectedSite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A launcher tap while the app already has a task would otherwise stack a second start
		// screen on top of it; finishing here leaves the existing task in front.
		if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN))
		{
			finish();
			return;
		}

		setTitle("");

		Log.appDev("Starting the app (ActivityAppStartingPoint.onCreate)");

		RetrofitSingleton.getInstance().init(true);

		// selectedSite is filled before launchProcessing so that the background task, which reads
		// it, sees the cached value.
		if(ModelCache.getInstance().getModel("key_site_selected", Site.class) != null)
		{
			selectedSite = ModelCache.getInstance().getModel("key_site_selected", Site.class);
		}

		launchProcessing();
	}

	/**
	 * Does work only while the legacy preferences file "null" still holds "accounts_ids"; once
	 * that file is cleared, later starts skip everything. Any exception is logged and swallowed so
	 * start-up carries on.
	 */
	private void clearLegacyAppData(Context context)
	{
		try
		{
			final SharedPreferences prefs = context.getSharedPreferences("null", Context.MODE_PRIVATE);
			if (prefs.getString("accounts_ids", null) != null)
			{
				if (context.getDatabasePath(LEGACY_DATABASE_NAME).exists())
				{
					context.deleteDatabase(LEGACY_DATABASE_NAME);
				}

				SharedPreferences.Editor edit = context.getSharedPreferences("review_app", Context.MODE_PRIVATE).edit();
				edit.clear();
				edit.apply();

				edit = prefs.edit();
				edit.clear();
				edit.apply();

				String sharedPreferencesPath = context.getFilesDir().getPath();
				// Drops the last path segment to reach the app data folder, e.g. "<data>/files"
				// becomes "<data>", whose shared_prefs folder holds the preference XML files.
				sharedPreferencesPath = sharedPreferencesPath.substring(0, sharedPreferencesPath.lastIndexOf("/"));

				// The XML files are deleted after clear() so the emptied preference files do not
				// stay on disk; the boolean result only decides whether a log line is written.
				File file = new File(sharedPreferencesPath + "/shared_prefs/review_app.xml");
				if (file.deleteIfExists())
				{
					Log.appDev("Deleted legacy app data: /shared_prefs/review_app.xml");
				}

				file = new File(sharedPreferencesPath + "/shared_prefs/null.xml");
				if (file.deleteIfExists())
				{
					Log.appDev("Deleted legacy app data: /shared_prefs/null.xml");
				}

				File.deleteRecursive(context.getCacheDir());
			}
		}
		catch (Exception ex)
		{
			Log.appStackTrace(ex);
		}
	}

	private void launchProcessing()
	{
		// The string argument is ignored by doInBackground.
		new AppReady().execute("");
	}

	/**
	 * Runs legacy cleanup and routing off the main thread; its String result is always empty and
	 * unused.
	 */
	private class AppReady extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... param)
		{
			// Disk cleanup runs here rather than in onCreate, which keeps the file deletion off
			// the main thread.
			clearLegacyAppData(getActivity());

			if (AccessTokensManager.getInstance(getApplicationContext()).isUserLoggedIn())
			{
				proceed();
			}
			else
			{
				Log.appDev("User not logged in, redirecting to welcome screen.");
				startNotLoggedInPage(selectedSite);
			}

			return "";
		}

		private void proceed()
		{
			// proceed is called on the AsyncTask worker thread, so navigation is posted to the
			// main looper; the 200 ms delay keeps the start screen up briefly before the main UI
			// opens.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Log.appDev("User logged in, redirecting to main UI");
					Intent intent = new Intent(getActivity(), ActivityMainUI.class);

					// Only the presence of the key in the launching intent is checked; the
					// forwarded flag is always written as true.
					if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_change_to_message_tab"))
					{
						intent.putExtra("key_change_to_message_tab", true);
					}

					startActivity(intent);
					// Finishing removes the start screen, so back from the main UI does not return
					// here.
					finish();
					handler.removeCallbacks(this);
				}
			}, 200);
		}
	}

	@SuppressWarnings("unused")
	private void debugPreferences()
	{
		for (Map.Entry<String, ?> entry : PreferencesController.getInstance().getUserPrefs().getAll().entrySet())
		{
			Log.appError("Preference: " + entry.getKey() + ": " + entry.getValue().toString());
		}
	}

	@SuppressWarnings("unused")
	private void startForceUpdatePage()
	{
		Intent i = new Intent(this.getApplicationContext(), ActivityMustUpdate.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		overridePendingTransition(0, 0);
		startActivity(i);
	}

	/**
	 * A cached site is checked with an unauthenticated getSite call on its customer id. On
	 * success, login opens with that site as an extra; on any error, user data is cleared and
	 * organisation search opens. With no cached site, organisation search opens at once.
	 * overridePendingTransition runs immediately, before the network reply arrives.
	 */
	private void startNotLoggedInPage(final Site site)
	{
		if(site != null)
		{
			RetrofitSingleton.getNonAuth()
					.create(LoginService.class)
					.getSite(site.getCustomerId())
					.subscribe((Site result) ->
					{
						Intent i = new Intent(getActivity(), ActivityLogin.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						i.putExtra("key_site_selected", site);
						startActivity(i);
					},
							(Throwable error) ->
							{
								clearUserData();
								Intent intent = new Intent(getActivity(), ActivityOrganisationSearch.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(intent);
							});

			Intent intent = new Intent(getActivity(), ActivityLogin.class);
			intent.putExtra("key_site_selected", site);
		}
		else
		{
			Intent intent = new Intent(getActivity(), ActivityOrganisationSearch.class);
			startActivity(intent);
		}

		overridePendingTransition(0, 0);
	}
}
