/*
 * Holds a page of site links; only the list itself has a getter, and the paging fields have no
 * accessors.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class EntityListOfSiteLink {

    public EntityListOfSiteLink() {
    }

    private ArrayList<SiteLink> EntityArray;
    private Long Total;
    private Long CurrentPageIndex;
    private Long PageSize;


    public ArrayList<SiteLink> getEntityArray() {
        return EntityArray;
    }

}
