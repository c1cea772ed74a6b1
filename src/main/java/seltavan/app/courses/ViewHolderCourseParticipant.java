/*
 * Fills a participant row from a ListItemCourseParticipant each time the holder is bound. The four
 * views are looked up once in the constructor, and setDataItem rewrites all of them on every bind.
 * On the two optional lines it sets both visibility and text, so a recycled row keeps nothing from
 * the participant it showed before. The picture is loaded asynchronously by the shared
 * ImageLoader, on top of the placeholder.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.TextView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.CourseParticipant;

/**
 * Participant row: picture, name, the last visit where the course shows it, and the tasks done by
 * participants who can have tasks.
 */
public class ViewHolderCourseParticipant extends BaseViewHolder
{
    private final ImageViewCircle profilePicture;
    private final TextView name;
    private final TextView lastVisited;
    private final TextView tasks;

    /**
     * The ids must exist in the row layout passed in; findViewById returns null for a missing one,
     * and setDataItem would then fail on that field.
     */
    public ViewHolderCourseParticipant(View parent)
    {
        super(parent);
        profilePicture = parent.findViewById(R.id.list_item_icon);
        name = parent.findViewById(R.id.list_item_title);
        lastVisited = parent.findViewById(R.id.list_item_secondary_text);
        tasks = parent.findViewById(R.id.list_item_text);
    }

    @Override
    protected void setDataItem(BaseListItem dataItem)
    {
        super.setDataItem(dataItem);
        // The cast assumes this holder is only bound to ListItemCourseParticipant items; any other
        // item throws ClassCastException.
        ListItemCourseParticipant listItemCourseParticipant = (ListItemCourseParticipant) dataItem;
        CourseParticipant participant = listItemCourseParticipant.getCourseParticipant();

        name.setText(participant.getFullName());

        // The placeholder is set first, so a recycled row never shows someone else's picture.
        profilePicture.setToProfileholder();
        // A null or empty URL skips the loader, so the placeholder set above stays as the picture.
        if (!TextUtils.isNullOrEmpty(participant.getPictureUrl()))
        {
            ImageLoader.getInstance().displayImage(participant.getPictureUrl(), profilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        if (listItemCourseParticipant.showLastVisited())
        {
            lastVisited.setVisibility(View.VISIBLE);
            // A null last visit is shown as never visited; otherwise the relative time string is
            // put into the last-visited format.
            lastVisited.setText(participant.getLastVisited() != null
                    ? getCurrentView().getContext().getString(R.string.participant_last_visited, DateTimeUtils.getRelativeTimeString(getCurrentView().getContext(), participant.getLastVisited()))
                    : getCurrentView().getContext().getString(R.string.participant_never_visited));
        }
        else
        {
            lastVisited.setVisibility(View.GONE);
        }

        if (participant.canHaveTasks())
        {
            tasks.setVisibility(View.VISIBLE);
            // Both counts are turned into strings before formatting; for 3 of 5 tasks done, the
            // format receives "3" and "5".
            tasks.setText(getCurrentView().getContext().getString(R.string.participant_tasks_completed, String.valueOf(participant.getCompletedTasks()), String.valueOf(participant.getTotalTasks())));
        }
        else
        {
            tasks.setVisibility(View.GONE);
        }
    }
}
