/*
 * Wires ActivityWebView to its layout: the constructor looks up four required views by id into the
 * activity's fields and attaches a debouncing click listener on the back button container that
 * calls onClickBack, and unbind undoes both.
 */
package seltavan.app.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ActivityWebView_ViewBinding implements Unbinder {
  private ActivityWebView target;

  private View view7f090056;

  @UiThread
  public ActivityWebView_ViewBinding(ActivityWebView target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityWebView_ViewBinding(final ActivityWebView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if a view is missing or has another type.
    target.webViewStack = Utils.findRequiredViewAsType(source, R.id.web_view_container, "field 'webViewStack'", RelativeLayout.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.web_view_progress, "field 'loadingProgressBar'", ProgressBar.class);
    target.openInWebBtn = Utils.findRequiredViewAsType(source, R.id.open_in_web_button, "field 'openInWebBtn'", ImageView.class);
    target.webViewTitle = Utils.findRequiredViewAsType(source, R.id.web_view_title, "field 'webViewTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_button_container, "method 'onClickBack'");
    // Kept so unbind can detach the listener.
    view7f090056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityWebView target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewStack = null;
    target.loadingProgressBar = null;
    target.openInWebBtn = null;
    target.webViewTitle = null;

    // Detaching the listener drops its reference to the activity.
    view7f090056.setOnClickListener(null);
    view7f090056 = null;
  }
}
