/*
 * Static helpers for sizing bitmaps and for building the display options passed to Universal Image
 * Loader. Two downsampling paths first read only the image bounds and then decode again with a
 * sample size, one from a file path and one from a content Uri. The Uri path opens the stream
 * twice because the bounds pass consumes it. The other helpers scale a bitmap that is already
 * decoded, either to a fixed message height or by center-cropping it into an exact size.
 */
package seltavan.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import seltavan.app.utility.Log;
import seltavan.app.utility.Utility;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private BitmapUtils() {

    }

    public static Bitmap scaleBitmapInstantMessageSize(Context context, Bitmap sourceBitmap) {

        // The target height is 160 dp, converted to pixels for the current screen.
        int optimalImageHeight = 160;
        final float srcHeight = sourceBitmap.getHeight();
        final float srcWidth = sourceBitmap.getWidth();
        final float ratio = srcWidth / srcHeight;
        final float dstHeight = Utility.convertDpToPixel(optimalImageHeight, context);

        // Bitmaps shorter than the target are returned as they are, never upscaled, while taller
        // ones keep their aspect ratio. Example: if 160 dp is 480 px, a 1000 by 2000 image has
        // ratio 0.5 and becomes 240 by 480.
        if (sourceBitmap.getHeight() < dstHeight) {
            return sourceBitmap;
        }
        final float dstWidth = ratio * dstHeight;

        // The false flag turns off filtering during scaling.
        return Bitmap.createScaledBitmap(sourceBitmap, (int) dstWidth, (int) dstHeight, false);

    }

    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Negative offsets push the overflow equally past both edges, and the canvas clips it.
        // Example: fitting 400 by 200 into 100 by 100 gives scales 0.25 and 0.5, so 0.5 wins. The
        // scaled size is 200 by 100, left is -50, and 50 px is trimmed from each side.
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // The result uses the source's pixel config.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }


    public static Bitmap getResizedBitmapFromFile(int requestWidth, int requestHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int sampleSize = 1;
        // Both requested sizes must be non-zero. Sampling applies when the image is at least as
        // large as the request in one dimension, and it uses the larger integer ratio. Example:
        // 4000 by 3000 requested as 1000 by 1000 gives max(4, 3) = 4.
        if (requestWidth <= outWidth || requestHeight <= outHeight) {
            sampleSize = Math.max(outWidth / requestWidth, outHeight / requestHeight);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static DisplayImageOptions getDefaultDisplayOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static DisplayImageOptions getDefaultMessageDisplayOptions() {

        // Keeps the old image in the view while the new one loads, and shows the avatar drawable
        // when loading fails or the Uri is empty.
        return new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(false).cacheOnDisk(true)
                .showImageOnFail(R.drawable.person_avatar)
                .showImageForEmptyUri(R.drawable.person_avatar)
                .build();

    }

    public static DisplayImageOptions getDefaultDisplayOptionsWithExif() {
        // Also applies the EXIF orientation when decoding.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }


    /**
     * Any exception is logged and gives a null result.
     */
    public static Bitmap getDownSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        Bitmap bmpDownSample = null;
        try {
            BitmapFactory.Options bounds = getBitmapDimensions(context, uri);
            int sampleSize = calculateSampleSize(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight);
            bmpDownSample = downSampleBitmap(context, uri, sampleSize);
        } catch (Exception e) {
            Log.appStackTrace(e);
        }
        return bmpDownSample;
    }


    private static BitmapFactory.Options getBitmapDimensions(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;

        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(inputStream, null, bounds);
        if (inputStream != null) {
            inputStream.close();
        }
        return bounds;
    }


    private static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Only images larger than the request in some dimension are reduced. This uses the smaller
        // of the two ratios, rounded, unlike getResizedBitmapFromFile, which uses the larger one.
        // Example: 4000 by 3000 requested as 1000 by 1000 gives ratios 3 for height and 4 for
        // width, so 3.
        if (height > reqHeight || width > reqWidth) {
            float imgRatio = (float) height / reqHeight;
            float imgWidthRatio = (float) width / reqWidth;
            if (imgRatio < imgWidthRatio) {
                inSampleSize = Math.round(imgRatio);
            } else {
                inSampleSize = Math.round(imgWidthRatio);
            }
        }
        return inSampleSize;
    }


    private static Bitmap downSampleBitmap(Context context, Uri uri, int sampleSize) throws IOException {
        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        resizeOptions.inJustDecodeBounds = false;
        resizeOptions.inSampleSize = sampleSize;

        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap resizedBitmap = BitmapFactory.decodeStream(inputStream, null, resizeOptions);
        if (inputStream != null) {
            inputStream.close();
        }

        return resizedBitmap;
    }

}
