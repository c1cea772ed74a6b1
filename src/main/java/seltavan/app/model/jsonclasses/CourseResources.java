/*
 * Pairs the paged resource list of a course with the URL for adding a new element to it.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CourseResources extends BaseJsonClass {

  @SerializedName("Resources")
  @Expose
  private CourseResourceList resources;
  @SerializedName("AddElementUrl")
  @Expose
  private String addElementUrl;

  public CourseResourceList getResources() {
    return resources;
  }

  public String getAddElementUrl() {
    return addElementUrl;
  }
}
