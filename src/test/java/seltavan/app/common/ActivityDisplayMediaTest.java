/*
 * Tests the media viewer. An image URL from the replacement server is fetched and shown, and an
 * intent with neither a file nor an attachment closes the viewer at once. A local audio file gets
 * a player that waits for the user and is released when the viewer is destroyed. For audio,
 * Robolectric's shadow player is given fixed media info and a create listener, so the test can
 * reach the player the viewer makes.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

import seltavan.app.ServerTestBase;

public class ActivityDisplayMediaTest extends ServerTestBase {

    @Test
    public void anImageUrlIsLoadedFromTheServerAndShown() {
        // A path the replacement server serves a file for, which the viewer loads over HTTP.
        String url = server.baseUrl() + "/files/avatar-1001.png";
        // The extras that a bulletin image gives the viewer.
        Bundle bundle = new Bundle();
        bundle.putString(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_URL, url);
        bundle.putSerializable(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE, ActivityDisplayMedia.TypeOfMedia.IMAGE);
        // The name is given the URL itself.
        bundle.putString(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_NAME, url);
        bundle.putBoolean(ActivityDisplayMedia.KEY_IS_DOWNLOAD_CROPPED_IMAGE, false);
        Intent intent = new Intent(context, ActivityDisplayMedia.class).putExtras(bundle);

        ActivityDisplayMedia media = Robolectric.buildActivity(ActivityDisplayMedia.class, intent).setup().get();
        ImageView image = media.findViewById(R.id.media_view_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Loading is asynchronous, so visibility is checked at once but the drawable only after
        // waiting.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void withoutAFileOrAnAttachmentTheViewerCloses() {
        Intent intent = new Intent(context, ActivityDisplayMedia.class).putExtra("unrelated", true);
        ActivityDisplayMedia media = Robolectric.buildActivity(ActivityDisplayMedia.class, intent).setup().get();
        // The viewer is already finishing when setup returns, so no wait is needed.
        assertTrue(media.isFinishing());
    }

    /** The player that the viewer makes for an audio file that it opens from its path. */
    private final MediaPlayer[] player = new MediaPlayer[1];

    private ActivityController<ActivityDisplayMedia> openAudioFile() throws IOException {
        java.io.File file = new java.io.File(context.getCacheDir(), "lesson.mp3");
        // An empty file is enough, because the shadow player takes its media info from the
        // provider below and not from the file's bytes.
        file.createNewFile();
        // Every source reports a duration of 60000 ms and no preparation delay, so preparation
        // completes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        Intent intent = new Intent(context, ActivityDisplayMedia.class).putExtra(ActivityDisplayMedia.KEY_FILE_PATH, file.getPath());
        ActivityController<ActivityDisplayMedia> controller = Robolectric.buildActivity(ActivityDisplayMedia.class, intent).setup();
        // Waits until the create listener has fired, which shows that the viewer has made its
        // player.
        waitFor(() -> player[0] != null);
        return controller;
    }

    @Test
    public void anAudioFileOpenedFromItsPathWaitsForTheUserToPlayIt() throws IOException {
        openAudioFile();
        assertFalse(player[0].isPlaying());
    }

    @Test
    public void thePlayerIsReleasedWhenTheViewerCloses() throws IOException {
        ActivityController<ActivityDisplayMedia> viewer = openAudioFile();
        viewer.pause().stop().destroy();
        // END is the state a MediaPlayer enters after release, so reaching it shows that the
        // viewer released its player on destroy.
        waitFor(() -> shadowOf(player[0]).getState() == ShadowMediaPlayer.State.END);
    }
}
