package seltavan.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavan.R;

/**
 * The app's own title bar: a back button (R.id.back_button_arrow) and a title
 * (R.id.toolbar_title), inflated from R.layout.toolbar_view, so a layout only places the tag.
 */
public class Toolbar extends LinearLayout {

    private final TextView titleText;
    private final View backButton;
    private Action<Boolean> backButtonListener;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A layout may give its own background; otherwise the bar has the app's primary colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.colorPrimary);
        }
        // The layout is inflated into this bar, and it must hold both ids below, or findViewById
        // gives null and setOnClickListener throws.
        inflate(context, R.layout.toolbar_view, this);
        titleText = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.back_button_arrow);
        // The listener is read at click time, so one set after construction still applies; with
        // none set, a click does nothing.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backButtonListener != null) {
                    // The value is always true and only signals the press.
                    backButtonListener.invoke(true);
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * The listener is invoked with true each time the back button is pressed; a later call
     * replaces an earlier listener.
     */
    public void listenForBackButtonPressed(Action<Boolean> listener) {
        this.backButtonListener = listener;
    }
}
