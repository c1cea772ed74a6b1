/*
 * Holds one page of organisations with total, page index and page size. getOrganisations returns
 * the EntityArray list itself, and no field has a setter.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class Organisations extends BaseJsonClass {

    private ArrayList<Organisation> EntityArray;
    private int Total;
    private int CurrentPageIndex;
    private int PageSize;

    public ArrayList<Organisation> getOrganisations() {
        return EntityArray;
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


}
