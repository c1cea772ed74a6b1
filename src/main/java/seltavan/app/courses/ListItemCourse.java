/*
 * Wraps one PersonCourse as a list row; the constructor pairs the list_item_course layout with
 * ViewHolderCourse, which reads the course back through getCourseItem.
 */
package seltavan.app.courses;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.PersonCourse;

public class ListItemCourse extends BaseListItem {


    private final PersonCourse courseItem;

    public ListItemCourse(PersonCourse personCourse) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_course, ViewHolderCourse.class));
        courseItem = personCourse;
    }

    public PersonCourse getCourseItem() {
        return courseItem;
    }

}
