/*
 * Carries one page of stream items with its total, page index and page size, each bound to its
 * capitalised JSON key by the annotations.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntityListOfStreamItemV2 extends BaseJsonClass {
    @SerializedName("EntityArray")
    @Expose
    public ArrayList<StreamItemV2> entityArray = null;
    @SerializedName("Total")
    @Expose
    public Integer total;
    @SerializedName("CurrentPageIndex")
    @Expose
    public Integer currentPageIndex;
    @SerializedName("PageSize")
    @Expose
    public Integer pageSize;

    public ArrayList<StreamItemV2> getEntityArray() {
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
