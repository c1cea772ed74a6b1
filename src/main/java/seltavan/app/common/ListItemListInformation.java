package seltavan.app.common;

import com.seltavan.R;

public class ListItemListInformation extends BaseListItem {
    private String text = "";
    private boolean isStart = false;

    public ListItemListInformation(String text, boolean isStart) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_list_information, ViewHolderListInformationItem.class));
        this.text = text;
        this.isStart = isStart;
    }

    public String getText() {
        return text;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setText(String text) {
        this.text = text;
    }
}
