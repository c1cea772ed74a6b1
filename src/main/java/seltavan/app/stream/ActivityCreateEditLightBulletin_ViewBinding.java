/*
 * Connects the bulletin create/edit activity to its layout: the constructor looks up each view by
 * resource id under a root view, stores it in a field of the activity, and attaches click
 * listeners to four views that call handler methods on that activity. Butter Knife's Utils throws
 * if a required id is missing or has the wrong type, so the layout must contain every id listed
 * here. unbind reverses the work and may run only once per binding, because a second call throws.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.mainui.ImageViewCircle;

public class ActivityCreateEditLightBulletin_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that the
   * binding was already released.
   */
  private ActivityCreateEditLightBulletin target;

  /**
   * The four click views are kept only so unbind can remove their listeners, since three of them
   * have no field on the activity.
   */
  private View addImageClickView;

  private View addResourcesClickView;

  private View scheduleClickView;

  private View deleteImageClickView;

  public ActivityCreateEditLightBulletin_ViewBinding(ActivityCreateEditLightBulletin target) {
    // Uses the window's decor view as the search root, so the activity must have set its content
    // view before this runs or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCreateEditLightBulletin_ViewBinding(final ActivityCreateEditLightBulletin target,
      View source) {
    this.target = target;

    // Reused as a temporary holder for each clickable view before it is stored in its own field.
    View view;
    target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.scrollview_container, "field 'scrollViewContainer'", NestedScrollView.class);
    target.bulletinEditTextContainer = Utils.findRequiredViewAsType(source, R.id.bulletin_edittext_container, "field 'bulletinEditTextContainer'", LinearLayout.class);
    target.bulletinEditText = Utils.findRequiredViewAsType(source, R.id.bulletin_edittext, "field 'bulletinEditText'", EditTextBackEvent.class);
    target.bulletinProfileImageView = Utils.findRequiredViewAsType(source, R.id.bulletin_profile_imageview, "field 'bulletinProfileImageView'", ImageViewCircle.class);
    target.bulletinCommentsSwitch = Utils.findRequiredViewAsType(source, R.id.bulletin_comments_switch, "field 'bulletinCommentsSwitch'", SwitchCompat.class);
    target.bulletinAddImageIcon = Utils.findRequiredViewAsType(source, R.id.bulletin_add_image_icon, "field 'bulletinAddImageIcon'", ImageView.class);
    target.bulletinAddResourcesIcon = Utils.findRequiredViewAsType(source, R.id.bulletin_add_resources_icon, "field 'bulletinAddResourcesIcon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.listOfCourseResources = Utils.findRequiredViewAsType(source, R.id.list_of_resources, "field 'listOfCourseResources'", BaseRecycleView.class);
    target.lightBulletinImageView = Utils.findRequiredViewAsType(source, R.id.bulletin_image_cardview, "field 'lightBulletinImageView'", LightBulletinImageView.class);
    // This view is both a field and a click target, so it is found once without a type, cast
    // separately, and the error text names both uses.
    view = Utils.findRequiredView(source, R.id.bulletin_add_image, "field 'bulletinAddImageView' and method 'onClickBulletinAddImage'");
    target.bulletinAddImageView = Utils.castView(view, R.id.bulletin_add_image, "field 'bulletinAddImageView'", RelativeLayout.class);
    addImageClickView = view;
    // Butter Knife's debouncing listener drops repeat clicks that arrive before the previous one
    // is handled, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBulletinAddImage(p0);
      }
    });
    // Add-resources, schedule and delete-image are click-only: no activity field refers to them,
    // so this binding holds the only reference used for cleanup.
    view = Utils.findRequiredView(source, R.id.bulletin_add_resources, "method 'onClickBulletinAddResources'");
    addResourcesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBulletinAddResources(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bulletin_schedule, "method 'onClickSchedule'");
    scheduleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSchedule(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bulletin_delete_image_button, "method 'onClickBulletinDeleteImageButton'");
    deleteImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBulletinDeleteImageButton(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ActivityCreateEditLightBulletin target = this.target;
    // A second unbind fails loudly here instead of running the cleanup twice on null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding the view tree after unbind, and later
    // reads of these fields return null.
    target.scrollViewContainer = null;
    target.bulletinEditTextContainer = null;
    target.bulletinEditText = null;
    target.bulletinProfileImageView = null;
    target.bulletinCommentsSwitch = null;
    target.bulletinAddImageIcon = null;
    target.bulletinAddResourcesIcon = null;
    target.title = null;
    target.subtitle = null;
    target.listOfCourseResources = null;
    target.lightBulletinImageView = null;
    target.bulletinAddImageView = null;

    // The anonymous listeners capture target, so they are removed from each view to drop that
    // reference along with the views.
    addImageClickView.setOnClickListener(null);
    addImageClickView = null;
    addResourcesClickView.setOnClickListener(null);
    addResourcesClickView = null;
    scheduleClickView.setOnClickListener(null);
    scheduleClickView = null;
    deleteImageClickView.setOnClickListener(null);
    deleteImageClickView = null;
  }
}
