/*
 * Models one course participant: person id, full name, last visit time, picture URL and role from
 * annotated JSON keys, plus task counts and a flag for whether the participant can have tasks.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class CourseParticipant extends BaseJsonClass {
  @SerializedName("PersonId")
  @Expose
  private Integer personId;

  @SerializedName("FullName")
  @Expose
  private String fullName;

  @SerializedName("LastVisited")
  @Expose
  private DateTime lastVisited;

  @SerializedName("PictureUrl")
  @Expose
  private String pictureUrl;

  @SerializedName("Role")
  @Expose
  private String role;

  /**
   * Task fields are primitives, so they read as false or 0 when not set, unlike the boxed
   * personId, which can be null.
   */
  private boolean CanHaveTasks;

  private int CompletedTasks;
  private int TotalTasks;

  public boolean canHaveTasks() {
    return CanHaveTasks;
  }

  public int getCompletedTasks() {
    return CompletedTasks;
  }

  public int getTotalTasks() {
    return TotalTasks;
  }

  public Integer getPersonId() {
    return personId;
  }

  public String getFullName() {
    return fullName;
  }

  public DateTime getLastVisited() {
    return lastVisited;
  }

  public String getPictureUrl() {
    return pictureUrl;
  }

  public String getRole() {
    return role;
  }
}
