/*
 * Runs the OAuth authorization-code login for a chosen federated provider, either inside a WebView
 * or by opening the login URL in an external browser. A random state string is created per
 * activity instance and sent in the login URL. When the WebView reaches the configured redirect
 * URI, or the activity resumes with a data URI, handleLoginResultPage extracts state and code,
 * rejects a mismatched state, and exchanges the code for tokens through AuthService. On success
 * the tokens go into AccessTokensManager, Retrofit is re-initialised and the main activity is
 * launched; every failure shows a dialog and restarts the app.
 */
package seltavan.app.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.AuthService;
import seltavan.app.utility.Log;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityWebLogin extends BaseActivity
{
	/**
	 * Random per-instance value placed in the login URL and compared with the state in the reply;
	 * a reply carrying any other state is refused.
	 */
	private String stateCode;
	/**
	 * Limits the 250-pixel scroll in onPageStarted to the first non-redirect page start of this
	 * instance.
	 */
	private boolean scrolledOnce = false;

	/**
	 * Intent extra keys read in onCreate and onPageStarted; a missing provider id reads as 0 and a
	 * missing browser flag reads as false.
	 */
	public static final String KEY_FEDERATED_PROVIDER_SELECTED = "key_federated_provider_selected";
	public static final String KEY_OPEN_IN_EXTERNAL_BROWSER = "key_open_in_external_browser";
	public static final String KEY_CURRENT_USER = "key_current_user_person_object";

	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// The absolute value of a SecureRandom long becomes a decimal string such as
		// "4823016759912", whose digits match the [\w.-]+ pattern used when parsing the reply.
		stateCode = Long.toString(Math.abs(new SecureRandom().nextLong()));
		// getExtras() must be non-null here, so whoever starts this activity has to supply extras;
		// FragmentLoginExternal supplies both the id and the flag.
		int federatedLoginProviderId = getIntent().getExtras().getInt(KEY_FEDERATED_PROVIDER_SELECTED);

		setContentView(R.layout.activity_web_login);
		flagSystemBarTranslucent();

		WebView webView = getActivity().findViewById(R.id.login_web_view);
		WebSettings webSettings = webView.getSettings();

		// Clear destroy any previous stored data
		CookieManager.getInstance().removeAllCookie();
		WebStorage.getInstance().deleteAllData();

		// Allow DOM storage and javascript, don't save form data
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);

		// Clean caches for web view
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();

		// Override SSL error behaviour
		webView.setWebViewClient(new WebViewClient()
		{
			// Called at the start of every page load, redirects included. With the
			// external-browser flag set, each start also opens a login URL built from the state
			// alone, without the provider id.
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if (getIntent().getExtras().getBoolean(KEY_OPEN_IN_EXTERNAL_BROWSER, false))
				{
					String siteUrl = ConfigurationSingleton.getInstance().getUrlLogin(stateCode);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				// A load aimed at the redirect URI is stopped before the WebView fetches it, and
				// the URL itself, which carries state and code, is parsed.
				if (url.startsWith(ConfigurationSingleton.getInstance().getOauthRedirectUri()))
				{
					view.stopLoading();
					handleLoginResultPage(url);
				}
				else
				{
					// Scroll the page down 250 pixels, only once
					if (!scrolledOnce)
					{
						view.scrollBy(0, 250);
						scrolledOnce = true;
					}
					super.onPageStarted(view, url, favicon);
				}
			}

			// Custom Http Authentication Dialog
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
			{
				BaseActivity.sendActionEventAnalytics("External-Login-WebView-onReceivedHttpAuthRequest");
				HttpAuthenticationDialog authenticationDialog = new HttpAuthenticationDialog(getActivity(), host, realm);
				// The dialog's OK callback passes the entered username and password to the
				// handler; the host and realm it hands back are ignored.
				authenticationDialog.setOkListener((host1, realm1, username, password) -> handler.proceed(username, password));
				authenticationDialog.show();
			}

			@Override
			public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error)
			{
				BaseActivity.sendActionEventAnalytics("External-Login-WebView-onReceivedSslError");
				// Cancel the load and tell the user why
				super.onReceivedSslError(webView, handler, error);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.notification_error_ssl_cert_invalid);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int which)
					{
						dialog.dismiss();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

			public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse error)
			{
				// A 403 on any resource whose URL contains "orebro" switches the login to the
				// external browser, using a URL built from the state alone. The WebView's own
				// error handling still runs afterwards.
				if (error.getStatusCode() == 403 && request.getUrl().toString().contains("orebro"))
				{
					BaseActivity.sendActionEventAnalytics("External-Login-WebView-onReceivedHttpError");
					String siteUrl = ConfigurationSingleton.getInstance().getUrlLogin(stateCode);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				super.onReceivedHttpError(webView, request, error);
			}

			// Only records an analytics event; the base implementation then decides how to answer
			// the certificate request.
			public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
			{
				BaseActivity.sendActionEventAnalytics("External-Login-WebView-onReceivedClientCertRequest");
				super.onReceivedClientCertRequest(view, request);
			}
		});

		// Check if the login should be opened in an external browser instead
		if (getIntent().getExtras().getBoolean(KEY_OPEN_IN_EXTERNAL_BROWSER, false))
		{
			// Both branches build the same URL from the state code and the provider id as a
			// decimal string; provider 7, for example, gives "7".
			String siteUrl = ConfigurationSingleton.getInstance().getUrlLogin(stateCode, Integer.toString(federatedLoginProviderId));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
			webView.loadUrl(ConfigurationSingleton.getInstance().getUrlLogin(stateCode, Integer.toString(federatedLoginProviderId)));
		}
	}

	/**
	 * After the superclass back handling, ActivityLogin is started explicitly. This activity is
	 * launched in a cleared task, so no earlier screen lies beneath it.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent = new Intent(this, ActivityLogin.class);
		startActivity(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics
		setAnalyticsScreenNameAndSend("Web-Login");

		// Handle the login result when the intent carries data
		Uri intentData = getIntent().getData();
		// onResume runs on every return to the activity, so a present data URI is handled each
		// time. Without one, an error is logged, including on the first resume after onCreate.
		if (intentData != null)
		{
			sendActionEventAnalytics("External-Login-WebView-To-Browser");
			handleLoginResultPage(intentData.toString());
		}
		else
		{
			Log.appError("ActivityWebLogin onResume error: Intent: " + getIntent().toString());
		}
	}

	/**
	 * Parses the returned data from an OAuth session and exchanges the received key
	 * for Tokens, proceeding to the Menu page on success
	 *
	 * @param returnDataURL The uri with we want to handle
	 */
	private void handleLoginResultPage(String returnDataURL)
	{
		Log.appDev("handleLoginResultPage was called");

		// The progress bar replaces the WebView for the rest of the exchange and neither is
		// switched back; every branch below ends in launchMainActivity or restartApp.
		getActivity().findViewById(R.id.login_progress_bar).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.login_web_view).setVisibility(View.GONE);

		//We need to extract from this data the 'state' and 'code'
		Pattern p = Pattern.compile("state=([\\w.-]+)&code=([\\w.-]+)");
		// Example: ".../cb?state=4823016759912&code=ab.c-1" yields state "4823016759912" and code
		// "ab.c-1". State must come directly before code, joined by &, so parameters in the other
		// order or with others between them fall to the else branch.
		Matcher m = p.matcher(returnDataURL);

		if (m.find())
		{
			String state = m.group(1);
			String code = m.group(2);

			// This should never happen
			if (!state.equals(stateCode))
			{
				// A mismatched state means the reply does not belong to this instance's request,
				// so the code is never exchanged and the app restarts.
				sendErrorEvent("Failed_To_Login", "Invalid state response, secure state code was different from what we sent. Aborting login process. Site url: " + returnDataURL);
				showSimpleDialog(getString(R.string.unable_to_login));

				Log.appError("Couldn't handle the login page. We got the wrong status code back.");
				restartApp();
				return;
			}

			//we pass the code to the exchange-tokens service
			Log.appDev("Exchanging tokens for access token");

			// Uses the non-authenticated client, because no access token exists yet; the
			// application key and the fixed grant type "authorization_code" are sent with the
			// code.
			AuthService authService = RetrofitSingleton.getNonAuth().create(AuthService.class);
			authService.getTokensWithExternalAuthCode(ConfigurationSingleton.getInstance().getOauthApplicationKey(), "authorization_code", code)
					.subscribe(tokens ->
					{
						BaseActivity.sendActionEventAnalytics("user_logged_in_to_site", ConfigurationSingleton.getInstance().getBaseSiteUrl());

						// enables writing the access token
						AccessTokensManager.getInstance().lastCommitted = 0;
						AccessTokensManager.getInstance().lastReceived = 1;

						// Store the tokens in the token manager
						AccessTokensManager.getInstance(getApplication()).setData(tokens.getAccessToken(), tokens.getRefreshToken(), AccessTokensManager.getInstance().lastReceived);
						// next step is to trigger the RetrofitSingleton to get updated with the new tokens
						RetrofitSingleton.getInstance().init(true);
						// Reached only after the tokens are stored and Retrofit is re-initialised;
						// the lambda is the failure callback, which shows the dialog and restarts.
						ActivityLogin.launchMainActivity(this, () ->
						{
							showSimpleDialog(getString(R.string.unable_to_login));
							restartApp();
						});

					}, e ->
					{
						// Any error from the exchange, whether network or server, ends the same
						// way: a log entry, the dialog and a restart.
						Log.appError("Failed to exchange the code for tokens: " + e.getMessage());
						showSimpleDialog(getString(R.string.unable_to_login));
						restartApp();
					});
		}
		else
		{
			showSimpleDialog(getString(R.string.unable_to_login));

			Log.appError("Couldn't handle the login page. Unable to extract the embedded data.");

			restartApp();
		}
	}

	private void showSimpleDialog(String message)
	{

		// Skipped while the activity is finishing or destroyed, since a dialog cannot attach to a
		// window that is gone. Token callbacks arrive asynchronously and can come after that
		// point.
		if (!getActivity().isFinishing() && !getActivity().isDestroyed())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> { });

			builder.show();
		}
	}

	private void restartApp()
	{
		Intent startIntent = new Intent(getApplicationContext(), ActivityAppStartingPoint.class);
		// CLEAR_TASK together with NEW_TASK removes every activity in the task, this one included,
		// so ActivityAppStartingPoint becomes the only one left; a dialog just shown here goes
		// with it.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(startIntent);
	}
}
