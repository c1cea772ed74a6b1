package seltavan.app.mustupdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.seltavan.R;

import seltavan.app.common.BaseActivity;

/**
 * Shown when the server's version check answers that this version must be updated; the only way
 * on is the store page of the app.
 */
public class ActivityMustUpdate extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_must_update);

		// This button is the screen's only action.
		findViewById(R.id.must_update_button).setOnClickListener(view -> openStorePage());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Sent on every resume, so coming back from the store counts as another view.
		setAnalyticsScreenNameAndSend("Must-Update");
	}

	private void openStorePage()
	{
		final String appPackageName = getPackageName();

		try
		{
			// The store app is tried first; without one the store's web page is opened.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		}
		catch (Exception e)
		{
			// Any exception, chiefly no app to handle the market scheme, falls back to the store's
			// web page.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
}
