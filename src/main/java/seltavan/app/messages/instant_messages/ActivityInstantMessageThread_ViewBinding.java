/*
 * Binds the thread screen's widgets into fields of its activity and wires one click handler. Five
 * views are looked up by id and checked against their expected class. The warning's secondary text
 * view is kept in this binder so that unbind can detach its listener after clearing the fields.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seltavan.R;

import seltavan.app.common.BaseRecycleView;

public class ActivityInstantMessageThread_ViewBinding implements Unbinder {
    private ActivityInstantMessageThread target;

    /**
     * Kept only so unbind can remove the click listener, because the activity has no field for
     * this view.
     */
    private View warningSecondaryTextView;

    public ActivityInstantMessageThread_ViewBinding(ActivityInstantMessageThread target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActivityInstantMessageThread_ViewBinding(ActivityInstantMessageThread target, View source) {
        this.target = target;

        target.baseRecycleView = Utils.findRequiredViewAsType(source, R.id.instant_message_recycle_view, "field 'baseRecycleView'", BaseRecycleView.class);
        target.toolBarMainUI = Utils.findRequiredViewAsType(source, R.id.message_toolbar, "field 'toolBarMainUI'", Toolbar.class);
        target.sendInstantMessageInputView = Utils.findRequiredViewAsType(source, R.id.send_instant_box, "field 'sendInstantMessageInputView'", SendInstantMessageInputView.class);
        target.scrollToBottomFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.scroll_to_bottom_floating_action_button, "field 'scrollToBottomFloatingActionButton'", FloatingActionButton.class);
        target.warningPopUpDialog = Utils.findRequiredViewAsType(source, R.id.warning_message_box, "field 'warningPopUpDialog'", WarningPopUpDialog.class);
        View view;
        // The string names the handler method and appears only in the error raised when the view
        // is absent.
        view = Utils.findRequiredView(source, R.id.warning_secondary_text, "method 'redirectToParticipantsPage'");
        warningSecondaryTextView = view;
        // Rapid repeated clicks are debounced, and each accepted click is passed on to the
        // activity with the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.redirectToParticipantsPage(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ActivityInstantMessageThread target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.baseRecycleView = null;
        target.toolBarMainUI = null;
        target.sendInstantMessageInputView = null;
        target.scrollToBottomFloatingActionButton = null;
        target.warningPopUpDialog = null;

        // Removing the listener drops the anonymous class, which holds the activity it captured.
        warningSecondaryTextView.setOnClickListener(null);
        warningSecondaryTextView = null;
    }
}
