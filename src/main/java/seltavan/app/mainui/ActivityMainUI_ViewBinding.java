/*
 * Connects ActivityMainUI's annotated view fields to the views with matching ids in a given root
 * view, and nulls them again when unbind is called.
 */
package seltavan.app.mainui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seltavan.R;

public class ActivityMainUI_ViewBinding implements Unbinder {
  private ActivityMainUI target;

  public ActivityMainUI_ViewBinding(ActivityMainUI target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityMainUI_ViewBinding(ActivityMainUI target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_icon, "field 'floatingActionButton'", FloatingActionButton.class);
    target.viewPagerMainUI = Utils.findRequiredViewAsType(source, R.id.main_ui_viewpager, "field 'viewPagerMainUI'", ViewPagerMainUI.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.leftNavigationDrawer = Utils.findRequiredViewAsType(source, R.id.left_navigation_drawer, "field 'leftNavigationDrawer'", LeftNavigationDrawer.class);
    target.loadingScreen = Utils.findRequiredViewAsType(source, R.id.loading_screen, "field 'loadingScreen'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityMainUI target = this.target;
    // Unbinding works once; the target is set to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floatingActionButton = null;
    target.viewPagerMainUI = null;
    target.drawerLayout = null;
    target.leftNavigationDrawer = null;
    target.loadingScreen = null;
  }
}
