/*
 * Base class for the app's activities. It sets up shared libraries (MultiDex, Crashlytics,
 * Firebase Analytics, preferences, image loader, Retrofit) in both onCreate and onResume, with
 * most steps guarded by an is-initialized check. Its lifecycle callbacks drive Statistics course
 * sessions: onResume starts or stops one from the intent's course-visit extra, and onPause stops
 * it unless back was pressed or initializeBundleForActivity flagged a course launch. onStart
 * records the activity in a static LastActivity holder that hasInternet reads, and onStop marks it
 * closed. It also provides logout, which wipes user data and returns to the login flow, a
 * once-a-day update prompt, and static Firebase event helpers.
 */
package seltavan.app.common;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seltavan.R;
import com.model.ConfigurationSingleton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.SignalRSingleton;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.mustupdate.ActivityMustUpdate;
import seltavan.app.pushnotifications.NotificationController;
import seltavan.app.utility.ImageLoaderMemoryCache;
import seltavan.app.utility.PermissionsController;
import seltavan.app.utility.Statistics;
import seltavan.app.utility.Utility;
import seltavan.app.utility.VideoImageDownloader;

import org.joda.time.DateTime;

public class BaseActivity extends AppCompatActivity {

    public static boolean isWindowFocused = false;
    public static boolean isAppWentToBg = false;
    /**
     * Set in onCreate to the package name, a space and the versionName; stays null until an
     * onCreate succeeds.
     */
    public static String APP_NAME_AND_VERSION;
    private static final String KEY_CAN_SHOW_VERSION_DIALOG = "key_new_version_dialog_shown";
    /**
     * Holds the DateTime.toString() timestamp of the last time the update dialog was closed;
     * canShowVersionDialog reads it.
     */
    public static final String KEY_LAST_UPDATE_MODAL_SHOWN = "last_update_modal_shown";
    /**
     * Null until the first init; the analytics helpers called before then throw inside their try
     * blocks, so the event is dropped and a stack trace is printed.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    public static final String KEY_COURSE_ID =  "key_course_id";
    /**
     * Intent extra holding the visited course id; when it is absent or -1, onResume treats the
     * screen as outside any course.
     */
    public static final String KEY_COURSE_VISIT_COURSE_ID =  "key_course_visit_course_id";
    public static final String KEY_COURSE_FEATURES =  "key_course_features";
    public static final String KEY_COURSE_NAME =  "key_course_name";
    public static final String KEY_PERSON_COURSE =  "key_person_course";
    public static final String KEY_COURSE_BULLETINS_SCROLL_TO_TOP = "key_course_bulletins_scroll_to_top";



    /**
     * Set by initializeBundleForActivity so the outgoing activity's onPause keeps the course
     * session running; every onResume clears it.
     */
    protected static boolean courseActivityBeingStarted = false;



    public enum LogoutReason {SignOut, RefreshTokenInvalid, Other, CustomerDisabled }


    /**
     * Set in onBackPressed and read in onPause so that leaving by back does not stop the course
     * session; reset in onResume.
     */
    public boolean wasBackPressed = false;



    private ValueAnimator currentColorAnimation;
    /**
     * Replaced on every onStart and shared by all instances; null until the first activity starts.
     */
    private static volatile BaseActivity.LastActivity currentBaseActivity;
    /**
     * True between onStart and onStop.
     */
    private volatile boolean isRunning = false;

