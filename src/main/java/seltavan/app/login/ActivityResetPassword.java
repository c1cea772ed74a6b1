/*
 * Shows the password reset web page in a WebView under a toolbar with a close action. onCreate
 * clears cookies, web storage, cache, form data and history before loading, so the page starts
 * with no earlier session. It then loads a URL that ConfigurationSingleton builds from a numeric
 * language code. ResetPasswordLanguageCodes derives that code from the device's default locale,
 * trying the full tag first, then the bare language, and falling back to English. Certificate
 * errors cancel the load and show a dialog.
 */
package seltavan.app.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import seltavan.app.common.BaseActivity;
import seltavan.app.utility.Utility;

import java.util.HashMap;
import java.util.Locale;

public class ActivityResetPassword extends BaseActivity
{
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Set the view of the activity
		setContentView(R.layout.activity_reset_password);

		Toolbar toolbar = findViewById(R.id.reset_password_toolbar);
		setSupportActionBar(toolbar);

		WebView webView = getActivity().findViewById(R.id.reset_password_web_view);
		WebSettings webSettings = webView.getSettings();

		// Clear destroy any previous stored data
		CookieManager.getInstance().removeAllCookie();
		// CookieManager and WebStorage are app-wide singletons, so this clears data held for every
		// WebView in the process, not just this one.
		WebStorage.getInstance().deleteAllData();

		// Allow DOM storage and javascript, don't save form data or passwords
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		// setSavePassword is only called below API 18 (JELLY_BEAN_MR2); from that level on,
		// WebView no longer saves passwords and the setting has no effect.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			webSettings.setSavePassword(false);
		}
		webSettings.setSaveFormData(false);

		// Clean caches for web view
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();

		// Chrome client required to alert
		webView.setWebChromeClient(new WebChromeClient());

		// Override SSL error behaviour
		webView.setWebViewClient(new WebViewClient()
		{
			// The base implementation cancels the request through the handler, so the page is
			// never shown over an invalid certificate; the dialog only explains this, and its
			// button just dismisses it.
			@Override
			public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error)
			{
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
		});

		// The language code is read from the locale when the activity is created, so a later
		// locale change applies only once the activity is recreated.
		webView.loadUrl(ConfigurationSingleton.getInstance().getUrlResetPasswordLink(ResetPasswordLanguageCodes.getLanguageCode()));
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.reset_password_action_bar_menu, menu);
		Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.cross_icon);
		// Target width handed to Utility.resizeBitmapImage together with the activity; the scaling
		// itself happens there.
		int width = 15;
		Bitmap resizedIcon = Utility.resizeBitmapImage(getActivity(), bitmapIcon, width);
		BitmapDrawable icon = new BitmapDrawable(getResources(), resizedIcon);
		// The resized cross icon goes on the first item of the inflated menu.
		menu.getItem(0).setIcon(icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_close:
				// The close action runs the superclass back handling and reports the item as
				// consumed; any other item goes to the superclass.
				super.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private static class ResetPasswordLanguageCodes
	{
		/**
		 * Keys are hyphenated tags such as "en-US" or bare language codes, and several keys share
		 * a value: "nb-NO" and "no" both give 0.
		 */
		private static final HashMap<String, Integer> LanguageCodes = new HashMap<>();

		static
		{
			LanguageCodes.put("nb-NO", 0);
			LanguageCodes.put("no", 0);
			LanguageCodes.put("en-GB", 1);
			LanguageCodes.put("en", 1);
			LanguageCodes.put("nn-NO", 2);
			LanguageCodes.put("sv", 3);
			LanguageCodes.put("nl", 4);
			LanguageCodes.put("de", 6);
			LanguageCodes.put("da", 9);
			LanguageCodes.put("es", 10);
			LanguageCodes.put("fr", 11);
			LanguageCodes.put("it", 12);
			LanguageCodes.put("en-US", 13);
			LanguageCodes.put("pt-BR", 14);
			LanguageCodes.put("pt", 14);
			LanguageCodes.put("co", 15);
			LanguageCodes.put("tr", 16);
			LanguageCodes.put("fi", 17);
			LanguageCodes.put("pl", 18);
			LanguageCodes.put("lt", 19);
		}

		public static int getLanguageCode()
		{
			try
			{
				String localeName;
				// From API 21, toLanguageTag gives tags like "en-US" that can match full keys.
				// Older devices use toString, which gives "en_US" with an underscore, so there
				// only the bare-language lookup below can match.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					localeName = Locale.getDefault().toLanguageTag();
				}
				else
				{
					localeName = Locale.getDefault().toString();
				}

				if (LanguageCodes.containsKey(localeName))
				{
					return LanguageCodes.get(localeName);
				}

				String lang = Locale.getDefault().getLanguage();
				// Example: "de-AT" misses the full lookup, getLanguage() gives "de", and 6 is
				// returned. If the language is missing too, get returns null, and unboxing it to
				// int throws NullPointerException, which the catch below handles.
				return LanguageCodes.get(lang);
			}
			catch (Exception ex)
			{
				// Any failure, including an unknown language, yields 1, the value stored for "en".
				return LanguageCodes.get("en");
			}
		}
	}
}
