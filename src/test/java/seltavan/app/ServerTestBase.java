package seltavan.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.seltavan.R;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import stubs.AndroidKeyStoreStandIn;
import stubs.ReplacementServer;

/**
 * The host's part for the tests: the keystore stand-in, a fresh replacement server, the app's own
 * server setting pointed at it, and the app's singletons made anew, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Each class named here has every static field of its own type reset before each test; a name
     * that does not resolve fails the setup.
     */
    private static final String[] SINGLETONS = {
            "com.model.ConfigurationSingleton", "seltavan.app.model.PreferencesController",
            "seltavan.app.model.PersonManager", "seltavan.app.model.AccessTokensManager",
            "seltavan.app.model.ModelCache", "seltavan.app.model.retrofit.CacheMapSingleton",
            "seltavan.app.model.retrofit.RetrofitSingleton", "seltavan.app.model.PersonalMessageDraftController"};

    protected ReplacementServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // As on a device, so that Retrofit hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        // Installed before any singleton is made anew.
        AndroidKeyStoreStandIn.install();
        for (String name : SINGLETONS) {
            renew(Class.forName(name));
        }
        // Port 0 lets the system pick a free port; baseUrl() carries the chosen one.
        server = ReplacementServer.start(0, null);
        context = RuntimeEnvironment.getApplication();
        // The host keeps accounts between tests; a new device has no sync account.
        AccountManager accounts = AccountManager.get(context);
        for (Account account : accounts.getAccountsByType(CalendarSyncManager.ACCOUNT_TYPE)) {
            accounts.removeAccountExplicitly(account);
        }
        // commit() writes before returning, so the app reads the new base URL from its first use.
        context.getSharedPreferences("seltavan_system_preferences", Context.MODE_PRIVATE).edit()
                .putString("key_base_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        // Lets the app's last answers reach the main thread while this test's app still runs.
        long end = System.currentTimeMillis() + 300;
        // Keeps idling the looper for 300 ms of real time rather than a fixed number of rounds.
        waitFor(() -> System.currentTimeMillis() > end);
        server.stop();
    }

    /**
     * Only static fields whose declared type is exactly the class itself are touched. A class
     * without a no-argument constructor throws here, even when its field is set to null.
     */
    private static void renew(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                // A lazily made one is left null; an eager one is made anew without side effects.
                field.set(null, type == Class.forName("com.model.ConfigurationSingleton")
                        || type.getSimpleName().equals("PersonManager") || type.getSimpleName().equals("AccessTokensManager")
                        ? null : constructor.newInstance());
            }
        }
    }

    /** Runs the main looper until the condition holds, while the app's background calls finish. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 s of real time. Each round advances the main looper by 50 ms of its
        // own clock, then sleeps 20 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the last round posted after the condition turned true.
        ShadowLooper.idleMainLooper();
    }

    /** Gives the next activity that the app started of the given type, skipping others. */
    protected static Intent waitForStarted(Class<? extends Activity> type) {
        // An implicit intent has no component and is passed over.
        return waitForStarted(next -> next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()));
    }

    /** Waits for the next started intent that is wanted, passing over the others. */
    protected static Intent waitForStarted(Predicate<Intent> wanted) {
        // A one-element array because the lambda cannot assign a local.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // getNextStartedActivity() removes each intent from the queue, so intents passed over
            // here are gone for later waits.
            while ((next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (wanted.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Searches the organisations for the text and picks the first: gives the login page's intent. */
    protected Intent pickOrganisation(String searchText) {
        ActivityOrganisationSearch search = Robolectric.buildActivity(ActivityOrganisationSearch.class).setup().get();
        ((EditText) search.findViewById(R.id.organisation_search_text)).setText(searchText);
        ListView list = search.findViewById(R.id.organisation_search_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Picks the first result; the null view and zero id are all the click needs here.
        list.performItemClick(null, 0, 0);
        return waitForStarted(ActivityLogin.class);
    }

    /** Logs in on the login page through the native form: gives the activity it opened next. */
    protected ActivityLogin submitLogin(Intent loginIntent, String userName, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, loginIntent).setup().get();
        View form = login.findViewById(R.id.login_native_container);
        // Typing waits until the native form is shown.
        waitFor(() -> form.getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.login_username)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Logs the user in as a new user would, and opens the main screen. */
    protected ActivityMainUI logIn(String userName, String password) {
        submitLogin(pickOrganisation("north"), userName, password);
        Intent main = waitForStarted(ActivityMainUI.class);
        return Robolectric.buildActivity(ActivityMainUI.class, main).setup().get();
    }
}
