/*
 * Wraps a CourseResource as a row with a selection flag and is drawn by
 * ViewHolderCourseBulletinSelectableResource. The flag starts at the constructor value and can
 * later be changed in place with setSelected.
 */
package seltavan.app.courses;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.CourseResource;

public class ListItemCourseBulletinSelectableResource extends BaseListItem {

    private final CourseResource courseResource;
    /**
     * The only field that changes after construction; the matching diff callback compares
     * resources and never reads this flag.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected( boolean selected) {
        isSelected = selected;
    }

    public ListItemCourseBulletinSelectableResource(CourseResource courseResource, boolean isSelected) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_course_bulletin_selectable_resource, ViewHolderCourseBulletinSelectableResource.class));
        this.courseResource = courseResource;
        this.isSelected = isSelected;
    }

    public CourseResource getCourseResource() {
        return courseResource;
    }
}
