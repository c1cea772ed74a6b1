/*
 * Tells DiffUtil how two lists of bulletin rows differ. areItemsTheSame counts two rows as the
 * same entry when their LightBulletin objects are equal. areContentsTheSame then uses
 * equalsInProperties to decide whether that entry must be redrawn. Before casting, both methods
 * return true for the same reference and false when either row is null or the two rows are of
 * different classes.
 */
package seltavan.app.courses;

import androidx.recyclerview.widget.DiffUtil;

import seltavan.app.common.BaseListItem;

import java.util.ArrayList;

public class ListItemCourseBulletinDiffCallback extends DiffUtil.Callback{

    /**
     * Both lists are kept as passed in, not copied, so they must stay unchanged while DiffUtil
     * reads sizes and positions.
     */
    private final ArrayList<BaseListItem> oldItems;
    private final ArrayList<BaseListItem> newItems;

    public ListItemCourseBulletinDiffCallback(ArrayList<BaseListItem> oldItems, ArrayList<BaseListItem> newItems)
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
        // Rows of different classes never match, and this check keeps two different classes from
        // reaching the casts below.
        if (o2 == null || o1 == null || o1.getClass() != o2.getClass()) {
            return false;
        }

        ListItemCourseBulletin listItem1 = (ListItemCourseBulletin) o1;
        ListItemCourseBulletin listItem2 = (ListItemCourseBulletin) o2;

        // Example: old and new rows holding equal bulletins return true here, and DiffUtil then
        // calls areContentsTheSame on the same pair.
        return listItem1.getLightBulletin().equals(listItem2.getLightBulletin());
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

        ListItemCourseBulletin listItem1 = (ListItemCourseBulletin) o1;
        ListItemCourseBulletin listItem2 = (ListItemCourseBulletin) o2;

        // A false result makes DiffUtil report a change at that position instead of a removal and
        // insertion.
        return listItem1.getLightBulletin().equalsInProperties(listItem2.getLightBulletin());
    }
}
