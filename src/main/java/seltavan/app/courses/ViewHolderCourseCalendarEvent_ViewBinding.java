/*
 * Assigns the title, subtext and icon fields of ViewHolderCourseCalendarEvent from views found by
 * id under source. unbind sets them back to null.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ViewHolderCourseCalendarEvent_ViewBinding implements Unbinder
{
    private ViewHolderCourseCalendarEvent target;

    public ViewHolderCourseCalendarEvent_ViewBinding(ViewHolderCourseCalendarEvent target, View source)
    {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
        target.subtext = Utils.findRequiredViewAsType(source, R.id.list_item_secondary_text, "field 'subtext'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'icon'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        ViewHolderCourseCalendarEvent target = this.target;
        // A second unbind throws because the first one already cleared target.
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.subtext = null;
        target.icon = null;
    }
}
