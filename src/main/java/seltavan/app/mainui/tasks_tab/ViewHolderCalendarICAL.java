/*
 * Fills one calendar event row with a title, an avatar icon and a line giving the time and place.
 * setDataItem builds the time string from how the event's start and end days relate to the
 * calendar entry's day. It then picks one of four setters by event type and the hide-personal
 * flag. Each setter chooses an avatar drawable through changeAvatarAndColorOfEvent and writes the
 * secondary text. Only the personal path may load a remote profile image. The others cancel any
 * pending image load on the icon so that an earlier load cannot overwrite the avatar in a reused
 * row.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.mainui.ListItemCalendarICAL;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.CalendarEventV2;

public class ViewHolderCalendarICAL extends BaseViewHolder {
    /**
     * These fields are filled by ViewHolderCalendarICAL_ViewBinding from the row's view ids.
     */
    @BindView(R.id.list_item_icon)
    ImageViewCircle icon;
    @BindView(R.id.list_item_title)
    TextView title;

    @BindView(R.id.list_item_secondary_text)
    TextView secondaryText;

    public ViewHolderCalendarICAL(View rootView) {
        super(rootView);
    }

    @Override
    protected void setDataItem(BaseListItem model) {
        super.setDataItem(model);
        // The model must be a ListItemCalendarICAL; any other item type fails this cast.
        ListItemCalendarICAL eventItem = (ListItemCalendarICAL) model;
        CalendarEventV2 calendarEvent = eventItem.getCalendarEvent();
        String calendarEventTitle = calendarEvent.getTitleToDisplay();
        // The title is set here first, and the personal setters replace it with a label only when
        // it is empty.
        title.setText(calendarEventTitle);

        String startEndDate = getTimeStringForStartAndEndDate(eventItem.getCalendarEntry(), calendarEvent);

        // Matching ignores case, so "PROJECT" takes the project path, and any type other than
        // these two falls through to setOtherEvent.
        if (calendarEvent.getEventType().equalsIgnoreCase("Personal")) {
            if (calendarEvent.getHidePersonalWordForPersonalEvent()) {
                setPersonalImportedEvent(calendarEvent, calendarEventTitle, startEndDate);
            } else {
                setPersonalEvent(calendarEvent, calendarEventTitle, startEndDate);
            }
        } else if (calendarEvent.getEventType().equalsIgnoreCase("Project")) {
            setProjectEvent(calendarEvent, startEndDate);
        } else {
            setOtherEvent(calendarEvent, startEndDate);
        }

    }

    /**
     * Compares whole days only. Start and end both on the entry day gives "start - end". Only the
     * start on that day gives the "starts" text with the start time. Only the end on that day
     * gives the "ends" text. Neither gives "all day", which is what a middle day of a three-day
     * event shows.
     */
    private String getTimeStringForStartAndEndDate(FragmentCalendar.CalendarEntry calendarEntry, CalendarEventV2 calendarEvent) {
        Context context = getCurrentView().getContext();
        boolean isEntryAndFromDateSame = calendarEntry.getEntryDate().withTimeAtStartOfDay().equals(calendarEvent.getFromDate().withTimeAtStartOfDay());
        boolean isEntryAndToDateSame = calendarEntry.getEntryDate().withTimeAtStartOfDay().equals(calendarEvent.getToDate().withTimeAtStartOfDay());

        return isEntryAndFromDateSame && isEntryAndToDateSame ? DateTimeUtils.getEventStartTimeFormat(context, calendarEvent.getFromDate()) + " - " + DateTimeUtils.getEventStartTimeFormat(context, calendarEvent.getToDate()) :
                isEntryAndFromDateSame ? context.getString(R.string.starts, DateTimeUtils.getEventStartTimeFormat(context, calendarEvent.getFromDate())) :
                        isEntryAndToDateSame ? context.getString(R.string.ends, DateTimeUtils.getEventStartTimeFormat(context, calendarEvent.getToDate())) : context.getString(R.string.all_day);
    }

    private void changeAvatarAndColorOfEvent(int id, CalendarEventV2 calendarEvent) {
        // The resource must be a layer-list, because this cast needs a LayerDrawable that has a
        // course_avatar_background_color layer.
        LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getCurrentView().getContext(), id);
        // Without a location color, the layer keeps the drawable's own colors. A non-empty value
        // that Color.parseColor cannot read throws IllegalArgumentException.
        if (!TextUtils.isNullOrEmpty(calendarEvent.getLocationColor())) {
            Drawable background = layerDrawable.findDrawableByLayerId(R.id.course_avatar_background_color);
            // SRC mode replaces the layer's pixels with the color, so the shape's earlier color
            // does not show through.
            background.setColorFilter(Color.parseColor(calendarEvent.getLocationColor()), PorterDuff.Mode.SRC);
        }
        icon.setImageDrawable(layerDrawable);
    }

    /**
     * For a plain personal event, the title falls back to the personal label, and the secondary
     * text pairs the time with that same label.
     */
    private void setPersonalEvent(CalendarEventV2 calendarEvent, String calendarEventTitle, String startEndDate) {
        if (calendarEventTitle.isEmpty()) {
            title.setText(getCurrentView().getContext().getString(R.string.calendar_subtitle_personal));
        }
        changeAvatarAndColorOfEvent(R.drawable.person_avatar, calendarEvent);
        secondaryText.setText(getCurrentView().getContext().getString(R.string.timestamp_in_coursename, startEndDate, getCurrentView().getContext().getString(R.string.calendar_subtitle_personal)));
        // The person avatar set just above stays in place until the profile image loads. Without a
        // profile URL, any earlier load is cancelled so it cannot replace the avatar.
        if ((PersonManager.getPersonProfile() != null) && (PersonManager.getPersonProfile().getProfileImageUrl() != null)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(), icon, BitmapUtils.getDefaultMessageDisplayOptions());
        } else {
            ImageLoader.getInstance().cancelDisplayTask(icon);
        }
    }

    /**
     * For a personal event whose personal label is hidden, the row shows a calendar avatar and the
     * time alone.
     */
    private void setPersonalImportedEvent(CalendarEventV2 calendarEvent, String calendarEventTitle, String startEndDate) {
        if (calendarEventTitle.isEmpty()) {
            title.setText(getCurrentView().getContext().getString(R.string.events_title_detail));
        }
        // The cancel comes before the avatar is set, so a load started for an earlier item cannot
        // replace it later.
        ImageLoader.getInstance().cancelDisplayTask(icon);
        changeAvatarAndColorOfEvent(R.drawable.calendar_avatar, calendarEvent);
        secondaryText.setText(startEndDate);
    }

    /**
     * Project events and other events differ only in the avatar drawable, and both show the time
     * together with the location's friendly name.
     */
    private void setProjectEvent(CalendarEventV2 calendarEvent, String startEndDate) {
        ImageLoader.getInstance().cancelDisplayTask(icon);
        changeAvatarAndColorOfEvent(R.drawable.project_avatar, calendarEvent);
        secondaryText.setText(getCurrentView().getContext().getString(R.string.timestamp_in_coursename, startEndDate, calendarEvent.getLocationFriendlyName()));
    }

    private void setOtherEvent(CalendarEventV2 calendarEvent, String startEndDate) {
        ImageLoader.getInstance().cancelDisplayTask(icon);
        changeAvatarAndColorOfEvent(R.drawable.calendar_avatar, calendarEvent);
        secondaryText.setText(getCurrentView().getContext().getString(R.string.timestamp_in_coursename, startEndDate, calendarEvent.getLocationFriendlyName()));
    }
}
