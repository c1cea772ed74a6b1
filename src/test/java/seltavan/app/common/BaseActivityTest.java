/*
 * Tests behaviour the main screen gets from BaseActivity: the server's answer to the version
 * check, and two logout reasons. Each version test sets the answer in the server's settings before
 * logging in. The tests then read the activities and dialogs the app starts as a result.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.ServerTestBase;
import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.mustupdate.ActivityMustUpdate;

public class BaseActivityTest extends ServerTestBase {

    private void answerVersionCheck(String answer) {
        synchronized (server.data()) {
            // Kept in the server's settings object. The tests set it before logIn so that it is in
            // place before any screen opens.
            server.data().getAsJsonObject("settings").addProperty("versionCheckAnswer", answer);
        }
    }

    @Test
    public void aMustUpdateAnswerOpensTheMustUpdateScreen() {
        answerVersionCheck("MustUpdate");
        logIn("anna", "anna123");
        Intent mustUpdate = waitForStarted(ActivityMustUpdate.class);
        ActivityMustUpdate screen = Robolectric.buildActivity(ActivityMustUpdate.class, mustUpdate).setup().get();
        assertNotNull(screen.findViewById(com.seltavan.R.id.must_update_button));
    }

    @Test
    public void aNewVersionAvailableOnlyOffersTheUpdateInADialog() {
        answerVersionCheck("NewVersionAvailable");
        ActivityMainUI main = logIn("anna", "anna123");
        // The offer appears as a dialog, and its message view is the platform's
        // android.R.id.message, as in an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(com.seltavan.R.string.news_version_available_description), message.getText().toString());
        // It is only an offer: the main screen stays open, and the loop below drains every started
        // intent to check that no must-update screen was started.
        assertFalse(main.isFinishing());
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(ActivityMustUpdate.class.getName()));
        }
    }

    @Test
    public void signingOutForgetsTheUserAndReturnsToTheSitesLoginPage() {
        ActivityMainUI main = logIn("anna", "anna123");
        main.logout(BaseActivity.LogoutReason.SignOut, null);
        Intent login = waitForStarted(ActivityLogin.class);
        // Signing out keeps the chosen site, so the login page gets the same customer id that the
        // earlier pick gave.
        assertEquals(9001, ((Site) login.getSerializableExtra("key_site_selected")).getCustomerId());
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDisabledCustomerIsSentBackToTheOrganisationSearch() {
        ActivityMainUI main = logIn("anna", "anna123");
        // The message text is passed as given. The test checks only where the app goes and that
        // the tokens are gone.
        main.logout(BaseActivity.LogoutReason.CustomerDisabled, "Customer does not exist or is disabled");
        waitForStarted(ActivityOrganisationSearch.class);
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());
    }
}
