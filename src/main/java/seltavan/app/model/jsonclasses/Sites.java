/*
 * Paging envelope for a list of sites, giving the total count, the current page index and the page
 * size, read from JSON.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class Sites extends BaseJsonClass
{
    private int Total;
    private int CurrentPageIndex;
    private int PageSize;
    private ArrayList<Site> EntityArray;

    public int getTotal() {
        return Total;
    }

    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }
}
