/*
 * Carries one page of element links together with the paging numbers that come with it; the
 * annotations bind each field to its capitalised JSON key.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntityListOfElementLink {

    @SerializedName("EntityArray")
    @Expose
    private ArrayList<ElementLink> entityArray = null;
    @SerializedName("Total")
    @Expose
    private Long total;
    @SerializedName("CurrentPageIndex")
    @Expose
    private Long currentPageIndex;
    @SerializedName("PageSize")
    @Expose
    private Long pageSize;

    public ArrayList<ElementLink> getEntityArray() {
        return entityArray;
    }

    public Long getTotal() {
        return total;
    }

    public Long getCurrentPageIndex() {
        return currentPageIndex;
    }

    public Long getPageSize() {
        return pageSize;
    }

}
