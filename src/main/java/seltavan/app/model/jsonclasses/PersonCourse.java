/*
 * Holds one course entry as Gson reads it, with each exposed field mapped to a capitalized JSON
 * key, and turns a few stored values into display values. The title falls back from the friendly
 * name to the raw title. A missing course color becomes the same default hex string that the
 * scheme lookup uses. A private lookup maps a scheme key such as "aqua-2" to three hex colors, and
 * the static getCourseColor(String) exposes only the first of them, so a color can be picked from
 * a scheme key without an instance.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import seltavan.app.common.TextUtils;

import org.joda.time.DateTime;

public class PersonCourse extends BaseJsonClass{

    @Expose
    @SerializedName("CourseId")
    private Integer courseId;
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("FriendlyName")
    private String friendlyName;
    @Expose
    @SerializedName("LastUpdatedUtc")
    private DateTime lastUpdatedUtc;
    @Expose
    @SerializedName("NewNotificationsCount")
    private Integer newNotificationsCount;
    @Expose
    @SerializedName("NewBulletinsCount")
    private Integer newBulletinsCount;
    @Expose
    @SerializedName("Url")
    private String url;
    @Expose
    @SerializedName("CourseColor")
    private String courseColor;
    private boolean HasStudentPermissions;
    private boolean HasAdminPermissions;

    /**
     * Read-only, like hasAdminPermissions; no setter exists, so the value can only come from
     * deserialization.
     */
    public boolean HasStudentPermissions() {
        return HasStudentPermissions;
    }

    public boolean hasAdminPermissions() {
        return HasAdminPermissions;
    }

    public Integer getCourseId() {
        return courseId;
    }

    /**
     * Prefers the friendly name and falls back to the raw title only when the friendly name is
     * null or empty. For example, friendlyName "" with title "Math 1" gives "Math 1", while
     * friendlyName "Maths" gives "Maths"; both calls to getFriendlyName read the same field.
     */
    public String getTitle() {
        String fn = getFriendlyName();
        return fn == null || fn.isEmpty() ? title : getFriendlyName();
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public DateTime getLastUpdatedUtc() {
        return lastUpdatedUtc;
    }

    public Integer getNewNotificationsCount() {
        return newNotificationsCount;
    }

    public void setNewNotificationsCount(Integer newNotificationsCount) {
        this.newNotificationsCount = newNotificationsCount;
    }

    public Integer getNewBulletinsCount() {
        return newBulletinsCount;
    }

    public String getUrl() {
        return url;
    }

    /**
     * When TextUtils.isNullOrEmpty reports the stored color as missing, returns "#e9eded", the
     * same value getHexColors gives as its first entry for a null or unknown key, so both paths
     * agree on the fallback.
     */
    public String getCourseColor() {
        if (TextUtils.isNullOrEmpty(courseColor)) {
            return "#e9eded";
        }
        return courseColor;
    }

    /**
     * Returns a new three-element array in the fixed order alpha, dark, primary for the given
     * scheme key; each call builds a fresh array, so a caller may modify it without affecting
     * later calls.
     */
    private static String[] getHexColors(String key) {

        // A null key cannot go into the string switch below, which would throw a
        // NullPointerException, so it is answered first with the default triple.
        if (key == null) {
            return new String[]{"#e9eded", "#555555", "#cdd6d6"};
        }
        // key is a named color scheme, e.g. "peach-1"
        String color_primary_alpha;
        String color_primary_dark;
        String color_primary;

        // Matching is exact and case-sensitive, so "Peach-1" or " peach-1" falls to the default
        // branch.
        switch(key) {
            case "peach-1":
                color_primary_alpha = "#fdf3da";
                color_primary_dark = "#524939";
                color_primary = "#fae3aa";
                break;
            case "peach-2":
                color_primary_alpha = "#fae1a1";
                color_primary_dark = "#524939";
                color_primary = "#f7d271";
                break;
            case "peach-3":
                color_primary_alpha = "#fccd9c";
                color_primary_dark = "#943713";
                color_primary = "#fbb46a";
                break;
            case "peach-4":
                color_primary_alpha = "#f6be9b";
                color_primary_dark = "#92553D";
                color_primary = "#f2a06c";
                break;
            case "peach-5":
                color_primary_alpha = "#eda88e";
                color_primary_dark = "#A45745";
                color_primary = "#e68662";
                break;
            case "ruby-1":
                color_primary_alpha = "#fcdad9";
                color_primary_dark = "#671B18";
                color_primary = "#f8acaa";
                break;
            case "ruby-2":
                color_primary_alpha = "#f7a3a0";
                color_primary_dark = "#671B18";
                color_primary = "#f37571";
                break;
            case "ruby-3":
                color_primary_alpha = "#e39a97";
                color_primary_dark = "#3B100E";
                color_primary = "#d8736f";
                break;
            case "aqua-1":
                color_primary_alpha = "#ccf2ec";
                color_primary_dark = "#006353";
                color_primary = "#a3e8dd";
                break;
            case "aqua-2":
                color_primary_alpha = "#99e5d9";
                color_primary_dark = "#006353";
                color_primary = "#70dbca";
                break;
            case "aqua-3":
                color_primary_alpha = "#7fd0c3";
                color_primary_dark = "#00463B";
                color_primary = "#5ac2b2";
                break;
            case "pacific-1":
                color_primary_alpha = "#d2ebf7";
                color_primary_dark = "#0C4864";
                color_primary = "#a7d8ef";
                break;
            case "pacific-2":
                color_primary_alpha = "#8fccea";
                color_primary_dark = "#0C4864";
                color_primary = "#64b8e2";
                break;
            case "pacific-3":
                color_primary_alpha = "#8ac0da";
                color_primary_dark = "#083043";
                color_primary = "#63abce";
                break;
            case "pacific-4":
                color_primary_alpha = "#8ac0da";
                color_primary_dark = "#083043";
                color_primary = "#63abce";
                break;
            case "aurora-1":
                color_primary_alpha = "#f0e5f2";
                color_primary_dark = "#6B3178";
                color_primary = "#dcc3e1";
                break;
            case "aurora-2":
                color_primary_alpha = "#d9bddf";
                color_primary_dark = "#6B3178";
                color_primary = "#c59bce";
                break;
            case "aurora-3":
                color_primary_alpha = "#c9a1d3";
                color_primary_dark = "#4E2458";
                color_primary = "#b57ec3";
                break;
            // smog-1 yields the same triple as the default branch and the null key, so an unknown
            // scheme looks the same as smog-1.
            case "smog-1":
                color_primary_alpha = "#e9eded";
                color_primary_dark = "#555555";
                color_primary = "#cdd6d6";
                break;
            case "smog-2":
                color_primary_alpha = "#c9d2d2";
                color_primary_dark = "#555555";
                color_primary = "#adbbbb";
                break;
            case "smog-3":
                color_primary_alpha = "#bec5c6";
                color_primary_dark = "#444444";
                color_primary = "#a3adae";
                break;
            // Returns directly here because the three locals above are never assigned on this
            // path, which Java's definite-assignment check would reject at the final return.
            default:
                String default_0 = "#e9eded"; //default background color
                String default_1 = "#555555"; //darker gray
                String default_2 = "#cdd6d6"; //light gray
                return new String[]{default_0, default_1, default_2};
        }
        // Index 0 is the alpha color, 1 the dark one and 2 the primary one; getCourseColor(String)
        // below reads only index 0.
        return new String[]{color_primary_alpha, color_primary_dark, color_primary};
    }


    /**
     * Static overload that takes a scheme key rather than using an instance; for "ruby-2" it
     * returns "#f7a3a0", and for null or an unknown key it returns "#e9eded".
     */
    public static String getCourseColor(String coursetype) {
        return getHexColors(coursetype)[0];
    }
}
