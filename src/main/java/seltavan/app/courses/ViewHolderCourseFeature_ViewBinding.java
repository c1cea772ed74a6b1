/*
 * Assigns the icon and title fields of ViewHolderCourseFeature from views found by id under
 * source. unbind sets both back to null.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ViewHolderCourseFeature_ViewBinding implements Unbinder
{
    private ViewHolderCourseFeature target;

    public ViewHolderCourseFeature_ViewBinding(ViewHolderCourseFeature target, View source)
    {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind()
    {
        ViewHolderCourseFeature target = this.target;
        // target is set to null by the first unbind, so calling it again throws
        // IllegalStateException.
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.icon = null;
        target.title = null;
    }
}
