package seltavan.app.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltavan.R;

import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.model.services.UserService;
import seltavan.app.utility.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Lets the user pick a new profile picture, uploads it and tells ActivityMainUI to show it.
 */
public class ProfilePictureChanger {
    /**
     * onActivityResult matches on this code, so it must differ from the other request codes of the
     * calling activities.
     */
    private static final int REQUEST_CODE_PICK_PROFILE_PICTURE = 4021;
    private static final String PROFILE_PICTURE_PART_NAME = "profile_picture.jpg";
    private static final int JPEG_QUALITY = 90;

    private static ProfilePictureChanger ourInstance = new ProfilePictureChanger();

    /**
     * True from the moment the chooser opens until ActivityMainUI has shown the refreshed profile,
     * so that its onResume does not refresh the profile in between.
     */
    public boolean isGettingNewProfilePicture = false;

    public static synchronized ProfilePictureChanger getInstance() {
        if (ourInstance == null) {
            ourInstance = new ProfilePictureChanger();
        }
        return ourInstance;
    }

    private ProfilePictureChanger() {
    }

    /**
     * Opens a chooser of the apps that can pick an image; the result comes back through the
     * activity's onActivityResult.
     */
    public void openPictureDialogChooser(BaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // Set before the chooser starts, so that ActivityMainUI's onResume, which runs when the
        // chooser returns, already sees it.
        isGettingNewProfilePicture = true;
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.edit_profile_picture)), REQUEST_CODE_PICK_PROFILE_PICTURE);
    }

    /**
     * Ignores request codes that are not its own.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_PROFILE_PICTURE) {
            return;
        }

        // A cancelled or empty pick clears the flag here, since no broadcast follows to clear it.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            isGettingNewProfilePicture = false;
            return;
        }

        final Uri pictureUri = data.getData();
        // Scaled down to the app's largest image size and sent as a JPEG, the type the multipart
        // part declares.
        Bitmap bitmap = BitmapUtils.getDownSampledBitmap(activity, pictureUri, Constants.BITMAP_MAX_DIMENSION, Constants.BITMAP_MAX_DIMENSION);
        // A null bitmap means the picked Uri could not be decoded as an image.
        if (bitmap == null) {
            failedToUpdate(activity, "Could not read the picked profile picture.");
            return;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);

        RetrofitSingleton.getAuth()
                .create(UserService.class)
                .sendProfilePicture(CommonService.CommonUtility.prepareFilePartfromInputStream(PROFILE_PICTURE_PART_NAME, new ByteArrayInputStream(outputStream.toByteArray())))
                .subscribe(response -> {
                    Intent intent = new Intent(ActivityMainUI.BROADCAST_TO_ACTIVITY_MAIN_UI);
                    intent.putExtra(ActivityMainUI.KEY_UPDATE_PROFILE_PICTURE, true);
                    // The key "key_bitmap_uri" has to match what the receiver reads; the picked
                    // Uri goes as a string.
                    intent.putExtra("key_bitmap_uri", pictureUri.toString());
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }, throwable -> failedToUpdate(activity, "Failed to upload profile picture. Message: " + throwable.getMessage()));
    }

    private void failedToUpdate(final Activity activity, String message) {
        Log.appError(message);
        isGettingNewProfilePicture = false;
        // The toast is posted to the UI thread because this also runs from the upload's error
        // callback.
        activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.could_not_update_image), Toast.LENGTH_SHORT).show());
    }
}
