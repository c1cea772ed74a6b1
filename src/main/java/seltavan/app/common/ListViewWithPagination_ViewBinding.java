package seltavan.app.common;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ListViewWithPagination_ViewBinding implements Unbinder {
    private ListViewWithPagination target;

    public ListViewWithPagination_ViewBinding(ListViewWithPagination target) {
        this(target, target);
    }

    public ListViewWithPagination_ViewBinding(ListViewWithPagination target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.base_swipe_refresh_view, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.baseRecycleView = Utils.findRequiredViewAsType(source, R.id.base_recycle_view, "field 'baseRecycleView'", BaseRecycleView.class);
    }

    @Override
    public void unbind() {
        ListViewWithPagination target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.baseRecycleView = null;
    }
}
