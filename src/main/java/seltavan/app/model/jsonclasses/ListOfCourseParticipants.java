/*
 * Holds one page of course participants with the total count, page index and page size, mapped
 * from capitalised JSON keys through @SerializedName. Each field has a getter and none has a
 * setter.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListOfCourseParticipants extends BaseJsonClass {

    @SerializedName("EntityArray")
    @Expose
    private List<CourseParticipant> entityArray = null;
    @SerializedName("Total")
    @Expose
    private Integer total;
    @SerializedName("CurrentPageIndex")
    @Expose
    private Integer currentPageIndex;
    @SerializedName("PageSize")
    @Expose
    private Integer pageSize;

    public List<CourseParticipant> getEntityArray() {
        return entityArray;
    }


    public Integer getTotal() {
        return total;
    }



    public Integer getCurrentPageIndex() {
        return currentPageIndex;
    }



    public Integer getPageSize() {
        return pageSize;
    }


}
