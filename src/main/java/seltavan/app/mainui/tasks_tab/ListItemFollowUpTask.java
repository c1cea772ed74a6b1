/*
 * Wraps one FollowUpTask as a list item whose layout is drawn by ViewHolderFollowUpTasks, which
 * reads the task back through getFollowUpTask.
 */
package seltavan.app.mainui.tasks_tab;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.FollowUpTask;

public class ListItemFollowUpTask extends BaseListItem {
    private final FollowUpTask followUpTask;

    public ListItemFollowUpTask(FollowUpTask followUpTask) {
        // The layout and holder class are registered with the adapter for every item built, and
        // the value that returns is passed to BaseListItem.
        super(BaseRecycleViewAdapter.registerViewHolderType(
                R.layout.list_item_follow_up_task,
                ViewHolderFollowUpTasks.class));
        this.followUpTask = followUpTask;
    }

    public FollowUpTask getFollowUpTask() {
        return followUpTask;
    }
}
