/*
 * Shows an image loaded from a file path passed in the launching intent, lets the user rotate it
 * in steps of 90 degrees, and returns the result as a new JPEG file. The rotate item replaces the
 * held bitmap with a rotated copy and shows it. The send button writes the current bitmap to a
 * randomly named file and finishes with RESULT_OK and extras naming that file. Navigating up acts
 * as back, so no result extras are set on that path.
 */
package seltavan.app.stream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seltavan.R;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.common.File;
import seltavan.app.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityEditPicture extends BaseActivity {
    @BindView(R.id.editImageView) ImageView imageView;
    @BindView(R.id.navigationView) BottomNavigationView bottomNavigation;
    @BindView(R.id.image_send) ImageView imageSend;
    /**
     * Public static and not final, so any code can read or change the request code that callers
     * use when starting this activity.
     */
    public static int requestCode = 1236;
    /**
     * Holds the current orientation; each rotation replaces it, and sendImage saves whatever it
     * holds at that moment.
     */
    private Bitmap bitmapImage;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        // The intent must carry extras with key_original_file_name holding a file path, because
        // getExtras() is dereferenced directly.
        Bitmap myBitmap = BitmapFactory.decodeFile(getIntent().getExtras().getString("key_original_file_name"));
        bitmapImage = myBitmap;
        imageView.setImageBitmap(myBitmap);
        // The listener is set on the rotate item's own view, so a tap rotates the image directly
        // and does not go through item selection on the navigation view.
        BottomNavigationItemView bottomNavigationItemView = (BottomNavigationItemView)bottomNavigation.findViewById(R.id.rotate_image);
        bottomNavigationItemView.setContentDescription(getResources().getString(R.string.uploaded_image_rotate));
        bottomNavigationItemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Rotations add up: one tap turns 400x300 into 300x400, and four taps restore the
                // original orientation, each time as a new bitmap.
                bitmapImage = rotate(bitmapImage, 90);
                imageView.setImageBitmap(bitmapImage);
            }
        });

        imageSend.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                sendImage(view);
            }
        });

        setupToolBar();
    }

    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.edit_picture_toolbar);
        // A layout without this toolbar simply gets no action bar setup.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up button shows a close icon and, through onSupportNavigateUp, behaves like back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
    }

    @Override public boolean onSupportNavigateUp() {
        // Going back without setResult gives the caller RESULT_CANCELED, so the image is
        // discarded.
        onBackPressed();
        return true;
    }

    private void sendImage(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityCreateEditLightBulletin.class);
        Bundle bundle = new Bundle();
        // The path joins the external storage path, a separator, the bulletin cache directory
        // constant, "cropped_image_", 16 random characters and ".jpg". A fresh random name keeps
        // earlier saved images from being overwritten.
        File croppedImageFile = new File(Environment.getExternalStorageDirectory().getPath()
            + File.separator + Constants.SELTAVAN_BULLETIN_PICTURE_CACHE_DIRECTORY + "cropped_image_" + Utility.getRandomString(16) + ".jpg");
        try {
            // mkdirs creates the cache directory when it is missing; its boolean result is not
            // checked.
            croppedImageFile.getParentFile().mkdirs();
            croppedImageFile.createNewFile();
//Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compresses into memory at JPEG quality 90 first, so the file is written in a single
            // call.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();
//write the bytes in file
            try (FileOutputStream fos = new FileOutputStream(croppedImageFile)) {
                fos.write(bitmapdata);
                fos.flush();
            }
            // The caller reads the file back through these two keys: a URI string and the bare
            // file name.
            bundle.putString("key_rotated_file_path", croppedImageFile.toUri().toString());
            bundle.putString("key_rotated_file_name", croppedImageFile.getFileName());
            intent.putExtras(bundle);
            // The intent is only a carrier for the extras. setResult does not launch its target
            // class, and finish hands the result back to the activity that started this one.
            this.setResult(RESULT_OK, intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.could_not_update_image), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rotates the whole bitmap about its origin with filtering on; createBitmap returns a new
     * bitmap sized to the rotated bounds.
     */
    private static Bitmap rotate(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
