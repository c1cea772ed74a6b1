/*
 * Connects ActivityDisplayMedia's toolbar field to its view, found in the window's decor view
 * unless a source view is given; unbind clears the field, and a second unbind throws.
 */
package seltavan.app.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ActivityDisplayMedia_ViewBinding implements Unbinder
{
	private ActivityDisplayMedia target;

	public ActivityDisplayMedia_ViewBinding(ActivityDisplayMedia target)
	{
		this(target, target.getWindow().getDecorView());
	}

	public ActivityDisplayMedia_ViewBinding(ActivityDisplayMedia target, View source)
	{
		this.target = target;
		// Throws if the view is missing or is not a Toolbar.
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.view_media_toolbar, "field 'toolbar'", Toolbar.class);
	}

	@Override
	public void unbind()
	{
		ActivityDisplayMedia target = this.target;
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.toolbar = null;
	}
}
