package seltavan.app.common;

import com.seltavan.R;

/**
 * A section header row in a list, such as "This week" in the calendar or tasks, or a role in the
 * course participants.
 */
public class ListItemHeader extends BaseListItem {
    private final String text;
    /**
     * A colour resource id, or 0 for the layout's own colour.
     */
    private int textColor = 0;

    public ListItemHeader(String text) {
        // registerViewHolderType ties the header layout to ViewHolderListItemHeader and gives the
        // type id this item reports.
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_header, ViewHolderListItemHeader.class));
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * @param colorRes a colour resource id, for example R.color.seltavanRed600.
     */
    public void setTextColor(int colorRes) {
        // 0 brings back the layout's own colour; ViewHolderListItemHeader treats any other value
        // as a colour resource id.
        this.textColor = colorRes;
    }

    public int getTextColor() {
        return textColor;
    }
}
