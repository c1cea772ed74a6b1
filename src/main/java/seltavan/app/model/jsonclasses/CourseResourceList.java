/*
 * Holds one page of course resources with the total count, the current page index and the page
 * size.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CourseResourceList extends BaseJsonClass {
  @SerializedName("Total")
  @Expose
  private Integer total;
  @SerializedName("CurrentPageIndex")
  @Expose
  private Integer currentPageIndex;
  @SerializedName("PageSize")
  @Expose
  private Integer pageSize;
  /**
   * Stays null when the JSON has no EntityArray, so callers must handle a null list as well as an
   * empty one.
   */
  @SerializedName("EntityArray")
  @Expose
  private ArrayList<CourseResource> entityArray = null;

  public ArrayList<CourseResource> getEntityArray() {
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
