/*
 * Holds one page of a person's courses with total, page index and page size. The constructor sets
 * only the list and page index, so Total and PageSize stay 0 until their setters run. Every field
 * can be replaced afterwards through its setter.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class ListOfCourses extends BaseJsonClass {


    private ArrayList<PersonCourse> EntityArray;
    private int Total;
    private int CurrentPageIndex;
    private int PageSize;

    public ArrayList<PersonCourse> getEntityArray() {
        return EntityArray;
    }

    public ListOfCourses(ArrayList<PersonCourse> personCourses, int CurrentPageIndex) {
        this.EntityArray = personCourses;
        this.CurrentPageIndex = CurrentPageIndex;
    }

    public int getTotal() {
        return Total;
    }

    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setEntityArray(ArrayList<PersonCourse> entityArray) {
        EntityArray = entityArray;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        CurrentPageIndex = currentPageIndex;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }
}
