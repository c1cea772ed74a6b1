package seltavan.app.common;

import android.view.View;
import android.widget.TextView;

import com.seltavan.R;

/**
 * Shows the text of a ListItemListInformation, the line at the start or end of a list that says
 * there are no items, that more can be pulled, or that getting them failed.
 */
public class ViewHolderListInformationItem extends BaseViewHolder {

    private final TextView text;

    public ViewHolderListInformationItem(View view) {
        super(view);
        text = view.findViewById(R.id.list_information_text);
    }

    @Override
    protected void setDataItem(BaseListItem baseListItem) {
        super.setDataItem(baseListItem);
        // The cast assumes this holder is only bound to ListItemListInformation; any other item
        // throws ClassCastException.
        String information = ((ListItemListInformation) baseListItem).getText();
        // A null text clears the row, so a reused holder never keeps an earlier message.
        text.setText(information == null ? "" : information);
    }
}
