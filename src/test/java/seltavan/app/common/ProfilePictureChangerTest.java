/*
 * Tests changing the profile picture from the main screen's drawer. The test taps the picture,
 * finds the chooser the app starts for a result, and answers it as a user would. A picked image
 * must reach the replacement server and be served from the new URL stored for person 1001. A
 * cancelled pick must leave the stored URL unchanged, with the changer's busy flag clear.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import seltavan.app.ServerTestBase;
import seltavan.app.mainui.ActivityMainUI;

public class ProfilePictureChangerTest extends ServerTestBase {

    /**
     * Looks the person up in the server's data under its lock on each call, so later calls see
     * what the server has stored since. The test fails if person 1001 is missing.
     */
    private JsonObject anna() {
        synchronized (server.data()) {
            for (com.google.gson.JsonElement p : server.data().getAsJsonArray("persons")) {
                if (p.getAsJsonObject().get("PersonId").getAsLong() == 1001) {
                    return p.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no person 1001");
    }

    /** Taps the picture in the drawer and answers the app's picture chooser with the given result. */
    private void pickPicture(ActivityMainUI main, int resultCode, Intent result) {
        main.findViewById(R.id.profile_circle_large).performClick();
        Intent[] chooser = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Intents started for other reasons are passed over until the chooser appears.
            // receiveResult then answers that exact intent, so the activity's result handling sees
            // its own request.
            while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
                if (Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
                    chooser[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        shadowOf(main).receiveResult(chooser[0], resultCode, result);
    }

    @Test
    public void aPickedPictureIsUploadedAndBecomesTheProfilePicture() throws Exception {
        ActivityMainUI main = logIn("anna", "anna123");
        String before = anna().get("ProfileImageUrl").getAsString();
        File png = new File(context.getCacheDir(), "picked.png");
        // A real 8 by 8 PNG gives the upload an image it can decode. The checks never look at the
        // pixel colour.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        pickPicture(main, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload is asynchronous, and a change in the stored URL shows that the server took
        // the picture.
        waitFor(() -> !before.equals(anna().get("ProfileImageUrl").getAsString()));
        // The data keeps "{base}" in its URLs; the server fills it in when it answers.
        String url = anna().get("ProfileImageUrl").getAsString().replace("{base}", server.baseUrl());
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        // Fetching the new URL proves the server serves a non-empty file there, not only that the
        // URL changed.
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentLength() > 0);
        served.disconnect();
        // Waiting for the flag to clear lets the changer finish its work before the base class
        // stops the server.
        waitFor(() -> !ProfilePictureChanger.getInstance().isGettingNewProfilePicture);
    }

    @Test
    public void aCancelledPickSendsNothing() {
        ActivityMainUI main = logIn("anna", "anna123");
        String before = anna().get("ProfileImageUrl").getAsString();
        pickPicture(main, Activity.RESULT_CANCELED, null);
        // Read at once rather than after waiting, so the URL must be unchanged straight after the
        // cancelled result.
        assertEquals(before, anna().get("ProfileImageUrl").getAsString());
        assertTrue(!ProfilePictureChanger.getInstance().isGettingNewProfilePicture);
    }
}
