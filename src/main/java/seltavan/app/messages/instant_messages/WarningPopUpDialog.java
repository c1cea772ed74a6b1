/*
 * A dismissible warning banner built as a LinearLayout: every constructor inflates its layout into
 * itself and binds three views with ButterKnife. Callers set the primary text and the visibility
 * of the secondary text and close button, and read a flag that a close click clears while hiding
 * the view.
 */
package seltavan.app.messages.instant_messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltavan.R;

public class WarningPopUpDialog extends LinearLayout {

    @BindView(R.id.warning_primary_text) TextView warningPrimaryText;
    @BindView(R.id.warning_secondary_text) TextView warningSecondaryText;
    @BindView(R.id.close_warning_dialog_button) ImageView closeDialogButton;

    /**
     * Starts true in initView; after that only a close click and the setter change it.
     */
    private boolean shouldShowWarningPopUpDialog;

    public WarningPopUpDialog(Context context) {
        super(context);
        initView(context);
    }

    public WarningPopUpDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public WarningPopUpDialog(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        // Inflating must come before ButterKnife.bind, because binding looks the views up among
        // the children this call attaches.
        inflate(context, R.layout.warning_pop_up_dialog, this);
        ButterKnife.bind(this);
        shouldShowWarningPopUpDialog = true;

    }

    public void setWarningPrimaryText(CharSequence message){
        warningPrimaryText.setText(message);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight to
     * the view.
     */
    public void setWarningSecondaryTextVisible(int visibility) { warningSecondaryText.setVisibility(visibility); }

    public void setCloseWarningButtonVisible(int visibility) { closeDialogButton.setVisibility(visibility); }

    public void setShouldShowWarningPopUpDialog(boolean shouldShowWarningPopUpDialog) { this.shouldShowWarningPopUpDialog = shouldShowWarningPopUpDialog; }

    public boolean getShouldShowWarningPopUpDialog() { return shouldShowWarningPopUpDialog; }

    @OnClick(R.id.close_warning_dialog_button)
    public void onClick(View view) {
        // Hides the whole banner, not just the button, and records the dismissal; nothing in this
        // class makes it visible again.
        this.setVisibility(GONE);
        shouldShowWarningPopUpDialog = false;
    }
}
