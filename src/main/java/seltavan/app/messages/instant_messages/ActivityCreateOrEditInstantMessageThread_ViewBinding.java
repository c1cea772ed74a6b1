/*
 * Binds the widgets of the create-or-edit thread screen into fields of the activity, and clears
 * them again later. The constructor looks up each id under a root view and stores the typed result
 * in the matching field of the target. unbind nulls the same nine fields and can run only once per
 * binder.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.BaseRecycleView;

public class ActivityCreateOrEditInstantMessageThread_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and reset to null by unbind; a null value marks a binder that has
     * already been cleared.
     */
    private ActivityCreateOrEditInstantMessageThread target;

    /**
     * For an activity the whole window is searched, starting from its decor view, so any id in the
     * content layout can be reached.
     */
    public ActivityCreateOrEditInstantMessageThread_ViewBinding(ActivityCreateOrEditInstantMessageThread target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActivityCreateOrEditInstantMessageThread_ViewBinding(ActivityCreateOrEditInstantMessageThread target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the given class; the
        // quoted field name only labels that error.
        target.participantsInput = Utils.findRequiredViewAsType(source, R.id.message_input_contact, "field 'participantsInput'", EditText.class);
        target.participantsInputLayout = Utils.findRequiredViewAsType(source, R.id.message_input_contact_layout, "field 'participantsInputLayout'", LinearLayout.class);
        target.sendInstantMessageInputView = Utils.findRequiredViewAsType(source, R.id.send_instant_box, "field 'sendInstantMessageInputView'", SendInstantMessageInputView.class);
        target.threadTypeChooser = Utils.findRequiredViewAsType(source, R.id.message_thread_type_chooser, "field 'threadTypeChooser'", LinearLayout.class);
        target.recycleViewParticipants = Utils.findRequiredViewAsType(source, R.id.base_recycle_view_participants, "field 'recycleViewParticipants'", BaseRecycleView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.participantsInputLayoutBackArrow = Utils.findRequiredViewAsType(source, R.id.back_button_arrow, "field 'participantsInputLayoutBackArrow'", RelativeLayout.class);
        target.warningPopUpDialog = Utils.findRequiredViewAsType(source, R.id.warning_message_box, "field 'warningPopUpDialog'", WarningPopUpDialog.class);
        target.sendAsIndividualMessagesCheckBox = Utils.findRequiredViewAsType(source, R.id.message_threadtype_chooser_checkbox, "field 'sendAsIndividualMessagesCheckBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ActivityCreateOrEditInstantMessageThread target = this.target;
        // A second unbind call fails here instead of quietly nulling the fields of a target that
        // was already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped before the fields, so this binder stops holding the
        // activity.
        this.target = null;

        // Nulling the fields lets the views be collected even while the activity object is still
        // referenced elsewhere.
        target.participantsInput = null;
        target.participantsInputLayout = null;
        target.sendInstantMessageInputView = null;
        target.threadTypeChooser = null;
        target.recycleViewParticipants = null;
        target.toolbar = null;
        target.participantsInputLayoutBackArrow = null;
        target.warningPopUpDialog = null;
        target.sendAsIndividualMessagesCheckBox = null;
    }
}
