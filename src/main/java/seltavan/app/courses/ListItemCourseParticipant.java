/*
 * Wraps a CourseParticipant as a row drawn by ViewHolderCourseParticipant, with a flag fixed at
 * construction and returned by showLastVisited.
 */
package seltavan.app.courses;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.CourseParticipant;

public class ListItemCourseParticipant extends BaseListItem {
    private final boolean showLastVisited;
    private CourseParticipant courseParticipant;

    public ListItemCourseParticipant(CourseParticipant courseParticipant, boolean showLastVisited) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_course_participant, ViewHolderCourseParticipant.class));
        this.courseParticipant = courseParticipant;
        this.showLastVisited = showLastVisited;
    }

    public boolean showLastVisited()
    {
        return showLastVisited;
    }
    public CourseParticipant getCourseParticipant() {
        return courseParticipant;
    }
}
