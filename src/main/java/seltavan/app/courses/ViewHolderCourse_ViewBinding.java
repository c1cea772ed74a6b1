/*
 * Butter Knife binding for a course row. The constructor looks up four required views in the
 * source view and writes them into the target holder's fields. unbind nulls those fields and drops
 * the target.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

/**
 * Binds the course row's badge, title, last-updated line and avatar; all four views are required.
 */
public class ViewHolderCourse_ViewBinding implements Unbinder
{
    private ViewHolderCourse target;

    public ViewHolderCourse_ViewBinding(ViewHolderCourse target, View source)
    {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field name if the id is missing or the view
        // is of another type.
        target.notificationCount = Utils.findRequiredViewAsType(source, R.id.list_item_notification_count, "field 'notificationCount'", TextView.class);
        target.courseName = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'courseName'", TextView.class);
        target.lastUpdated = Utils.findRequiredViewAsType(source, R.id.list_item_secondary_text, "field 'lastUpdated'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'icon'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        ViewHolderCourse target = this.target;
        // Because the first call clears target, a second unbind call throws instead of nulling the
        // fields again.
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.notificationCount = null;
        target.courseName = null;
        target.lastUpdated = null;
        target.icon = null;
    }
}
