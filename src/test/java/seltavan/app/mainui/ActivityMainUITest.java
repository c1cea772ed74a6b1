/*
 * Robolectric tests that log a user in against the test server from ServerTestBase and then drive
 * the main screen: the tab bar, the drawer's profile fields and feature links, the welcome screen,
 * the rate dialog and sign-out. Each test gets its ActivityMainUI from logIn. It then checks
 * either the state of a view or the intent that a click started. It uses waitFor for anything that
 * is filled from the server's answer.
 */
package seltavan.app.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.ServerTestBase;
import seltavan.app.common.ActivityWebView;
import seltavan.app.login.ActivityLogin;
import seltavan.app.model.AccessTokensManager;

public class ActivityMainUITest extends ServerTestBase {

    /** The next view intent that the app started. */
    private static Intent viewOpened() {
        // The match is on the action alone, so whatever component handles it counts. The site-link
        // and rate tests read its data string as the address that was opened.
        return waitForStarted(next -> Intent.ACTION_VIEW.equals(next.getAction()));
    }

    @Test
    public void theMainScreenShowsFiveTabsAndTheDrawerShowsTheProfileFromTheServer() {
        ActivityMainUI main = logIn("anna", "anna123");
        TabLayout tabs = main.findViewById(R.id.main_ui_tabs);
        assertEquals(5, tabs.getTabCount());
        // Index 2 is the third tab. The label is upper-cased before the prefix check, so the check
        // holds whether the tab shows its text in capitals or not.
        assertTrue(String.valueOf(tabs.getTabAt(2).getText()).toUpperCase().startsWith("MESSAGES"));

        TextView name = main.findViewById(R.id.name_text_large);
        // The name and school come from the server's profile after login, so they are polled
        // rather than read once.
        waitFor(() -> "Anna Lind".contentEquals(name.getText()));
        waitFor(() -> "Northfield School".contentEquals(((TextView) main.findViewById(R.id.school_text)).getText()));
    }

    @Test
    public void theWelcomeScreenShowsAfterLoginUntilTapped() {
        ActivityMainUI main = logIn("anna", "anna123");
        View welcome = main.findViewById(R.id.loading_screen);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        main.hideWelcomeScreen(welcome);
        assertEquals(View.GONE, welcome.getVisibility());
    }

    @Test
    public void aFeatureLinkInTheDrawerOpensItsPageInTheWebView() {
        ActivityMainUI main = logIn("anna", "anna123");
        View library = main.findViewById(R.id.library);
        // The drawer link is not visible at first, so the test waits for it before clicking.
        waitFor(() -> library.getVisibility() == View.VISIBLE);
        library.performClick();
        Intent web = waitForStarted(ActivityWebView.class);
        // The web view receives the whole address in the key_url_web_view extra: the server's base
        // URL followed by the feature's page path.
        assertEquals(server.baseUrl() + "/Library/Library.aspx", web.getStringExtra("key_url_web_view"));
    }

    @Test
    public void aFeatureThePersonLacksStaysHiddenInTheDrawer() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        View library = main.findViewById(R.id.library);
        waitFor(() -> library.getVisibility() == View.VISIBLE);
        // Once the library link has appeared, the profile has been applied. GONE on these two
        // views therefore reflects what this second user may use, not a profile still loading.
        assertEquals(View.GONE, main.findViewById(R.id.your_students).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.site_links_group).getVisibility());
    }

    @Test
    public void aRelativeSiteLinkOpensTheSitesPageThroughSingleSignOn() {
        ActivityMainUI main = logIn("anna", "anna123");
        ViewGroup links = main.findViewById(R.id.site_links_layout);
        // Two site links are expected. The opened view intent shows the second one, a relative
        // link, resolved against the server's base URL.
        waitFor(() -> links.getChildCount() == 2);
        links.getChildAt(1).performClick();
        assertEquals(server.baseUrl() + "/Links/LunchMenu.aspx", viewOpened().getDataString());
    }

    @Test
    public void rateNowOpensTheStorePageAndTheDialogIsNotShownAgain() {
        ActivityMainUI main = logIn("anna", "anna123");
        // The earlier launches and the nine pause/resume cycles bring the activity to the point
        // where the launch on the next line shows the rate dialog.
        ActivityController<ActivityMainUI> shownAgain = Robolectric.buildActivity(ActivityMainUI.class, main.getIntent()).setup();
        for (int i = 0; i < 9; i++) {
            shownAgain.pause().resume();
        }
        Robolectric.buildActivity(ActivityMainUI.class, main.getIntent()).setup();
        androidx.appcompat.app.AlertDialog rate = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), viewOpened().getDataString());

        Robolectric.buildActivity(ActivityMainUI.class, main.getIntent()).setup();
        // After the store was opened, a further launch shows no new dialog, so the latest dialog
        // is still the same rate instance.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signingOutFromTheDrawerReturnsToTheLoginPage() {
        ActivityMainUI main = logIn("anna", "anna123");
        main.findViewById(R.id.sign_out).performClick();
        // Sign-out asks for confirmation in a platform AlertDialog, while the rate dialog is the
        // AppCompat one.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStarted(ActivityLogin.class);
        // Confirming clears the login state and finishes the main screen as well as starting the
        // login page.
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());
        assertTrue(main.isFinishing());
    }
}
