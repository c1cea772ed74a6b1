/*
 * Holds one page of notifications with total, page index and page size. The two-argument
 * constructor sets only the list and page index, leaving Total and PageSize at 0.
 * getCurrentListPosition returns the same value as getCurrentPageIndex.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class NotificationList extends BaseJsonClass  {

    private ArrayList<Notification> EntityArray;
    private int Total;
    private int CurrentPageIndex;
    private int PageSize;

    public NotificationList(ArrayList<Notification> entityArray, int currentPageIndex) {
        this.EntityArray = entityArray;
        this.CurrentPageIndex = currentPageIndex;
    }
    public int getCurrentListPosition() {
        return CurrentPageIndex;
    }

    public NotificationList() {
    }

    public ArrayList<Notification> getEntityArray() {
        return EntityArray;
    }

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
