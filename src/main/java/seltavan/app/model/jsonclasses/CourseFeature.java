/*
 * Models a course feature tree read from JSON, where each node has a name, a URL and optional
 * child features. findFeature searches the tree by name, and getItemName turns a known feature
 * name into a localized label.
 */
package seltavan.app.model.jsonclasses;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltavan.R;

import seltavan.app.common.TextUtils;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class CourseFeature extends BaseJsonClass {
  @SerializedName("Name")
  @Expose
  private String name;

  @SerializedName("Url")
  @Expose
  private String url;

  @SerializedName("Features")
  @Expose
  private ArrayList<CourseFeature> features;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public ArrayList<CourseFeature> getFeatures() {
    return features;
  }

  /**
   * Matches this node first and then searches each child's subtree in turn; a match below the top
   * level returns the child of this node that contains it. Example: asking the root for
   * "Course.StatusAndFollowUp.Assessments" under "Course.StatusAndFollowUp" returns the
   * "Course.StatusAndFollowUp" node. The name of every node visited must be non-null.
   */
  public CourseFeature findFeature(String name) {
    if (this.name.equals(name)) {
      return this;
    }
    if (features != null) {
      for (CourseFeature feature : features) {
        if (feature.findFeature(name) != null) {
          return feature;
        }
      }
    }
    return null;
  }

  /**
   * Two participant names share one label; any unmapped name is logged as an error and returned as
   * it is, so the screen still shows the raw key.
   */
  public String getItemName(Context context) {
    if (name.equals("Course.Bulletins")) {
      return context.getString(R.string.course_feature_bulletins);
    } else if (name.equals("Course.LatestChanges")) {
      return context.getString(R.string.course_latest_changes);
    } else if (name.equals("Course.Events")) {
      return context.getString(R.string.course_feature_events);
    } else if (name.equals("Course.Tasks")) {
      return context.getString(R.string.course_feature_tasks);
    } else if (name.equals("Course.Planner")) {
      return context.getString(R.string.course_feature_planner);
    } else if (name.equals("Course.Resources")) {
      return context.getString(R.string.course_feature_resources);
    } else if (name.equals("Course.StatusAndFollowUp")) {
      return context.getString(R.string.course_feature_status_and_follow_up);
    } else if (name.equals("Course.Participants") || name.equals("Course.Participants.LastVisitedColumnVisible")) {
      return context.getString(R.string.participants_in_course);
    } else if (name.equals("Course.StatusAndFollowUp.Assessments")) {
      return context.getString(R.string.course_feature_assessments);
    } else if (name.equals("Course.StatusAndFollowUp.PersonalReport")) {
      return context.getString(R.string.course_feature_personal_report_student);
    } else if (name.equals("Course.StatusAndFollowUp.LearningObjectivesReport")) {
      // Goes through the shared helper with a resource id instead of formatting with the passed
      // context.
      return TextUtils.getStandardOrHigherEducationString(R.string.course_feature_learning_objective_progress_report);
    } else if (name.equals("Course.StatusAndFollowUp.SummaryReport")) {
      return context.getString(R.string.course_feature_summary);
    } else if (name.equals("Course.StatusAndFollowUp.AttendanceHigherEd")) {
      return context.getString(R.string.course_feature_attendance);
    } else {
      Log.appError("Feature name was not mapped: " + name);
      return name;
    }
  }
}
