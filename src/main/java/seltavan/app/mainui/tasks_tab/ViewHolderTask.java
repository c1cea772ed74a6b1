/*
 * Fills a task row with a title, an optional homework label, a secondary line built from the
 * deadline and course title, and a remote icon, and makes a tap open the task's page in a web
 * view. The section type stored in ListItemTask decides how the deadline is written through
 * formattedDateForSection. The views are bound by ViewHolderTask_ViewBinding. Every visibility is
 * set in both directions, because the holder is reused for other tasks.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.seltavan.R;
import com.model.ConfigurationSingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.Task;
import seltavan.app.utility.GroupListsViaTimeWithHeadersUtility;

import java.util.Locale;

import org.joda.time.DateTime;

public class ViewHolderTask extends BaseViewHolder {
    /**
     * These fields are filled by ViewHolderTask_ViewBinding from the row's view ids.
     */
    @BindView(R.id.list_item_icon)
    ImageView taskLeftImage;
    @BindView(R.id.list_item_title)
    TextView title;
    @BindView(R.id.list_item_secondary_text)
    TextView secondaryText;
    @BindView(R.id.homework)
    TextView homework;

    public ViewHolderTask(View rootView) {
        super(rootView);
    }

    @Override
    protected void setDataItem(BaseListItem model) {
        super.setDataItem(model);
        // The model must be a ListItemTask; any other item type fails this cast.
        ListItemTask listItemTask = (ListItemTask) model;
        final Context context = secondaryText.getContext();
        // The listener below captures this task, so a tap acts on the task bound at that time.
        final Task task = listItemTask.getTask();

        title.setText(task.getTitle());

        if (task.isHomework()) {
            homework.setVisibility(View.VISIBLE);
            homework.setText(TextUtils.getStandardOrHigherEducationString(R.string.homework_label));
            homework.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.access_homework_label));
        } else {
            homework.setVisibility(View.GONE);
        }

        // With no deadline, the line shows only the course title, and its description adds a
        // spoken course label before it.
        if (task.getDeadline() == null) {
            secondaryText.setText(task.getLocationTitle());
            secondaryText.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.access_generic_course)+ " " + task.getLocationTitle());
        } else {
            // For THIS_WEEK or NEXT_WEEK this gives a capitalised weekday name; otherwise it gives
            // the day number, short month and four-digit year.
            String deadline = formattedDateForSection(task.getDeadline(), listItemTask.getSectionType());
            // The spoken description always names both the deadline and the course, even when the
            // visible text shows only the deadline.
            secondaryText.setContentDescription(context.getString(R.string.access_deadline_time, deadline) + TextUtils.getStandardOrHigherEducationString(R.string.access_generic_course) + " " + task.getLocationTitle());
            // An empty course title leaves the deadline alone; otherwise timestamp_in_coursename
            // combines the two.
            if (TextUtils.isNullOrEmpty(task.getLocationTitle())) {
                secondaryText.setText(deadline);
            } else {
                Resources resources = getCurrentView().getResources();
                secondaryText.setText(resources.getString(R.string.timestamp_in_coursename, deadline, task.getLocationTitle()));
            }
        }

        taskLeftImage.setImageResource(0);
        ImageLoader.getInstance().displayImage(task.getIconUrl(), taskLeftImage, BitmapUtils.getDefaultDisplayOptions());
        // The line is checked after it is filled. For example, a task with no deadline and an
        // empty course title hides the line instead of leaving a blank row.
        if (TextUtils.isNullOrEmpty(secondaryText.getText().toString())) {
            secondaryText.setVisibility(View.GONE);
        } else {
            secondaryText.setVisibility(View.VISIBLE);
        }

        setViewClickListener(new ViewClickListener() {
            @Override
            public void wasClicked(BaseViewHolder viewHolder, ClickListenerType type, View view) {
                super.wasClicked(viewHolder, type, view);

                // When clicked open web view with bead url
                if (type == ClickListenerType.SHORT_CLICK) {
                    // contentUrl wins whenever it is non-null, and url is used only when
                    // contentUrl is null.
                    final String contentUrl;
                    if (task.getContentUrl() != null) {
                        contentUrl = task.getContentUrl();
                    } else {
                        contentUrl = task.getUrl();
                    }
                    ConfigurationSingleton configuration = ConfigurationSingleton.getInstance();
                    // Only URLs on the configured base site open the web view, together with the
                    // course id taken from the hosting activity's intent or -1.
                    if (!android.text.TextUtils.isEmpty(contentUrl) && contentUrl.startsWith(configuration.getBaseSiteUrl())) {
                        sendActionEventAnalytics(viewHolder.getCurrentView().getContext(), "Open-Task-to-web");
                        ActivityWebView.openThisWithoutLoadingSpinner(getCurrentView().getContext(), contentUrl, task.getTitle(), getCurrentView().getContext() instanceof BaseActivity ? ((BaseActivity) getCurrentView().getContext()).getIntent().getIntExtra("key_course_visit_course_id", -1) : null);
                    }
                }
            }
        });
    }

    /**
     * The weekday name comes from the device's default locale. The other pattern relies on
     * Joda-Time's default locale for the month name.
     */
    private String formattedDateForSection(DateTime dateTime, GroupListsViaTimeWithHeadersUtility.SectionType sectionType) {
        if (sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.THIS_WEEK || sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.NEXT_WEEK) {
            return TextUtils.capitalize(dateTime.dayOfWeek().getAsText(Locale.getDefault()));
        } else {
            return dateTime.toString("d MMM yyyy");
        }
    }
}
