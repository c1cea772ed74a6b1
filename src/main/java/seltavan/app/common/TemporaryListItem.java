package seltavan.app.common;

/**
 * A list item that only stands in the list while something is going on, such as the pagination
 * spinner; BaseRecycleViewAdapter.removeTemporaryListItems removes every one of them.
 */
public abstract class TemporaryListItem extends BaseListItem {

    /**
     * Subclasses pass their registered view holder type; being a TemporaryListItem is what marks
     * them for removal.
     */
    public TemporaryListItem(int viewHolderType) {
        super(viewHolderType);
    }
}
