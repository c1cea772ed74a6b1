/*
 * Wraps one CourseResource as a list row; the constructor pairs the list_item_course_resource
 * layout with ViewHolderCourseResource.
 */
package seltavan.app.courses;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.CourseResource;

public class ListItemCourseResource extends BaseListItem {

    private final CourseResource courseResource;

    public ListItemCourseResource(CourseResource courseResource) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_course_resource, ViewHolderCourseResource.class));
        this.courseResource = courseResource;
    }

    public CourseResource getCourseResource() {
        return courseResource;
    }
}
