/*
 * Wraps one CourseFeature as a list row; the constructor pairs the list_item_course_feature layout
 * with ViewHolderCourseFeature so the adapter builds that holder for it.
 */
package seltavan.app.courses;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.CourseFeature;

public class ListItemCourseFeature extends BaseListItem {


    private CourseFeature courseFeature;

    public ListItemCourseFeature(CourseFeature courseFeature) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_course_feature, ViewHolderCourseFeature.class));
        this.courseFeature = courseFeature;
    }

    public CourseFeature getCourseFeature() {
        return courseFeature;
    }
}
