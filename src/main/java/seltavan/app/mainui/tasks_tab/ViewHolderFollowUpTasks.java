/*
 * Fills a follow-up task row with a title, a course title, a submission count badge and a remote
 * icon, and makes a tap open the task's page in a web view. The constructor finds the views once.
 * setDataItem stores the bound item in a field and rewrites every view, because the holder is
 * reused for other items. The click listener reads that field when tapped, so it always acts on
 * the item bound last.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavan.R;
import com.model.ConfigurationSingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;

public class ViewHolderFollowUpTasks extends BaseViewHolder {
    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private final TextView numberOfSubmissions;

    /**
     * This is set on each bind and read by the click listener at tap time.
     */
    private ListItemFollowUpTask listItemFollowUpTask;

    public ViewHolderFollowUpTasks(View rootView) {
        super(rootView);
        icon = rootView.findViewById(R.id.list_item_icon);
        title = rootView.findViewById(R.id.list_item_title);
        description = rootView.findViewById(R.id.list_item_secondary_text);
        numberOfSubmissions = rootView.findViewById(R.id.list_item_notification_count);
    }

    @Override
    protected void setDataItem(BaseListItem model) {
        super.setDataItem(model);

        Context context = description.getContext();

        listItemFollowUpTask = (ListItemFollowUpTask) model;
        title.setText(listItemFollowUpTask.getFollowUpTask().getTitle());
        description.setText(listItemFollowUpTask.getFollowUpTask().getLocationTitle());
        // The content description puts a spoken course label before the location title.
        description.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.access_generic_course)+ " " + listItemFollowUpTask.getFollowUpTask().getLocationTitle());

        int number = listItemFollowUpTask.getFollowUpTask().getNumberOfSubmissions();
        // A count of zero or below hides the badge, and any visible badge is shown again for a
        // reused row.
        if (number < 1) {
            numberOfSubmissions.setVisibility(View.GONE);
        } else {
            numberOfSubmissions.setVisibility(View.VISIBLE);
            // The same roundToNinetyNinePlus text feeds both the badge and the plural description,
            // so the spoken count matches the shown one.
            numberOfSubmissions.setText(TextUtils.roundToNinetyNinePlus(number));
            // Exactly one submission uses a singular string with no number.
            if (number == 1) {
                numberOfSubmissions.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.access_task_answer));
            } else {
                numberOfSubmissions.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.access_task_answers, TextUtils.roundToNinetyNinePlus(number)));
            }
        }

        //clean image before loading a new image
        icon.setImageResource(0);
        ImageLoader.getInstance().displayImage(listItemFollowUpTask.getFollowUpTask().getIconUrl(), icon, BitmapUtils.getDefaultDisplayOptions());

        // A new listener replaces the previous one on every bind.
        setViewClickListener(new ViewClickListener() {
            @Override
            public void wasClicked(BaseViewHolder viewHolder, ClickListenerType type, View view) {
                super.wasClicked(viewHolder, type, view);

                // When clicked open web view with bead url
                if (type == ClickListenerType.SHORT_CLICK && listItemFollowUpTask != null) {
                    // contentUrl wins whenever it is non-null, even when it is empty. In that case
                    // the isEmpty check below stops the tap, even if url is set.
                    final String urlToGet;
                    if (listItemFollowUpTask.getFollowUpTask().getContentUrl() != null) {
                        urlToGet = listItemFollowUpTask.getFollowUpTask().getContentUrl();
                    } else {
                        urlToGet = listItemFollowUpTask.getFollowUpTask().getUrl();
                    }
                    ConfigurationSingleton configuration = ConfigurationSingleton.getInstance();
                    // Only URLs that begin with the configured base site URL are opened; any other
                    // tap does nothing.
                    if (!android.text.TextUtils.isEmpty(urlToGet) && urlToGet.startsWith(configuration.getBaseSiteUrl())) {
                        sendActionEventAnalytics(viewHolder.getCurrentView().getContext(), "Open-Task-to-web");
                        // The last argument is the course id from the hosting BaseActivity's
                        // intent, or -1 when that extra is absent, and null when the context is
                        // not a BaseActivity.
                        ActivityWebView.openThisWithoutLoadingSpinner(getCurrentView().getContext(), urlToGet, listItemFollowUpTask.getFollowUpTask().getTitle(), getCurrentView().getContext() instanceof BaseActivity ? ((BaseActivity)getCurrentView().getContext()).getIntent().getIntExtra("key_course_visit_course_id", -1) : null);
                    }
                }
            }
        });
    }
}
