/*
 * Tests where the starting activity sends the user, judged by the next activity it starts. A new
 * user goes to the organisation search, and a user who chose a site before goes to that site's
 * login page. If the server no longer lists the chosen site, the user goes back to the search. A
 * logged-in user goes to the main screen. Each test begins from the fresh singletons and server
 * state that the base class sets up.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

import seltavan.app.ServerTestBase;
import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.Site;

public class ActivityAppStartingPointTest extends ServerTestBase {

    @Test
    public void aNewUserIsLedToTheOrganisationSearch() {
        Robolectric.buildActivity(ActivityAppStartingPoint.class).setup();
        waitForStarted(ActivityOrganisationSearch.class);
    }

    @Test
    public void aSiteChosenEarlierOpensItsLoginPage() {
        pickOrganisation("north");
        Robolectric.buildActivity(ActivityAppStartingPoint.class).setup();
        Intent login = waitForStarted(ActivityLogin.class);
        // The site kept from the earlier pick must be the one passed on. 9001 is the customer id
        // the test expects for the "north" result.
        assertEquals(9001, ((Site) login.getSerializableExtra("key_site_selected")).getCustomerId());
    }

    @Test
    public void aSiteTheServerNoLongerKnowsIsForgottenAndTheSearchOpens() {
        pickOrganisation("north");
        synchronized (server.data()) {
            // JsonObject.add replaces the existing "sites" member, so the server now lists no site
            // at all.
            server.data().add("sites", new JsonArray());
        }
        Robolectric.buildActivity(ActivityAppStartingPoint.class).setup();
        waitForStarted(ActivityOrganisationSearch.class);
        // The starting point must also drop the kept site, not only open the search.
        assertNull(ModelCache.getInstance().getModel("key_site_selected", Site.class));
    }

    @Test
    public void aLoggedInUserGoesToTheMainScreenWithTheMessageTabRequestForwarded() {
        logIn("anna", "anna123");
        Intent start = new Intent(context, ActivityAppStartingPoint.class).putExtra("key_change_to_message_tab", true);
        Robolectric.buildActivity(ActivityAppStartingPoint.class, start).setup();
        assertTrue(waitForStarted(ActivityMainUI.class).getBooleanExtra("key_change_to_message_tab", false));
    }

    @Test
    public void afterARestartTheMainScreenHasTheMessagesTabOfTheProfileKeptAtLogin() throws Exception {
        submitLogin(pickOrganisation("north"), "anna", "anna123");
        waitForStarted(ActivityMainUI.class);
        // A new process: the person manager starts again from what was kept.
        java.lang.reflect.Field instance = seltavan.app.model.PersonManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Robolectric.buildActivity(ActivityAppStartingPoint.class).setup();
        ActivityMainUI main = Robolectric.buildActivity(ActivityMainUI.class, waitForStarted(ActivityMainUI.class)).setup().get();
        // Five tabs are expected, and this rests on the profile kept at login rather than on one
        // fetched anew.
        assertEquals(5, ((com.google.android.material.tabs.TabLayout) main.findViewById(com.seltavan.R.id.main_ui_tabs)).getTabCount());
    }
}
