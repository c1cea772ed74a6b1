package seltavan.app.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.AccessTokenRefresh;
import seltavan.app.model.jsonclasses.NativeLoginUnauthorizedError;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.jsonclasses.SiteLoginDetails;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.AuthService;
import seltavan.app.model.services.LoginService;
import seltavan.app.utility.Log;
import seltavan.library.GsonService;

import retrofit2.HttpException;

/**
 * The login page of the selected site: native login with user name and password, the site's
 * federated login providers (FragmentLoginExternal) and the forgotten-password link.
 */
public class ActivityLogin extends BaseActivity implements FragmentLoginExternal.OnFragmentInteractionListener
{
	/**
	 * The site being logged in to; PersonManager keeps it as the selected site once the profile
	 * is set.
	 */
	public static Site site;

	private EditText usernameView;
	private EditText passwordView;
	private TextView errorText;
	private View progressBar;
	private View nativeLoginContainer;
	private View showNativeLoginButton;
	private View forgottenPasswordLink;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The site comes with the intent; without one (back from the web login) the one chosen
		// earlier is used.
		if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("key_site_selected") != null)
		{
			// An intent's site always replaces the static one, even if another site was kept from
			// before.
			site = (Site) getIntent().getExtras().getSerializable("key_site_selected");
		}
		else if (site == null)
		{
			site = ModelCache.getInstance().getModel("key_site_selected", Site.class);
		}

		// With no site from the intent, the static or the cache, the user goes back to
		// organisation search. The return comes before setContentView, so none of the views below
		// are looked up.
		if (site == null)
		{
			startActivity(new Intent(getActivity(), ActivityOrganisationSearch.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_login);
		setTitle(site.getTitle());

		usernameView = findViewById(R.id.login_username);
		passwordView = findViewById(R.id.login_password);
		errorText = findViewById(R.id.login_error_text);
		progressBar = findViewById(R.id.login_details_progress);
		nativeLoginContainer = findViewById(R.id.login_native_container);
		showNativeLoginButton = findViewById(R.id.login_show_native_button);
		forgottenPasswordLink = findViewById(R.id.login_forgotten_password);

		((TextView) findViewById(R.id.login_site_title)).setText(site.getTitle());

		findViewById(R.id.login_button).setOnClickListener(view -> nativeLogin());
		// The Done key submits like the login button and consumes the action; other actions return
		// false so default handling goes on.
		passwordView.setOnEditorActionListener((view, actionId, event) ->
		{
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				nativeLogin();
				return true;
			}
			return false;
		});
		showNativeLoginButton.setOnClickListener(view ->
		{
			nativeLoginContainer.setVisibility(View.VISIBLE);
			showNativeLoginButton.setVisibility(View.GONE);
		});
		forgottenPasswordLink.setOnClickListener(view -> startActivity(new Intent(getActivity(), ActivityResetPassword.class)));

		// Runs last because its callbacks use the views found above.
		loadLoginDetails();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setAnalyticsScreenNameAndSend("Login");
	}

	private void loadLoginDetails()
	{
		// Stays visible until the details arrive or fail; both paths hide it.
		progressBar.setVisibility(View.VISIBLE);
		RetrofitSingleton.getNonAuth()
				.create(LoginService.class)
				.getCustomerLoginDetails(site.getCustomerId())
				.subscribe(this::showLoginOptions, error ->
				{
					// Without the details the native login is still offered.
					Log.appError("Failed to get the login details of site " + site.getCustomerId() + ": " + error.getMessage());
					progressBar.setVisibility(View.GONE);
					nativeLoginContainer.setVisibility(View.VISIBLE);
				});
	}

	private void showLoginOptions(SiteLoginDetails siteLoginDetails)
	{
		progressBar.setVisibility(View.GONE);

		// Native login shows at once where it is the site's default; elsewhere it is one tap
		// away, below the site's providers.
		if (siteLoginDetails.isNativeLoginDefault())
		{
			nativeLoginContainer.setVisibility(View.VISIBLE);
			showNativeLoginButton.setVisibility(View.GONE);
		}
		else
		{
			nativeLoginContainer.setVisibility(View.GONE);
			showNativeLoginButton.setVisibility(View.VISIBLE);
		}

		// The site can hide the forgotten-password link.
		forgottenPasswordLink.setVisibility(siteLoginDetails.isDisableForgottenPasswordLink() ? View.GONE : View.VISIBLE);

		// The fragment is added only when there is at least one provider, and not while the
		// activity is finishing, since the answer may arrive after the user has left.
		if (siteLoginDetails.getFederatedLoginProviders() != null && siteLoginDetails.getFederatedLoginProviders().size() > 0 && !isFinishing())
		{
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.login_external_container, FragmentLoginExternal.newInstance(siteLoginDetails))
					.commit();
		}
	}

	private void nativeLogin()
	{
		hideSoftKeyboard();
		errorText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		// The user name is trimmed but the password is not, so spaces in a password count.
		String username = usernameView.getText().toString().trim();
		String password = passwordView.getText().toString();

		// Recorded before the request, with the base URL of the selected site.
		ConfigurationSingleton.getInstance().setLoginMethod("Native: " + ConfigurationSingleton.getInstance().getBaseSiteUrl());
		AuthService authService = RetrofitSingleton.getNonAuth().create(AuthService.class);
		// OAuth password grant, sent with the application key on the non-authenticated client.
		authService.getTokensWithUserPass(ConfigurationSingleton.getInstance().getOauthApplicationKey(), "password", username, password)
				.subscribe(this::loggedIn, this::showLoginRefused);
	}

	private void loggedIn(AccessTokenRefresh tokens)
	{
		sendActionEventAnalytics(Constants.EVENT_USER_LOGGED_IN_TO_SITE, ConfigurationSingleton.getInstance().getBaseSiteUrl());

		// enables writing the access token
		AccessTokensManager.getInstance().lastCommitted = 0;
		AccessTokensManager.getInstance().lastReceived = 1;

		// Written with lastReceived, which was set just above.
		AccessTokensManager.getInstance(getApplication()).setData(tokens.getAccessToken(), tokens.getRefreshToken(), AccessTokensManager.getInstance().lastReceived);
		// The authenticated clients are built now that there are tokens.
		RetrofitSingleton.getInstance().init(true);

		// The progress bar stays up until the profile is fetched; only a failure hides it here.
		launchMainActivity(getActivity(), () ->
		{
			progressBar.setVisibility(View.GONE);
			showError(getString(R.string.unable_to_login));
		});
	}

	private void showLoginRefused(Throwable error)
	{
		progressBar.setVisibility(View.GONE);
		sendErrorEvent(Constants.EVENT_FAILED_UNABLE_TO_LOGIN, "Native login: " + error.getMessage());

		// A refused login (400 or 401) carries an error code that names the reason.
		if (error instanceof HttpException && (((HttpException) error).code() == 401 || ((HttpException) error).code() == 400))
		{
			try
			{
				// A missing or unparsable body, or an unknown code, throws; it is logged and the
				// generic message below is shown.
				String body = ((HttpException) error).response().errorBody().string();
				NativeLoginUnauthorizedError loginError = GsonService.getGsonObject().fromJson(body, NativeLoginUnauthorizedError.class);
				showError(getString(loginError.getErrorMessageResourceId()));
				return;
			}
			catch (Exception e)
			{
				Log.appError("Could not read the login refusal: " + e.getMessage());
			}
		}

		// Any other failure, such as a network error or a server error, gets the generic message.
		showError(getString(R.string.unable_to_login));
	}

	private void showError(String message)
	{
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFragmentInteraction(Uri uri)
	{
		// Federated login providers are opened outside the app through ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Gets the person's profile, then opens the main screen after a login; the flag makes it show
	 * the welcome screen first. The login screens are cleared, so back does not return to them.
	 * Without the profile the login fails: onFailure tells the user.
	 */
	public static void launchMainActivity(Activity activity, Runnable onFailure)
	{
		PersonManager.getInstance().getNewPerson(new PersonManager.GetNewPersonInterface()
		{
			@Override
			public void GotNewPerson(PersonProfile personProfile)
			{
				Intent intent = new Intent(activity, ActivityMainUI.class);
				// Tells the main screen to show the welcome screen first.
				intent.putExtra("key_user_log_in", true);
				// CLEAR_TASK only takes effect together with NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				activity.finish();
			}

			@Override
			public void FailedToGetNewPerson(Throwable e)
			{
				Log.appError("Logged in, but failed to get the profile: " + e.getMessage());
				// Only the failure path calls back; on success the activity finishes instead.
				onFailure.run();
			}
		});
	}
}
