/*
 * Binds a row for an element link. The type label and the icon's description come from the same
 * lookup ViewHolderCourseResource uses, and the icon is loaded by the shared ImageLoader. A remove
 * button shows only when the list item allows removal.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.model.jsonclasses.ElementLink;

/**
 * Row for an element link, with a remove button when the row allows it.
 */
public class ViewHolderElementLink extends BaseViewHolder
{
    private final ImageView icon;
    private final TextView title;
    private final TextView elementType;
    private final ImageView removeButton;

    public ViewHolderElementLink(View parent)
    {
        super(parent);
        icon = parent.findViewById(R.id.list_item_icon);
        title = parent.findViewById(R.id.list_item_title);
        elementType = parent.findViewById(R.id.list_item_secondary_text);
        removeButton = parent.findViewById(R.id.list_item_remove);
    }

    @Override
    protected void setDataItem(BaseListItem dataItem)
    {
        super.setDataItem(dataItem);
        ListItemElementLink listItemElementLink = (ListItemElementLink) dataItem;
        ElementLink elementLink = listItemElementLink.getElementLink();

        title.setText(elementLink.getTitle());
        // Reuses the resource row's lookup, so a learning tool link is labelled by its tool id and
        // any other link by its element type.
        int elementTypeRes = ViewHolderCourseResource.getElementTypeStringId(elementLink.getElementType(), elementLink.getLearningToolId());
        elementType.setText(elementTypeRes);
        // The spoken description is the type label directly followed by the resources string, with
        // no separator added here.
        icon.setContentDescription(getCurrentView().getContext().getString(elementTypeRes).concat(getCurrentView().getContext().getString(R.string.description_resources)));

        // Clearing the image first keeps a recycled row from showing an earlier link's icon while
        // the new one loads, or when this link has no icon URL.
        icon.setImageResource(0);
        if (elementLink.getIconUrl() != null)
        {
            ImageLoader.getInstance().displayImage(elementLink.getIconUrl(), icon, BitmapUtils.getDefaultDisplayOptions());
        }

        removeButton.setVisibility(listItemElementLink.isRemovable() ? View.VISIBLE : View.GONE);
        // The description is set even when the button is hidden, and it names the link's title so
        // a screen reader tells which link the button removes.
        removeButton.setContentDescription(getCurrentView().getContext().getString(R.string.bulletin_remove_resource, elementLink.getTitle()));
    }
}
