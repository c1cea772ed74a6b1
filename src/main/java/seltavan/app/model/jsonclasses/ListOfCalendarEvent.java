/*
 * Holds one page of calendar events with the total count, page index and page size.
 * @SerializedName maps each lower-case field to a capitalised JSON key, and @Expose marks all four
 * fields for Gson when exposure filtering is on. The event list has only a getter, while total,
 * index and size can also be set.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListOfCalendarEvent extends BaseJsonClass {

    @SerializedName("EntityArray")
    @Expose
    private List<CalendarEventCourse> entityArray;
    @SerializedName("Total")
    @Expose
    private Integer total;
    @SerializedName("CurrentPageIndex")
    @Expose
    private Integer currentPageIndex;
    @SerializedName("PageSize")
    @Expose
    private Integer pageSize;

    public List<CalendarEventCourse> getEntityArray() {
        return entityArray;
    }


    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(Integer currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

}
