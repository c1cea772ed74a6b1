/*
 * Connects the icon, title and checkbox fields of ViewHolderCourseBulletinSelectableResource to
 * the views with matching ids under source. unbind sets those fields back to null.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ViewHolderCourseBulletinSelectableResource_ViewBinding implements Unbinder
{
    private ViewHolderCourseBulletinSelectableResource target;

    public ViewHolderCourseBulletinSelectableResource_ViewBinding(ViewHolderCourseBulletinSelectableResource target, View source)
    {
        this.target = target;

        // If a required id is missing or its view has another type, this fails, and the quoted
        // field description appears in the error.
        target.icon = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.course_bulletin_selectable_resource_checkbox, "field 'checkbox'", CheckBox.class);
    }

    @Override
    public void unbind()
    {
        ViewHolderCourseBulletinSelectableResource target = this.target;
        // The first unbind clears target, so a second call throws instead of doing nothing.
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.title = null;
        target.checkbox = null;
    }
}
