/*
 * Tests login against the test server: choosing an organisation, logging in with a password, a
 * refused password, and a federated login through the web login screen. The web login is completed
 * by hand: a helper reads the authorize page's 302 redirect over HTTP and hands that location to
 * the WebView's client as if the page had started loading it. Results are checked through the
 * saved access token, the server's JSON records of tokens and codes, the screens that start, and
 * the provider rows shown on the login page.
 */
package seltavan.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;

import com.model.ConfigurationSingleton;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import seltavan.app.ServerTestBase;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.PersonProfile;

public class ActivityLoginTest extends ServerTestBase {

    @Test
    public void pickingAnOrganisationPointsTheAppAtItsSiteAndOpensItsLoginPage() {
        // Picking the organisation must both put the site on the login intent and point the app's
        // base site URL at the test server.
        assertNotNull(pickOrganisation("north").getSerializableExtra("key_site_selected"));
        assertEquals(server.baseUrl(), ConfigurationSingleton.getInstance().getBaseSiteUrl());
    }

    @Test
    public void aUserOfTheServerLogsInAndReachesTheMainScreen() {
        ActivityMainUI main = logIn("anna", "anna123");
        assertNotNull(main);
        // A successful login leaves an access token in the token manager.
        assertNotNull(AccessTokensManager.getInstance().getAccessToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() {
        ActivityLogin login = submitLogin(pickOrganisation("north"), "anna", "wrong");
        TextView error = login.findViewById(R.id.login_error_text);
        // The error text stays hidden until the server's refusal arrives.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().length() > 0);
    }

    @Test
    public void aFederatedProviderLogsInWithTheCodeOfTheAuthorizePagesRedirect() throws Exception {
        WebView webView = openWebLogin();
        // Feeds the redirect target to the web view client, as if the WebView had started loading
        // it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirectOf(shadowOf(webView).getLastLoadedUrl()), null);

        ActivityMainUI main = Robolectric.buildActivity(ActivityMainUI.class, waitForStarted(ActivityMainUI.class)).setup().get();
        String token = AccessTokensManager.getInstance().getAccessToken();
        // The token the app saved is one the server issued, and it belongs to PersonId 1001.
        assertEquals(1001, server.data().getAsJsonObject("accessTokens").getAsJsonObject(token).get("PersonId").getAsLong());

        TabLayout tabs = main.findViewById(R.id.main_ui_tabs);
        assertEquals(5, tabs.getTabCount());
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(ActivityMainUI.BROADCAST_TO_ACTIVITY_MAIN_UI)
                .putExtra(ActivityMainUI.KEY_UPDATE_MESSAGE_NUMBER, 3));
        // Index 2 is the messages tab. A broadcast with the count 3 updates its label, which is
        // compared upper-cased so the label's casing does not matter.
        assertEquals("MESSAGES (3)", String.valueOf(tabs.getTabAt(2).getText()).toUpperCase());
    }

    @Test
    public void aRedirectWithAnotherStateIsRefusedAndTheAppStartsOver() throws Exception {
        WebView webView = openWebLogin();
        // Replaces the first state=digits value with 12345, so the redirect carries a state the
        // app did not send.
        String redirect = redirectOf(shadowOf(webView).getLastLoadedUrl()).replaceFirst("state=\\d+", "state=12345");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);

        waitForStarted(ActivityAppStartingPoint.class);
        assertNull(AccessTokensManager.getInstance().getAccessToken());
        // The refused redirect starts the app over with no token, and the server still lists
        // exactly one auth code.
        assertEquals(1, server.data().getAsJsonObject("authCodes").size());
    }

    @Test
    public void theLoginProvidersAreStillListedWhenTheRecreatedLoginPageCannotGetTheDetailsAgain() {
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class, pickOrganisation("north")).setup();
        waitFor(() -> rowWithText(login.get().findViewById(R.id.login_external_container), "Log in with Northfield ID") != null);
        // Empties the server's site list, so the recreated page's request for the site details
        // gets nothing back.
        synchronized (server.data()) {
            server.data().add("sites", new JsonArray());
        }
        // Recreating the activity runs its creation again against the emptied data, and the
        // provider row must still appear.
        login.recreate();
        waitFor(() -> rowWithText(login.get().findViewById(R.id.login_external_container), "Log in with Northfield ID") != null);
    }

    /** Picks the site, clicks its login provider on the login page, and opens the web login it starts. */
    private WebView openWebLogin() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, pickOrganisation("north")).setup().get();
        waitFor(() -> rowWithText(login.findViewById(R.id.login_external_container), "Log in with Northfield ID") != null);
        rowWithText(login.findViewById(R.id.login_external_container), "Log in with Northfield ID").performClick();
        Intent web = waitForStarted(ActivityWebLogin.class);
        ActivityWebLogin webLogin = Robolectric.buildActivity(ActivityWebLogin.class, web).setup().get();
        return webLogin.findViewById(R.id.login_web_view);
    }

    /** A WebView does not navigate here: the host asks the authorize page itself and gives its redirect. */
    private static String redirectOf(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }

    /** The row of a recycler view under the root that shows the text. */
    private static View rowWithText(View root, String text) {
        // Only the direct children of a recycler view count as rows, so only rows laid out as
        // views can be found. The first match in depth-first order wins.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (showsText(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = rowWithText(((ViewGroup) root).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares against the shown CharSequence, so styled text is compared
            // too.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aProfileCallerThatFailsKeepsNoLaterLoginWaiting() {
        logIn("anna", "anna123");
        boolean[] answered = {false};
        // The callback marks itself answered and then throws.
        PersonManager.getInstance().getNewPerson(new PersonManager.GetNewPersonInterface() {
            @Override
            public void GotNewPerson(PersonProfile personProfile) {
                answered[0] = true;
                throw new IllegalStateException("the caller's screen is gone");
            }
        });
        waitFor(() -> answered[0]);
        // A second login after the throwing callback must still reach the main screen.
        submitLogin(pickOrganisation("north"), "bjorn", "bjorn123");
        waitForStarted(ActivityMainUI.class);
    }
}
