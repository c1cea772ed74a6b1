/*
 * A paginated list view that also carries the title shown on its tab, which can be changed after
 * construction.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;

import seltavan.app.common.ListViewWithPagination;

public class TabList extends ListViewWithPagination {
    private String tabTitle;

    public TabList(Context context, String tabTitle) {
        super(context, null);
        this.tabTitle = tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    /**
     * Only real items are counted, so a list holding nothing but temporary items or text still
     * reports empty.
     */
    public boolean isEmpty(){
        return getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() <=0;
    }
}
