/*
 * Tells DiffUtil how two lists of selectable resource rows differ. areItemsTheSame matches rows
 * whose CourseResource objects are equal, and areContentsTheSame uses equalsInProperties on those
 * resources to decide whether a row needs redrawing. Same references return true, and nulls or
 * mismatched classes return false before any cast.
 */
package seltavan.app.courses;

import androidx.recyclerview.widget.DiffUtil;

import seltavan.app.common.BaseListItem;

import java.util.ArrayList;

public class ListItemCourseBulletinSelectableResourceDiffCallback extends DiffUtil.Callback {

    /**
     * The lists are stored as passed in, without copying, and must not change while the diff runs.
     */
    private final ArrayList<BaseListItem> oldItems;
    private final ArrayList<BaseListItem> newItems;

    public ListItemCourseBulletinSelectableResourceDiffCallback(ArrayList<BaseListItem> oldItems, ArrayList<BaseListItem> newItems)
    {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return this.oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return this.newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object o1 = oldItems.get(oldItemPosition);
        Object o2 = newItems.get(newItemPosition);

        if (o1 == o2) {
            return true;
        }
        // Rows of different classes never match; this check also keeps two different classes away
        // from the casts.
        if (o2 == null || o1 == null || o1.getClass() != o2.getClass()) {
            return false;
        }

        ListItemCourseBulletinSelectableResource listItem1 = (ListItemCourseBulletinSelectableResource) o1;
        ListItemCourseBulletinSelectableResource listItem2 = (ListItemCourseBulletinSelectableResource) o2;

        // Example: two rows wrapping equal resources return true, so DiffUtil treats them as one
        // entry that may have moved.
        return listItem1.getCourseResource().equals(listItem2.getCourseResource());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object o1 = oldItems.get(oldItemPosition);
        Object o2 = newItems.get(newItemPosition);

        if (o1 == o2) {
            return true;
        }
        if (o2 == null || o1 == null || o1.getClass() != o2.getClass()) {
            return false;
        }

        ListItemCourseBulletinSelectableResource listItem1 = (ListItemCourseBulletinSelectableResource) o1;
        ListItemCourseBulletinSelectableResource listItem2 = (ListItemCourseBulletinSelectableResource) o2;

        // The selection flag is not compared, so two rows with equal resource properties but
        // different isSelected values count as unchanged and are not redrawn.
        return listItem1.getCourseResource().equalsInProperties(listItem2.getCourseResource());
    }
}
