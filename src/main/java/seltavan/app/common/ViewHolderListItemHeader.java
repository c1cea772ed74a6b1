/*
 * Binds a ListItemHeader's text and colour to the row's title view, remembering the layout's own
 * colours when the holder is made so that a reused row can be reset to them.
 */
package seltavan.app.common;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavan.R;

/**
 * Shows a ListItemHeader, in the colour it asks for or else the layout's own.
 */
public class ViewHolderListItemHeader extends BaseViewHolder {

    private final TextView text;
    private final ColorStateList originalTextColor;

    public ViewHolderListItemHeader(View view) {
        super(view);
        text = view.findViewById(R.id.title);
        originalTextColor = text.getTextColors();
    }

    @Override
    protected void setDataItem(BaseListItem baseListItem) {
        super.setDataItem(baseListItem);
        ListItemHeader header = (ListItemHeader) baseListItem;
        text.setText(header.getText());
        // The reset matters because holders are reused: without it, a header with colour 0 would
        // keep the colour of a coloured header shown earlier in the same row.
        if (header.getTextColor() != 0) {
            text.setTextColor(ContextCompat.getColor(text.getContext(), header.getTextColor()));
        } else {
            text.setTextColor(originalTextColor);
        }
    }
}
