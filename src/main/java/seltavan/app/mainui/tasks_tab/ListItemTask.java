/*
 * Wraps one Task together with the time section it was grouped into, as a list item drawn by
 * ViewHolderTask with the task layout.
 */
package seltavan.app.mainui.tasks_tab;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.Task;
import seltavan.app.utility.GroupListsViaTimeWithHeadersUtility;

public class ListItemTask extends BaseListItem {
    private final Task task;
    /**
     * ViewHolderTask reads this to format the deadline: THIS_WEEK and NEXT_WEEK show a weekday
     * name, and any other section shows a full date.
     */
    private final GroupListsViaTimeWithHeadersUtility.SectionType sectionType;

    public GroupListsViaTimeWithHeadersUtility.SectionType getSectionType() {
        return sectionType;
    }

    public ListItemTask(Task task, GroupListsViaTimeWithHeadersUtility.SectionType sectionType) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_task, ViewHolderTask.class));
        this.task = task;
        this.sectionType = sectionType;
    }

    public Task getTask() {
        return task;
    }

}
