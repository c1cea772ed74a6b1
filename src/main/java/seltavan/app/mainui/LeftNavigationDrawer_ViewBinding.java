/*
 * Wires the navigation drawer's views to the fields and click handlers of a LeftNavigationDrawer,
 * and undoes that wiring on unbind. The constructor looks up each view by id under the source view
 * and assigns the display fields. It gives five views a click listener that forwards to the
 * drawer's matching method, and keeps each of those views in a field so unbind can detach its
 * listener. Construction must follow inflation of the drawer's layout, because a missing id makes
 * the lookup throw, and unbind works only once.
 */
package seltavan.app.mainui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavan.R;

public class LeftNavigationDrawer_ViewBinding implements Unbinder {
  private LeftNavigationDrawer target;

  /**
   * These five view fields exist only so unbind can remove the listeners set in the constructor.
   */
  private View view7f0901e6;

  private View view7f090219;

  private View view7f09013e;

  private View view7f09013f;

  private View view7f090222;

  /**
   * Searches the drawer itself, so its own layout must already hold every bound id.
   */
  public LeftNavigationDrawer_ViewBinding(LeftNavigationDrawer target) {
    this(target, target);
  }

  public LeftNavigationDrawer_ViewBinding(final LeftNavigationDrawer target, View source) {
    this.target = target;

    View view;
    // The profile image is both a bound field and a click target, so one lookup serves both and
    // its error text names both.
    view = Utils.findRequiredView(source, R.id.profile_circle_large, "field 'profileImageView' and method 'editProfilePicture'");
    target.profileImageView = Utils.castView(view, R.id.profile_circle_large, "field 'profileImageView'", ImageViewCircle.class);
    view7f0901e6 = view;
    // Debouncing listeners drop quick repeat taps, so a double tap does not run the drawer action
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.editProfilePicture();
      }
    });
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_large, "field 'nameTextView'", TextView.class);
    target.schoolTextView = Utils.findRequiredViewAsType(source, R.id.school_text, "field 'schoolTextView'", TextView.class);
    target.unreadMessagesCount = Utils.findRequiredViewAsType(source, R.id.unread_messages_count, "field 'unreadMessagesCount'", TextView.class);
    target.coursesTab = Utils.findRequiredViewAsType(source, R.id.courses, "field 'coursesTab'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.settings, "method 'goToSettings'");
    view7f090219 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_to_ideas_portal, "method 'goToIdeasPortal'");
    view7f09013e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToIdeasPortal();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_to_web, "method 'goToWeb'");
    view7f09013f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_out, "method 'signOut'");
    view7f090222 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.signOut();
      }
    });
  }

  @Override
  public void unbind() {
    LeftNavigationDrawer target = this.target;
    // Clearing target before anything else makes a second unbind fail here instead of touching
    // already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImageView = null;
    target.nameTextView = null;
    target.schoolTextView = null;
    target.unreadMessagesCount = null;
    target.coursesTab = null;

    view7f0901e6.setOnClickListener(null);
    view7f0901e6 = null;
    view7f090219.setOnClickListener(null);
    view7f090219 = null;
    view7f09013e.setOnClickListener(null);
    view7f09013e = null;
    view7f09013f.setOnClickListener(null);
    view7f09013f = null;
    view7f090222.setOnClickListener(null);
    view7f090222 = null;
  }
}
