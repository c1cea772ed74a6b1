/*
 * Tests creating a light bulletin from a course page, both with text and picture and when empty.
 * The picture path feeds a real PNG file back as the picker's result, which starts the picture
 * editor; the editor's own result is then handed back to the create screen. Saving must finish the
 * screen, store the bulletin with its course and image on the server, and show it on the course
 * page once that page resumes. An empty bulletin must stay on screen and leave the server's list
 * unchanged.
 */
package seltavan.app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import seltavan.app.courses.ActivityCourse;
import seltavan.app.courses.CourseTestSupport;
import seltavan.app.courses.ListItemCourseBulletin;

/**
 * Native graphics mode lets Bitmap.compress write real PNG bytes that the screens can decode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCreateEditLightBulletinTest extends CourseTestSupport {

    /**
     * Finds a server bulletin by its exact text, returning the live object or null when none
     * matches.
     */
    private JsonObject serverBulletinWithText(String text) {
        for (JsonElement e : server.data().getAsJsonArray("bulletins")) {
            if (e.getAsJsonObject().get("Text").getAsString().equals(text)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Picks a picture for the bulletin and passes it through the rotation screen. */
    private void addPicture(ActivityCreateEditLightBulletin create) throws Exception {
        File picked = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40 by 30 bitmap is written as a lossless PNG into the app's cache directory, which
            // stands as the picked file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create.findViewById(R.id.bulletin_add_image).performClick();
        // The add-image tap starts a picker for a result; the test answers it with the file's URI,
        // as a picker would.
        Intent chooser = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A returned picture goes through the picture editor first; its send button finishes that
        // editor with a result.
        Intent rotate = waitForStarted(ActivityEditPicture.class);
        ActivityEditPicture edit = Robolectric.buildActivity(ActivityEditPicture.class, rotate).setup().get();
        edit.findViewById(R.id.image_send).performClick();
        assertTrue(edit.isFinishing());
        // The editor's result code and intent are forwarded to the create screen, under the same
        // request intent that started the editor.
        shadowOf(create).receiveResult(rotate, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void aNewBulletinWithTextAndPictureReachesTheServerAndTheCoursePage() throws Exception {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        Intent intent = openFeature(course, "Course.Bulletins", ActivityCreateEditLightBulletin.class);
        ActivityCreateEditLightBulletin create = Robolectric.buildActivity(ActivityCreateEditLightBulletin.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.bulletin_edittext)).setText("Microscopes arrive on Tuesday.");
        addPicture(create);
        // Once the picture arrives, the card that previews it becomes visible.
        assertEquals(android.view.View.VISIBLE, create.findViewById(R.id.bulletin_image_cardview).getVisibility());
        shadowOf(create).clickMenuItem(R.id.action_save_bulletin);
        // Saving is asynchronous, so the test waits for the screen to finish rather than checking
        // right away.
        waitFor(create::isFinishing);

        JsonObject saved = serverBulletinWithText("Microscopes arrive on Tuesday.");
        assertEquals(101, saved.get("_CourseId").getAsInt());
        assertEquals(1, saved.getAsJsonArray("AttachedImages").size());

        // Pausing and resuming the course page makes it reload, so the new bulletin can appear
        // among its rows.
        courseController.pause().resume();
        RecyclerView view = course.findViewById(R.id.course_information_list_view);
        // Four bulletin rows are expected, the new one among them.
        waitFor(() -> countOf(view, ListItemCourseBulletin.class) == 4);
        assertTrue(texts(course).contains("Microscopes arrive on Tuesday."));
    }

    @Test
    public void anEmptyBulletinIsNotSent() {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        Intent intent = openFeature(course, "Course.Bulletins", ActivityCreateEditLightBulletin.class);
        ActivityCreateEditLightBulletin create = Robolectric.buildActivity(ActivityCreateEditLightBulletin.class, intent).setup().get();
        // The server's bulletin count is taken first, so the test can prove that an empty save
        // adds nothing.
        int before = server.data().getAsJsonArray("bulletins").size();
        shadowOf(create).clickMenuItem(R.id.action_save_bulletin);
        // With no text and no picture, saving keeps the screen open.
        assertTrue(!create.isFinishing());
        assertEquals(before, server.data().getAsJsonArray("bulletins").size());
    }
}
