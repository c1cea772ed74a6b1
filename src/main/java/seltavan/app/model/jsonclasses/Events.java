/*
 * Holds a page of calendar events with its paging numbers; the counters are primitives, so they
 * read as 0 rather than null when never set.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class Events extends BaseJsonClass {
    private ArrayList<CalendarEventV2> EntityArray;
    private int Total;
    private int CurrentPageIndex;
    private int PageSize;

    public Events() {
    }

    public ArrayList<CalendarEventV2> getEntityArray() {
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
