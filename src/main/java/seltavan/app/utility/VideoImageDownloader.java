/*
 * Extends Universal Image Loader's downloader so that video sources yield a still frame instead of
 * raw bytes. When the caller marks the request as video, or the content resolver reports a video/
 * MIME type, a frame is pulled with MediaMetadataRetriever, shrunk, compressed to JPEG and
 * returned as an in-memory stream. All other URIs take the normal network download.
 * createVideoThumbnail is static and can also be used on its own.
 */
package seltavan.app.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import seltavan.app.common.ActivityDisplayMedia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class VideoImageDownloader extends BaseImageDownloader {


    /**
     * Edge length in pixels of the square MICRO_KIND thumbnail.
     */
    private static final int TARGET_SIZE_MICRO_THUMBNAIL = 96;

    public VideoImageDownloader(Context context) {
        super(context);

        Log.appDebug("ImageDownloader VideoImageDownloader()");
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {

        Log.appDebug("ImageDownloader getStreamFromContent() extra "+( ((extra != null) && (extra.equals(ActivityDisplayMedia.TypeOfMedia.VIDEO))) ? "isVideo": "isNotVideo") + " uri "+ imageUri);
        ContentResolver res = context.getContentResolver();
        Uri uri = Uri.parse( imageUri );
        String type = res.getType(uri);

        // Either signal is enough: an explicit VIDEO extra, or a resolver type such as video/mp4.
        if( ((extra != null) && (extra.equals(ActivityDisplayMedia.TypeOfMedia.VIDEO))) || (type != null && type.startsWith("video/")) ){
            return getVideoThumbnail(uri);
        } else {
            return super.getStreamFromNetwork(imageUri, extra);
        }
    }

    // Create a video thumbnail and serve it as a JPEG stream from memory
    private InputStream getVideoThumbnail(Uri uri) throws IOException {
        Log.appDebug("ImageDownloader getVideoThumbnail() "+ uri.toString() );
        // The JPEG is written into a buffer in memory, which holds a thumbnail of any size without
        // a reader, and a stream over its bytes is handed back.
        OutputStream output = null;
        Bitmap bitmap = null;
        try {
            try {
                // A null bitmap from a file with no readable frame makes compress throw, and the
                // outer catch turns that into an IOException.
                bitmap = createVideoThumbnail(uri.toString(), MediaStore.Video.Thumbnails.MINI_KIND);

                output = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);

                // The bytes are copied out before the finally block recycles the bitmap, so the
                // returned stream does not depend on the bitmap.
                return new ByteArrayInputStream(((ByteArrayOutputStream) output).toByteArray());
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including the null-bitmap case, reaches the caller as an IOException.
            throw new IOException("Image request failed with response code ");
        }
    }

    /**
     * Returns null when the source cannot be read or gives no frame. MINI_KIND scales the longest
     * side down to 512: 1920×1080 uses scale 512/1920 and becomes 512×288. MICRO_KIND center-crops
     * to 96×96 and recycles the full frame, and any other kind returns the frame unscaled.
     */
    public static Bitmap createVideoThumbnail(String filePath, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // The overload with a header map accepts network URLs as well as local paths; the map
            // passed here is empty.
            retriever.setDataSource(filePath, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (bitmap == null) return null;

        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            // Scale down the bitmap if it's too large.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    TARGET_SIZE_MICRO_THUMBNAIL,
                    TARGET_SIZE_MICRO_THUMBNAIL,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
