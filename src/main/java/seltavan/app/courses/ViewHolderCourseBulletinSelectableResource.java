/*
 * Fills a selectable course resource row. It sets the checkbox from the item's selected flag,
 * shows the resource title, and builds the icon's content description from a type label looked up
 * by string id, followed by the resources description. It then loads the icon image from its URL
 * when one is given.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.model.jsonclasses.CourseResource;
import seltavan.app.model.jsonclasses.ElementType;
import seltavan.app.model.jsonclasses.LearningToolElementTypes;

public class ViewHolderCourseBulletinSelectableResource extends BaseViewHolder
{
    
    @BindView(R.id.list_item_icon) ImageView icon;
    @BindView(R.id.list_item_title) TextView title;
    @BindView(R.id.course_bulletin_selectable_resource_checkbox) CheckBox checkbox;
    
    public ViewHolderCourseBulletinSelectableResource(View parent)
    {
        super(parent);
    }
    
    @Override
    protected void setDataItem(BaseListItem dataItem)
    {
        super.setDataItem(dataItem);
        ListItemCourseBulletinSelectableResource listItemCourseBulletinSelectableResource = (ListItemCourseBulletinSelectableResource) dataItem;
        CourseResource courseResource = listItemCourseBulletinSelectableResource.getCourseResource();
        // Learning tool elements get their label from the learning tool id, and every other
        // resource gets it from its element type name. compareTo returning 0 means an exact,
        // case-sensitive match. getElementType must not be null here.
        Integer elementTypeRes;
        if(courseResource.getElementType().compareTo("LearningToolElement") == 0)
        {
            elementTypeRes = LearningToolElementTypes.getLearningToolElementTypeStringId(courseResource.getLearningToolId());
         }
        else
        {
            elementTypeRes = ElementType.getElementTypeStringId(courseResource.getElementType());
        }
        // The Integer is unboxed for getString, so both lookups must return a non-null id.
        String elementTypeString = getCurrentView().getContext().getString(elementTypeRes);

        checkbox.setChecked(listItemCourseBulletinSelectableResource.isSelected());
        // The type label and the resources description are joined with no separator added between
        // them.
        icon.setContentDescription(elementTypeString.concat(getCurrentView().getContext().getString(R.string.description_resources)));
        title.setText(courseResource.getTitle());
        // Clears the previous icon, so a resource without an icon URL shows no image instead of a
        // stale one.
        icon.setImageResource(0);
        if (courseResource.getIconUrl() != null)
        {
            ImageLoader.getInstance().displayImage(courseResource.getIconUrl(), icon, BitmapUtils.getDefaultDisplayOptions());
        }
    }
}
