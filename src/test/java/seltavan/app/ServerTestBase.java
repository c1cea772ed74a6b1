package seltavan.app;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubs.AndroidKeyStoreStandIn;
import stubs.ReplacementServer;

/**
 * The host's part for the tests: the keystore stand-in, a fresh replacement server, the app's own
 * server setting pointed at it, and the app's singletons made anew, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    private static final String[] SINGLETONS = {
            "com.model.ConfigurationSingleton", "seltavan.app.model.PreferencesController",
            "seltavan.app.model.PersonManager", "seltavan.app.model.AccessTokensManager",
            "seltavan.app.model.ModelCache", "seltavan.app.model.retrofit.CacheMapSingleton",
            "seltavan.app.model.retrofit.RetrofitSingleton", "seltavan.app.model.PersonalMessageDraftController"};

    protected ReplacementServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        AndroidKeyStoreStandIn.install();
        for (String name : SINGLETONS) {
            renew(Class.forName(name));
        }
        server = ReplacementServer.start(0, null);
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("seltavan_system_preferences", Context.MODE_PRIVATE).edit()
                .putString("key_base_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void renew(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                // A lazily made one is left null; an eager one is made anew without side effects.
                field.set(null, type == Class.forName("com.model.ConfigurationSingleton")
                        || type.getSimpleName().equals("PersonManager") ? null : constructor.newInstance());
            }
        }
    }

    /** Runs the main looper until the condition holds, while the app's background calls finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
