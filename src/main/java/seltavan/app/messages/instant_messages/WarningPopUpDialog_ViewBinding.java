/*
 * Binds WarningPopUpDialog's three views and routes clicks on its close button to the dialog's
 * onClick, then undoes both in unbind, which throws if called twice.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavan.R;

public class WarningPopUpDialog_ViewBinding implements Unbinder {
  private WarningPopUpDialog target;

  /**
   * Kept so unbind can remove the click listener from the same view after the target's field is
   * cleared.
   */
  private View closeDialogButtonView;

  /**
   * Used when the dialog binds itself: the dialog is both the target and the root searched for
   * ids.
   */
  public WarningPopUpDialog_ViewBinding(WarningPopUpDialog target) {
    this(target, target);
  }

  public WarningPopUpDialog_ViewBinding(final WarningPopUpDialog target, View source) {
    this.target = target;

    View view;
    target.warningPrimaryText = Utils.findRequiredViewAsType(source, R.id.warning_primary_text, "field 'warningPrimaryText'", TextView.class);
    target.warningSecondaryText = Utils.findRequiredViewAsType(source, R.id.warning_secondary_text, "field 'warningSecondaryText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_warning_dialog_button, "field 'closeDialogButton' and method 'onClick'");
    target.closeDialogButton = Utils.castView(view, R.id.close_warning_dialog_button, "field 'closeDialogButton'", ImageView.class);
    closeDialogButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    WarningPopUpDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.warningPrimaryText = null;
    target.warningSecondaryText = null;
    target.closeDialogButton = null;

    // Removing the listener drops the reference to the dialog that the anonymous listener holds.
    closeDialogButtonView.setOnClickListener(null);
    closeDialogButtonView = null;
  }
}
