package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import seltavan.app.ServerTestBase;

public class ActivityDisplayMediaTest extends ServerTestBase {

    @Test
    public void anImageUrlIsLoadedFromTheServerAndShown() {
        String url = server.baseUrl() + "/files/avatar-1001.png";
        // The extras that a bulletin image gives the viewer.
        Bundle bundle = new Bundle();
        bundle.putString(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_URL, url);
        bundle.putSerializable(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE, ActivityDisplayMedia.TypeOfMedia.IMAGE);
        bundle.putString(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_NAME, url);
        bundle.putBoolean(ActivityDisplayMedia.KEY_IS_DOWNLOAD_CROPPED_IMAGE, false);
        Intent intent = new Intent(context, ActivityDisplayMedia.class).putExtras(bundle);

        ActivityDisplayMedia media = Robolectric.buildActivity(ActivityDisplayMedia.class, intent).setup().get();
        ImageView image = media.findViewById(R.id.media_view_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void withoutAFileOrAnAttachmentTheViewerCloses() {
        Intent intent = new Intent(context, ActivityDisplayMedia.class).putExtra("unrelated", true);
        ActivityDisplayMedia media = Robolectric.buildActivity(ActivityDisplayMedia.class, intent).setup().get();
        assertTrue(media.isFinishing());
    }
}
