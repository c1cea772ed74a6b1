package seltavan.app.mainui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.seltavan.R;

/**
 * An ImageView drawn as a circle, for profile pictures: whatever it shows (a loaded picture or a
 * placeholder) is clipped to the largest circle centred in the view.
 */
public class ImageViewCircle extends AppCompatImageView {

    private final Path circle = new Path();

    public ImageViewCircle(Context context) {
        super(context);
    }

    public ImageViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Shows the placeholder of a person without a picture.
     */
    public void setToProfileholder() {
        setImageResource(R.drawable.person_avatar);
    }

    /**
     * Shows the person placeholder with the quote overlay on top, as the avatar of a quoted
     * message has (the overlay needs API 23; older devices show the placeholder alone).
     */
    public void setToQuotedProfileholder() {
        setToProfileholder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.avatar_quote_overlay));
        }
    }
}
