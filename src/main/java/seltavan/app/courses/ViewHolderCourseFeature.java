/*
 * Fills a course feature row with the feature's display name and an icon. The icon is chosen by
 * getCourseFeatureIcon, which maps the feature's name string to a drawable and returns -1 for
 * unknown names. When the name is unknown, the row falls back to the general resources drawable.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.model.jsonclasses.CourseFeature;

public class ViewHolderCourseFeature extends BaseViewHolder
{
    @BindView(R.id.list_item_title) TextView title;
    @BindView(R.id.list_item_icon) ImageView icon;

    public ViewHolderCourseFeature(View parent)
    {
        super(parent);
    }

    @Override
    protected void setDataItem(BaseListItem dataItem)
    {
        super.setDataItem(dataItem);

        // Items of any other type fail this cast with a ClassCastException.
        ListItemCourseFeature listItemCourseFeature = (ListItemCourseFeature) dataItem;
        CourseFeature courseFeature = listItemCourseFeature.getCourseFeature();

        // set title
        title.setText(courseFeature.getItemName(getCurrentView().getContext()));

        // look up the icon for this feature
        int imageForExtension = getCourseFeatureIcon(courseFeature);

        // set feature icon, or the generic resources icon if none is known
        if (imageForExtension != -1)
        {
            // Only this branch makes the icon visible and sets its content description. The
            // fallback branch leaves both as the view already has them.
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(imageForExtension);
            icon.setContentDescription(courseFeature.getItemName(getCurrentView().getContext()));
        }
        else
        {
            icon.setImageResource(R.drawable.resources);
        }
    }

    /**
     * Name matching is exact and case-sensitive, and some names share a drawable.
     * Course.StatusAndFollowUp and its SummaryReport both map to feature_status, and
     * Course.Participants and the PersonalReport both map to feature_participant. An unknown name
     * such as "Course.Other" keeps the initial -1. A null name throws, because switching on a null
     * string does.
     */
    public static int getCourseFeatureIcon(CourseFeature courseFeature)
    {
        int imageForExtension = -1;
        switch (courseFeature.getName())
        {
            case "Course.Resources":
                imageForExtension = R.drawable.feature_resources;
                break;
            case "Course.Participants":
                imageForExtension = R.drawable.feature_participant;
                break;
            case "Course.StatusAndFollowUp":
                imageForExtension = R.drawable.feature_status;
                break;
            case "Course.Events":
                imageForExtension = R.drawable.feature_calendar;
                break;
            case "Course.Tasks":
                imageForExtension = R.drawable.feature_tasks;
                break;
            case "Course.Planner":
                imageForExtension = R.drawable.feature_planner;
                break;
            case "Course.Bulletins":
                imageForExtension = R.drawable.feature_bulletins;
                break;
            case "Course.LatestChanges":
                imageForExtension = R.drawable.feature_updates;
                break;
            case "Course.StatusAndFollowUp.LearningObjectivesReport":
                imageForExtension = R.drawable.feature_status_objective;
                break;
            case "Course.StatusAndFollowUp.SummaryReport":
                imageForExtension = R.drawable.feature_status;
                break;
            case "Course.StatusAndFollowUp.AttendanceHigherEd":
                imageForExtension = R.drawable.ic_attendance_icon;
                break;
            case "Course.StatusAndFollowUp.Assessments":
                imageForExtension = R.drawable.feature_status_assessment;
                break;
            case "Course.StatusAndFollowUp.PersonalReport":
                imageForExtension = R.drawable.feature_participant;
                break;
        }
        return imageForExtension;
    }
}
