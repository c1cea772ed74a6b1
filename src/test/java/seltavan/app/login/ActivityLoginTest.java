package seltavan.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.model.ConfigurationSingleton;
import com.seltavan.R;

import org.junit.Test;

import seltavan.app.ServerTestBase;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;

public class ActivityLoginTest extends ServerTestBase {

    @Test
    public void pickingAnOrganisationPointsTheAppAtItsSiteAndOpensItsLoginPage() {
        assertNotNull(pickOrganisation("north").getSerializableExtra("key_site_selected"));
        assertEquals(server.baseUrl(), ConfigurationSingleton.getInstance().getBaseSiteUrl());
    }

    @Test
    public void aUserOfTheServerLogsInAndReachesTheMainScreen() {
        ActivityMainUI main = logIn("anna", "anna123");
        assertNotNull(main);
        assertNotNull(AccessTokensManager.getInstance().getAccessToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() {
        ActivityLogin login = submitLogin(pickOrganisation("north"), "anna", "wrong");
        TextView error = login.findViewById(R.id.login_error_text);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().length() > 0);
    }
}