    /**
     * Calls refreshList, which does nothing here, so retry only works in subclasses that override
     * it.
     */
    View.OnClickListener onRetryRefreshListListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refreshList();
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On failure only the stack trace is printed, and APP_NAME_AND_VERSION keeps whatever
            // value it had before.
            APP_NAME_AND_VERSION = getPackageName() + " " + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // init also runs on every onResume; its guards make repeat calls cheap, except for
        // multidexInit and RetrofitSingleton.init, which run each time.
        init();
    }



    @Override
    protected void onResume() {
        super.onResume();
        init();
        // A general session starts only for a logged-in user with no session already open.
        if (Statistics.getInstance().getSession() == null && AccessTokensManager.getInstance().isUserLoggedIn()) {
            Statistics.getInstance().startSession();
        }

        // Guarantees a non-null intent with a non-null extras bundle, because the getInt calls
        // below dereference getExtras() directly.
        if (getIntent() == null) {
            setIntent(new Intent());
        }

        if (getIntent().getExtras() == null) {
            getIntent().putExtras(new Bundle());
        }

        // An absent extra reads as -1 and stops the course session. Otherwise a session is started
        // only when none exists, so an open course session is kept whatever its course id.
        if (getIntent().getExtras().getInt(KEY_COURSE_VISIT_COURSE_ID, -1) == -1) {
            Statistics.getInstance().stopCourseSession();
        } else {
            if(Statistics.getInstance().getCourseSession() == null){
                Statistics.getInstance().startCourseSession(getIntent().getExtras().getInt(KEY_COURSE_VISIT_COURSE_ID));
            }
        }

        wasBackPressed = false;
        courseActivityBeingStarted = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Example: pressing back on a course screen sets wasBackPressed, so the session survives
        // this pause. The activity underneath then stops it in its own onResume if its intent
        // carries no course id.
        if(wasBackPressed == false && courseActivityBeingStarted == false){
            Log.d("statistics", "BaseActivity onPause: if (!courseActivityBeingStarted)");
            Statistics.getInstance().stopCourseSession();
        }

    }
    @Override
    public void onBackPressed() {
        Log.d("statistics", "BaseActivity onBackPressed");
        // Set before the super call because the resulting onPause reads it.
        wasBackPressed = true;

        // Any exception from the default back handling is swallowed, and the activity is finished
        // directly instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }


    @Override
    protected void onStop() {
        // In Android's lifecycle, the next activity's onStart runs before this onStop and has
        // already replaced the holder. This check keeps a stopping activity from marking the newer
        // one as closed.
        if (currentBaseActivity.getLastBaseActivity() == this) {
            currentBaseActivity.setOpen(false);
        }

        isRunning = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
        currentBaseActivity = new BaseActivity.LastActivity(true, this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Called after super.attachBaseContext so MultiDex.install gets an activity whose base
        // context is already attached.
        multidexInit(this);

    }

    /**
     * Initializes configuration data
     */
    private void init() {
        Log.d("multidex", "init()");
        multidexInit(this);

        // Crash reporting is set up once per process; the builder sets reporting explicitly to
        // enabled.
        if (!Fabric.isInitialized()) {
            //crashlytics init
            Crashlytics crashlyticsKit = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build();
            Fabric.with(this, crashlyticsKit);
        }


        if(firebaseAnalytics == null){
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }


        // ConfigurationSingleton is touched right after preferences are initialised, so it is
        // created only once they exist.
        if (!PreferencesController.getInstance().isInitialized()) {
            PreferencesController.getInstance().init(this);
            ConfigurationSingleton.getInstance();
        }

        // The image loader is configured once per process, with a custom memory cache and a
        // downloader that also handles video sources.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new ImageLoaderMemoryCache())
                    .imageDownloader(new VideoImageDownloader(getActivity()))
                    .build();
            ImageLoader.getInstance().init(config);
        }

        RetrofitSingleton.getInstance().init(false);

    }

    /**
     * The field is volatile, so the synchronized modifier adds no extra visibility here.
     */
    public synchronized boolean isRunning() {
        return isRunning;
    }

    public static LastActivity getLastBaseActivity() {
        return currentBaseActivity;
    }

    protected void flagSystemBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns the height in pixels of the soft navigation bar as the gap between the real and
     * usable display heights. Example: real 1920 and usable 1794 give 126; the result is 0 when
     * there is no bar.
     */
    protected int getSoftButtonsBarSizePort() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * The snackbar is anchored to the window's content view, shown for the long duration, with the
     * action text in the orange brand color.
     */
    public void showActionSnackBar(String text, String actionTitle, View.OnClickListener onClickListener) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
                .setAction(actionTitle, onClickListener).setActionTextColor(ContextCompat.getColor(this, R.color.seltavanOrange600));
        snackbar.show();
    }

    public void changeSystemBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public void changeNavigationBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(color);
        }
    }

    public Activity getActivity() {
        return this;
    }


    //region Business logic
    public void logout(final LogoutReason reason, final String message) {
        // All steps run on the UI thread so that toasts and navigation work even when logout is
        // called from a background callback.
        runOnUiThread(() -> {
            // The selected site is read before clearUserData runs, so it can still be passed to
            // the login screen afterwards.
            Site site = ModelCache.getInstance().getModel("key_site_selected", Site.class);
            Statistics.getInstance().stopCourseSession();
            Statistics.getInstance().stopSession();
            Boolean userWasDisabled = false;

            // Only SignOut flushes queued statistics events; the three error reasons log an Error
            // event and show the invalid-login toast instead. Only CustomerDisabled sends the user
            // to organisation search rather than login.
            if(reason == LogoutReason.SignOut) {
                Statistics.getInstance().flushUserEventQueueToAPI();
                sendActionEventAnalytics("user_signed_out");
                Log.d("logout", "logout: Used pressed the signout button");
            }
            else if(reason == LogoutReason.RefreshTokenInvalid) {
                sendErrorEvent("user_logged_out_on_error", message);
                sendActionEventAnalytics("user_logged_out_token_invalid", message);
                Log.e("logout", "logout: User was logged out because the refresh token was invalid: " + message);
                Toast.makeText(this, getString(R.string.invalid_login), Toast.LENGTH_LONG).show();
            }
            else if(reason == LogoutReason.Other) {
                sendErrorEvent("user_logged_out_on_error", message);
                Log.e("logout", "logout: User was logged out because of an error: " + message);
                Toast.makeText(this, getString(R.string.invalid_login), Toast.LENGTH_LONG).show();
            }
            else if(reason == LogoutReason.CustomerDisabled){
                userWasDisabled = true;
                sendErrorEvent("user_logged_out_on_error", message);
                Log.e("logout", "logout: User was logged out because of an error: " + message);
                Toast.makeText(this, getString(R.string.invalid_login), Toast.LENGTH_LONG).show();
            }

            // The real-time connection is closed before the user data and tokens are wiped.
            SignalRSingleton.getInstance().disconnect();

            this.clearUserData();
            CookieManager.getInstance().removeAllCookie();



            NotificationController.getInstance().unregisterDeviceForNotifications(this);

            goBackToLoginFlow(site, userWasDisabled);
        });
    }

    /**
     * If {@code userWasDisabled} is false the user will be taken to the login screen.
     *
     * If the user had been disabled their previous login was invalid so a new Site needs to be selected and the organisation search screen is shown.
     *
     * {@link ActivityLogin}
     *
     * @param site
     * @param userWasDisabled navigate to {@link seltavan.app.login.ActivityOrganisationSearch}
     */
    private void goBackToLoginFlow(Site site, Boolean userWasDisabled){
        // The normal path opens login with the saved site in a new task. finishAffinity then
        // closes this activity and the ones below it in the task, so back cannot return to
        // signed-in screens.
        if(userWasDisabled == false){
            Intent intent = new Intent(getBaseContext(), ActivityLogin.class);
            intent.putExtra("key_site_selected", site);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getBaseContext(), ActivityOrganisationSearch.class);
            startActivity(intent);
        }

        ActivityCompat.finishAffinity(this);
    }

    public void clearUserData() {
        // Deletes the app's root folder on external storage, then turns off calendar sync and
        // clears preferences, web storage, in-memory tokens, person data, rating state and both
        // image caches.
        File.deleteRecursive(new File(Environment.getExternalStorageDirectory() + File.separator + Constants.SELTAVAN_ROOT_FOLDER_NAME));

        CalendarSyncManager.toggleSyncAccount(this, false);
        PreferencesController.getInstance().clearUserData();
        WebStorage.getInstance().deleteAllData();
        AccessTokensManager.getInstance(getActivity()).clearAccessTokensFromMemory();
        PersonManager.getInstance().clearPersonData();
        RateApp.clear();

        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    protected void goBackToMainUI() {
        startActivity(new Intent(getApplicationContext(), ActivityMainUI.class));
    }
    //endregion

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored, so getIntent keeps returning the previous one.
        if (intent != null) {
            setIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are forwarded; the permission names are not
        // passed on.
        PermissionsController.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Hook for subclasses; onRetryRefreshListListener calls it.
     */
    protected void refreshList() {

    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View focus) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput targets the view that holds focus.
        focus.requestFocus();
        imm.showSoftInput(focus, 0);

    }

    //region Google Analytics
    /**
     * Logs a screen change event with the trimmed screen name.
     *
     * @param screenName
     */
    public synchronized static void setAnalyticsScreenNameAndSend(String screenName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Screen_name", trimForAnalytics(screenName));
            firebaseAnalytics.logEvent("Screen_changed", bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs a generic event with the trimmed event name as parameter.
     *
     * @param eventName
     */
    public synchronized static void sendActionEventAnalytics(String eventName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("event_name", trimForAnalytics(eventName));
            firebaseAnalytics.logEvent("event", bundle);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The event name serves as both the Firebase event name and the parameter key; only details is
     * trimmed. Example: ("user_logged_out_token_invalid", msg) logs that event with one parameter
     * of the same name holding msg.
     */
    public synchronized static void sendActionEventAnalytics(String eventName, String details){
        try{
            Bundle bundle = new Bundle();
            bundle.putString(eventName, trimForAnalytics(details));
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Send the message as an Error event to Firebase Analytics.
     *
     * The parameter name and value are trimmed.
     *
     * @param errorMessage The error message to send.
     * @param stackTrace   The details for the error.
     */
    public synchronized static void sendErrorEvent(String errorMessage, String stackTrace) {
        try {
            Bundle bundle = new Bundle();
            // The error message becomes the parameter key and the details its value; both are cut
            // to 99 characters.
            bundle.putString(trimForAnalytics(errorMessage), trimForAnalytics(stackTrace));

            firebaseAnalytics.logEvent("Error", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the string to at most 99 characters.
     *
     * @param input The string to be trimmed.
     * @return The original or input or the trimmed version.
     */
    private static String trimForAnalytics(String input) {
        // A 150-character string becomes its first 99 characters. A null input throws here, and
        // the caller's catch block then drops the event.
        if (input.length() > 99) {
            return input.substring(0, 99);
        }

        return input;
    }
    //endregion

    //region ButterKnife

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Butter Knife binds only after the layout is set, because the annotated views must
        // already be in the hierarchy.
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
    }

    /**
     * Returns a boolean indicating whether any network is available
     *
     * @return
     */
    public static boolean hasInternet() {
        // Uses the last started activity as the Context even if it has since stopped, since the
        // open flag is not checked. Before any onStart, the method returns false.
        if(getLastBaseActivity()== null){
            return false;
        } else {
            return  Utility.isNetworkAvailable(getLastBaseActivity().getLastBaseActivity());
        }
    }

    /**
     * Holds the open state and a reference to the last started activity.
     */
    public class LastActivity {
        /**
         * isOpen is true from onStart until that same activity's onStop.
         */
        private boolean isOpen = false;
        private BaseActivity baseActivity;

        public LastActivity(boolean isOpen, BaseActivity baseActivity) {
            this.isOpen = isOpen;
            this.baseActivity = baseActivity;
        }

        public BaseActivity getLastBaseActivity() {
            return baseActivity;
        }


        public boolean isOpen() {
            return isOpen;
        }
        public void setOpen(boolean open) {
            this.isOpen = open;
        }
    }

    /**
     * Used from attachBaseContext and init. On failure, the exception is rethrown unless the
     * Robolectric class can be loaded, so only unit tests continue past a MultiDex error.
     */
    public static void multidexInit(Context context) {
        try {
            Log.d("multidex", "multidexInit()");
            MultiDex.install(context);
        } catch (Exception multiDexException) {
            Log.d("multidex", "multidexInit() catch (Exception multiDexException) " + multiDexException);
            multiDexException.printStackTrace();

            boolean robolectric = false;
            try {
                if (Class.forName("org.robolectric.Robolectric") != null) {
                    robolectric = true;
                }
            } catch (ClassNotFoundException e) {}
            if (!robolectric) {
                throw multiDexException;
            }
        }
    }


    protected void getVersionAndCheck() {
        // The request is started on the background thread. Its result is handled by the subscribe
        // callbacks, and the String returned by doInBackground is never used.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String currentVersion = Utility.getCurrentVersion(getApplicationContext());
                CommonService service = RetrofitSingleton.getAuth().create(CommonService.class);
                // RetrofitSingleton's call adapter delivers the answer on the main thread, so
                // checkVersion starts activities and shows its dialog there.
                service.isLatestVersion(ConfigurationSingleton.getInstance().getOauthApplicationKey(), currentVersion, "android")
                        .subscribe(s -> {
                            // Quote characters are removed from the body before it is compared
                            // with the VersionChecker values.
                            checkVersion(s.replace("\"", ""));
                        }, error -> {
                            seltavan.app.utility.Log.appError("Failed to get version code. Message: " + error.getMessage());
                        });
                return "";
            }
        }.execute();
    }

    private void checkVersion(String status) {
        // A forced update disables calendar sync and replaces the whole task with the must-update
        // screen. A new-version status shows a dialog if the throttle allows it, and any other
        // status does nothing.
        if (status.equals(VersionChecker.MUST_UPDATE.getValue())) {
            CalendarSyncManager.toggleSyncAccount(getApplicationContext(), false);

            Intent intent = new Intent(getApplicationContext(), ActivityMustUpdate.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (status.equals(VersionChecker.NEW_VERSION_AVAILABLE.getValue())) {
            if (canShowVersionDialog()) {
                showNewVersionAvailableDialog();
            }
        }
    }

    /**
     * Shows the dialog once it has been closed more than a day ago. Example: if it was closed
     * Monday at 10:00, it shows again only after Tuesday at 10:00.
     */
    private boolean canShowVersionDialog() {
        // When the dialog has never been shown, we want to show it
        if (!PreferencesController.getInstance().getUserPrefs().contains(KEY_LAST_UPDATE_MODAL_SHOWN)) {
            return true;
        }

        DateTime lastShownDialog = DateTime.parse(PreferencesController.getInstance().getUserPrefs().getString(KEY_LAST_UPDATE_MODAL_SHOWN, DateTime.now().minus(11).toString()));
        return lastShownDialog.plusDays(1).isBeforeNow();
    }

    private void hideUpdateModal() {
        // The timestamp is stored whenever the dialog closes, whether by later, update or cancel,
        // which starts the one-day quiet period.
        PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_LAST_UPDATE_MODAL_SHOWN, DateTime.now().toString()).apply();
    }

    private void showNewVersionAvailableDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.news_version_available_title));
        builder.setMessage(getString(R.string.news_version_available_description));
        builder.setNegativeButton(getString(R.string.later).toLowerCase(), (dialog, which) -> hideUpdateModal());
        builder.setOnCancelListener(dialog -> hideUpdateModal());
        builder.setPositiveButton(getString(R.string.update).toUpperCase(), (dialog, which) -> {
            openStorePage(this);

            hideUpdateModal();
        });
        builder.create().show();
    }

    /** Opens the app's page in the store. */
    public static void openStorePage(Activity activity) {
        final String appPackageName = activity.getPackageName();

        try {
            // Tries the store app's market URI first. If starting that throws, it falls back to
            // the web store page for the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Puts courseId under both course keys. A null courseId throws when it is unboxed, and -1
     * leaves the flag unset. Otherwise the flag tells the caller's onPause to keep the course
     * session.
     */
    public static Bundle initializeBundleForActivity(Integer courseId){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COURSE_ID, courseId);
        bundle.putInt(KEY_COURSE_VISIT_COURSE_ID, courseId);

        if (bundle.getInt(KEY_COURSE_VISIT_COURSE_ID, -1) != -1) {
            courseActivityBeingStarted = true;
        }
        return bundle;
    }

    /**
     * Copies the bundle's extras into a new explicit intent and starts it from the given context.
     */
    public static void startActivityWithBundle(Context context, Class<?> activity, Bundle bundle){
        Intent intent = new Intent(context, activity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }



    private void applicationWillEnterForeground() {
        // Shows the toast once per background trip, then clears the flag.
        if (isAppWentToBg) {
            isAppWentToBg = false;
            Toast.makeText(getApplicationContext(), "App is in foreground", Toast.LENGTH_SHORT).show();
        }
    }
}
