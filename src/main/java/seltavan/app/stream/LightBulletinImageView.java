/*
 * Shows one bulletin image in a card and opens it full screen when tapped. A cropped result is
 * shown straight from its URI. Any other image is loaded by Glide behind a spinner, and a failed
 * load falls back to a placeholder naming the file. setFilename and setCroppedImageResult should
 * be called before setLightBulletinImage: the cropped flag is read when the image is set, and both
 * values are read again later, in the Glide failure callback and on click.
 */
package seltavan.app.stream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.seltavan.R;

import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.LightBulletinImage;
import seltavan.app.utility.Log;

public class LightBulletinImageView extends CardView {
    /**
     * All eight views are bound by ButterKnife in init from the inflated layout.
     */
    @BindView(R.id.light_bulletin_image_container)
    View imageContainer;

    @BindView(R.id.light_bulletin_image_layout)
    LinearLayout lightBulletinImageLayout;

    @BindView(R.id.light_bulletin_image)
    ImageView imageView;

    @BindView(R.id.light_bulletin_image_spinner)
    ProgressBar loadingSpinnerView;

    @BindView(R.id.light_bulletin_image_placeholder_container)
    View imagePlaceholderContainerView;

    @BindView(R.id.light_bulletin_image_placeholder_title)
    TextView imagePlaceholderTitleView;

    @BindView(R.id.light_bulletin_image_placeholder_subtext)
    TextView imagePlaceholderSubtextView;

    @BindView(R.id.light_bulletin_image_placeholder_icon)
    ImageView imagePlaceholderIcon;

    /**
     * The last image passed to setLightBulletinImage; null after a null call.
     */
    private LightBulletinImage lightBulletinImage;

    public LightBulletinImage getLightBulletinImage() {
        return lightBulletinImage;
    }

    /**
     * Starts empty, so the placeholder shows the preview URL until a filename is set.
     */
    private String filename = "";

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public LightBulletinImageView(Context context) {
        super(context);
        init();
    }

