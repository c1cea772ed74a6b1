package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.model.jsonclasses.CourseResource;
import seltavan.app.model.jsonclasses.ElementType;
import seltavan.app.model.jsonclasses.LearningToolElementTypes;

/**
 * Row for one course resource: its icon, title and kind, such as a folder or a file.
 */
public class ViewHolderCourseResource extends BaseViewHolder
{
    private final ImageView icon;
    private final TextView title;
    private final TextView elementType;

    public ViewHolderCourseResource(View parent)
    {
        super(parent);
        icon = parent.findViewById(R.id.list_item_icon);
        title = parent.findViewById(R.id.list_item_title);
        elementType = parent.findViewById(R.id.list_item_secondary_text);
    }

    @Override
    protected void setDataItem(BaseListItem dataItem)
    {
        super.setDataItem(dataItem);
        CourseResource courseResource = ((ListItemCourseResource) dataItem).getCourseResource();

        title.setText(courseResource.getTitle());
        // One string id feeds both the type label and the icon's content description, so the two
        // always agree.
        int elementTypeRes = getElementTypeStringId(courseResource.getElementType(), courseResource.getLearningToolId());
        elementType.setText(elementTypeRes);
        // The description is the type label followed directly by description_resources; no
        // separator is added here.
        icon.setContentDescription(getCurrentView().getContext().getString(elementTypeRes).concat(getCurrentView().getContext().getString(R.string.description_resources)));

        // Cleared first, so a resource with no icon URL shows no previous image.
        icon.setImageResource(0);
        // Only a null URL skips the loader; any other value, even empty, is passed to it.
        if (courseResource.getIconUrl() != null)
        {
            ImageLoader.getInstance().displayImage(courseResource.getIconUrl(), icon, BitmapUtils.getDefaultDisplayOptions());
        }
    }

    /**
     * Learning tool elements take their label from the tool id, all others from the element type.
     */
    static int getElementTypeStringId(String elementType, Integer learningToolId)
    {
        // The literal is compared first, so a null elementType falls through to the ElementType
        // lookup. The method is static and package-visible because ViewHolderElementLink uses it
        // too.
        if ("LearningToolElement".equals(elementType))
        {
            return LearningToolElementTypes.getLearningToolElementTypeStringId(learningToolId);
        }
        return ElementType.getElementTypeStringId(elementType);
    }
}
