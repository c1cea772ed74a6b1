/*
 * Carries one page of light bulletins with its total, page index and page size, each bound to its
 * JSON key by the annotations.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntityListOfLightBulletins extends BaseJsonClass {
    /**
     * The fields are public as well as having getters, and any of them stays null when its key is
     * missing.
     */
    @SerializedName("EntityArray")
    @Expose
    public ArrayList<LightBulletin> entityArray = null;
    @SerializedName("Total")
    @Expose
    public Integer total;
    @SerializedName("CurrentPageIndex")
    @Expose
    public Integer currentPageIndex;
    @SerializedName("PageSize")
    @Expose
    public Integer pageSize;

    public ArrayList<LightBulletin> getEntityArray() {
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
