/*
 * Exercises the network layer through the notification list screen: offline caching, server errors
 * and access-token refresh. Tests change the server's JSON while holding its monitor, then rebuild
 * the list activity and wait for either rows or the failure text. Going offline is simulated by
 * clearing the active network in the shadowed connectivity manager, after which the list is
 * expected to show the last answer that succeeded.
 */
package seltavan.app.model.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Map;

import seltavan.app.ServerTestBase;
import seltavan.app.common.ListItemListInformation;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.login.ActivityLogin;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.notificationui.ActivityNotificationListView;

public class RetrofitSingletonTest extends ServerTestBase {

    /** Makes every access token that the server gave out expire. */
    private void expireAccessTokens() {
        // Edits are made under the data object's monitor so they don't interleave with other code
        // that locks the same object.
        synchronized (server.data()) {
            for (Map.Entry<String, com.google.gson.JsonElement> token : server.data().getAsJsonObject("accessTokens").entrySet()) {
                // A timestamp long in the past, so every token counts as expired.
                token.getValue().getAsJsonObject().addProperty("ExpiresAt", "2000-01-01T00:00:00Z");
            }
        }
    }

    /** Opens the notification list as the user does; gives its rows once its answer, or its failure, is shown. */
    private int notificationRows() {
        ActivityNotificationListView list = Robolectric.buildActivity(ActivityNotificationListView.class).setup().get();
        ListViewWithPagination rows = list.findViewById(R.id.notification_list_view);
        String failed = list.getString(R.string.failed_to_retrieve_notifications);
        // Stops waiting either when real rows arrive or when the failure notice appears, so an
        // error gives 0 rather than a timeout.
        waitFor(() -> rows.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() > 0
                || Arrays.stream(rows.getBaseRecycleView().getAdapter().getItems()).anyMatch(item ->
                        item instanceof ListItemListInformation && failed.equals(((ListItemListInformation) item).getText())));
        return rows.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineTheListShowsTheLatestAnswerThatTheServerGaveOnline() {
        logIn("anna", "anna123");
        // Online the count follows the server, from 3 down to 2. Offline it repeats 2, the latest
        // online answer, not the first.
        assertEquals(3, notificationRows());
        synchronized (server.data()) {
            server.data().getAsJsonArray("notifications").remove(0);
        }
        assertEquals(2, notificationRows());
        goOffline();
        assertEquals(2, notificationRows());
    }

    @Test
    public void anErrorOfTheServerLeavesTheListKeptForOffline() {
        logIn("anna", "anna123");
        assertEquals(3, notificationRows());
        synchronized (server.data()) {
            // A notification without a date makes the server fail on the list.
            JsonObject undated = new JsonObject();
            undated.addProperty("NotificationId", 7099);
            undated.addProperty("_PersonId", 1001);
            server.data().getAsJsonArray("notifications").add(undated);
        }
        // The failing call shows 0 rows, but offline the list still gives the 3 rows from the last
        // success, so the failure did not overwrite the cached answer.
        assertEquals(0, notificationRows());
        goOffline();
        assertEquals(3, notificationRows());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheCallStillAnswers() {
        logIn("anna", "anna123");
        String expired = AccessTokensManager.getInstance().getAccessToken();
        String usedRefreshToken = AccessTokensManager.getInstance().getRefreshToken();
        expireAccessTokens();

        ActivityNotificationListView list = Robolectric.buildActivity(ActivityNotificationListView.class).setup().get();
        ListViewWithPagination rows = list.findViewById(R.id.notification_list_view);
        waitFor(() -> rows.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() == 3);

        String renewed = AccessTokensManager.getInstance().getAccessToken();
        // The call still yields 3 rows, and the token in use has changed to one the server issued
        // for person 1001 (anna).
        assertNotEquals(expired, renewed);
        JsonObject tokens = server.data().getAsJsonObject("accessTokens");
        assertEquals(1001, tokens.getAsJsonObject(renewed).get("PersonId").getAsLong());
        // The refresh token that was spent is removed from the server, so each refresh token works
        // once.
        assertFalse(server.data().getAsJsonObject("refreshTokens").has(usedRefreshToken));
    }

    @Test
    public void aRefreshTokenTheServerRefusesLogsTheUserOutToTheLoginPage() {
        logIn("anna", "anna123");
        expireAccessTokens();
        synchronized (server.data()) {
            // Emptying refreshTokens makes the server refuse anna's refresh token, so the expired
            // call cannot recover.
            server.data().add("refreshTokens", new JsonObject());
        }

        Robolectric.buildActivity(ActivityNotificationListView.class).setup();
        // A refused refresh ends the session: the login page starts and the user is no longer
        // logged in.
        waitForStarted(ActivityLogin.class);
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());
    }
}
