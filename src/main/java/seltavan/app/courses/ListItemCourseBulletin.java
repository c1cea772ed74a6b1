/*
 * Wraps a bulletin summary together with the id and name of its course as a row drawn by
 * ViewHolderCourseBulletin. ListItemCourseBulletinDiffCallback compares rows of this type by their
 * LightBulletin only.
 */
package seltavan.app.courses;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.LightBulletin;

public class ListItemCourseBulletin extends BaseListItem {

    private final LightBulletin lightBulletin;
    /**
     * A boxed Integer, so it may be null; compare it with equals, not ==.
     */
    private final Integer courseId;
    private final String courseName;

    public Integer getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public ListItemCourseBulletin(LightBulletin lightBulletin, Integer courseId, String courseName) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_course_bulletin, ViewHolderCourseBulletin.class));
        this.lightBulletin = lightBulletin;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    public LightBulletin getLightBulletin() {
        return lightBulletin;
    }
}