    public LightBulletinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LightBulletinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.light_bulletin_image_view, this);

        ButterKnife.bind(this);
    }

    /**
     * Read once when an image is set, to choose the direct URI path, and again on each click for
     * the media viewer extra.
     */
    private boolean isCroppedImageResult;

    public boolean isCroppedImageResult() {
        return isCroppedImageResult;
    }

    public void setCroppedImageResult(boolean croppedImageResult) {
        isCroppedImageResult = croppedImageResult;
    }

    public void setLightBulletinImage(final LightBulletinImage lightBulletinImage) {
        this.lightBulletinImage = lightBulletinImage;

        // A null image hides the image view and drops the listener set for an earlier image.
        if (lightBulletinImage == null) {
            imageView.setImageResource(0);
            imageView.setVisibility(GONE);
            setOnClickListener(null);
        } else {
            // Makes the whole card take focus and clicks.
            setClickable(true);
            setFocusable(true);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing while the original file URL is null or empty.
                    if (!seltavan.app.common.TextUtils.isNullOrEmpty(lightBulletinImage.getOriginalFileUrl())) {
                        startDisplayMediaActivity(lightBulletinImage);
                    }
                }
            });

            if (isCroppedImageResult) {
                // A cropped result is parsed from the original URL and set on the ImageView
                // directly, skipping Glide, the spinner and the placeholder.
                imageView.setImageURI(Uri.parse(lightBulletinImage.getOriginalFileUrl()));
                imageView.setVisibility(VISIBLE);
            } else {
                loadImage(lightBulletinImage, imageContainer, imageView, loadingSpinnerView, imagePlaceholderContainerView, imagePlaceholderTitleView, imagePlaceholderSubtextView, imagePlaceholderIcon);
            }
        }
    }

    private void loadImage(final LightBulletinImage lightBulletinImage, View container, ImageView imageView, final ProgressBar loadingSpinnerView, final View imagePlaceholderContainerView, final TextView imagePlaceholderTitleView, final TextView imagePlaceholderSubtextView, ImageView imagePlaceholderIcon) {
        final Context context = getContext();
        android.util.Log.d("imageloader", "loadImage(): ");
        // Clears any previous picture before the spinner and container are shown for the new load.
        imageView.setImageResource(0);
        imageView.setVisibility(GONE);

        loadingSpinnerView.setVisibility(VISIBLE);
        container.setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        // Gives screen readers a label while the picture is still loading.
        imageView.setContentDescription(context.getString(R.string.access_image_attachment));

        // A missing original file loads nothing, and Glide reports it as a failed load.
        Glide.with(getContext())
                .load(lightBulletinImage.getOriginalFileUrl() != null ? Uri.parse(lightBulletinImage.getOriginalFileUrl()) : null)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        android.util.Log.d("im", "onLoadingFailed: " + e.getMessage());
                        // On failure the image layout is hidden and the placeholder is shown in
                        // its place; returning false lets Glide still pass the failure on to its
                        // target.
                        lightBulletinImageLayout.setVisibility(View.GONE);
                        showAsPlaceholder(loadingSpinnerView, lightBulletinImage, imagePlaceholderContainerView, imagePlaceholderTitleView, imagePlaceholderSubtextView, imagePlaceholderIcon);
                        loadingSpinnerView.setVisibility(GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // On success the placeholder and spinner are hidden and the image layout
                        // is shown; returning false lets Glide set the drawable into the view.
                        imagePlaceholderContainerView.setVisibility(GONE);
                        loadingSpinnerView.setVisibility(GONE);
                        lightBulletinImageLayout.setVisibility(View.VISIBLE);
                        // Multiplying by white multiplies each channel by 1, so the pixels stay
                        // the same while any earlier color filter is replaced.
                        imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        return false;
                    }
                })
                .into(imageView);

    }

    /**
     * For example, with filename "" and a preview URL present, the title shows the preview URL;
     * when both are empty, the title keeps its earlier text.
     */
    private void showAsPlaceholder(ProgressBar loadingSpinner, final LightBulletinImage image, View imagePlaceholderContainerView, TextView imagePlaceholderTitleTextView, TextView imagePlaceholderSubtextTextView, ImageView imagePlaceholderIcon) {
        loadingSpinner.setVisibility(GONE);
        // Show the filename, falling back to the preview URL
        if (!seltavan.app.common.TextUtils.isNullOrEmpty(filename)) {
            imagePlaceholderTitleTextView.setText(filename);
        } else if (!seltavan.app.common.TextUtils.isNullOrEmpty(image.getPreviewFileUrl())) {
            imagePlaceholderTitleTextView.setText(image.getPreviewFileUrl());
        }
        // The subtext is always hidden in the placeholder.
        imagePlaceholderSubtextTextView.setVisibility(View.GONE);
        imagePlaceholderContainerView.setVisibility(View.VISIBLE);
    }


    /**
     * The null check repeats the caller's test, so this method is also safe to call on its own.
     */
    private void startDisplayMediaActivity(LightBulletinImage lightBulletinImage) {
        if (lightBulletinImage.getOriginalFileUrl() != null) {
            Log.appDev("Opening file : Filename: " + lightBulletinImage.getOriginalFileUrl() + " in media viewer.");

            Intent intent = new Intent(getContext(), ActivityDisplayMedia.class);

            Bundle bundle = new Bundle();
            // The original URL is sent both as the download URL and as the attachment name.
            bundle.putString("key_download_attachment_url", lightBulletinImage.getOriginalFileUrl());
            bundle.putSerializable("key_download_attachment_media_type", ActivityDisplayMedia.TypeOfMedia.IMAGE);
            bundle.putString("key_download_attachment_name", lightBulletinImage.getOriginalFileUrl());
            // Tells the media viewer whether the file is a cropped result, using the flag's value
            // at tap time.
            bundle.putBoolean("key_is_download_cropped_image", isCroppedImageResult());

            intent.putExtras(bundle);

            getContext().startActivity(intent);
        }
    }
}
