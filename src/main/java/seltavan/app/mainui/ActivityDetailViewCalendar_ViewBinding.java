/*
 * Fills and clears the view fields of ActivityDetailViewCalendar. The constructor looks up each
 * required view by id in a source view, the window's decor view by default, and assigns it to the
 * matching field. unbind then drops the target and sets every one of those fields back to null.
 */
package seltavan.app.mainui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.Toolbar;
import seltavan.app.mainui.calendarDetails.CalendarEventAttachmentsListView;

public class ActivityDetailViewCalendar_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as already released.
   */
  private ActivityDetailViewCalendar target;

  /**
   * Binds against the whole window, so it must run after setContentView has inflated the layout.
   */
  public ActivityDetailViewCalendar_ViewBinding(ActivityDetailViewCalendar target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityDetailViewCalendar_ViewBinding(ActivityDetailViewCalendar target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the expected class, so a
    // layout lacking any of these sixteen views fails here rather than later.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.calendarStarts = Utils.findRequiredViewAsType(source, R.id.calendar_start_text, "field 'calendarStarts'", TextView.class);
    target.calendarEnds = Utils.findRequiredViewAsType(source, R.id.calendar_end_text, "field 'calendarEnds'", TextView.class);
    target.calendarText = Utils.findRequiredViewAsType(source, R.id.calendar_content, "field 'calendarText'", TextView.class);
    target.calendarGoToWeb = Utils.findRequiredViewAsType(source, R.id.calendar_go_to_web, "field 'calendarGoToWeb'", LinearLayout.class);
    target.descriptionHeader = Utils.findRequiredViewAsType(source, R.id.description_header, "field 'descriptionHeader'", TextView.class);
    target.courseHeaderTextSection = Utils.findRequiredViewAsType(source, R.id.course_header_text_section, "field 'courseHeaderTextSection'", LinearLayout.class);
    target.courseHeader = Utils.findRequiredViewAsType(source, R.id.course_header, "field 'courseHeader'", TextView.class);
    target.courseHeaderText = Utils.findRequiredViewAsType(source, R.id.course_header_text, "field 'courseHeaderText'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, butterknife.R.id.icon, "field 'icon'", ImageView.class);
    target.calendarAttendance = Utils.findRequiredViewAsType(source, R.id.calendar_check_attendance, "field 'calendarAttendance'", LinearLayout.class);
    target.calendarShowFullDescription = Utils.findRequiredViewAsType(source, R.id.calendar_content_show_full_desc, "field 'calendarShowFullDescription'", Button.class);
    target.attachedResourcesList = Utils.findRequiredViewAsType(source, R.id.attached_resources_list, "field 'attachedResourcesList'", CalendarEventAttachmentsListView.class);
    target.attachedPlansList = Utils.findRequiredViewAsType(source, R.id.attached_plans_list, "field 'attachedPlansList'", CalendarEventAttachmentsListView.class);
    target.attachedBookingsList = Utils.findRequiredViewAsType(source, R.id.attached_bookings_list, "field 'attachedBookingsList'", CalendarEventAttachmentsListView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.list_view_with_pagination, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityDetailViewCalendar target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this instance stays unusable even if the
    // steps below fail.
    this.target = null;

    // After this, any use of the activity's view fields, such as a late updateUI, would meet null
    // views.
    target.toolbar = null;
    target.calendarStarts = null;
    target.calendarEnds = null;
    target.calendarText = null;
    target.calendarGoToWeb = null;
    target.descriptionHeader = null;
    target.courseHeaderTextSection = null;
    target.courseHeader = null;
    target.courseHeaderText = null;
    target.icon = null;
    target.calendarAttendance = null;
    target.calendarShowFullDescription = null;
    target.attachedResourcesList = null;
    target.attachedPlansList = null;
    target.attachedBookingsList = null;
    target.container = null;
  }
}
