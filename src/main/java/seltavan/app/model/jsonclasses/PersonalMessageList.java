/*
 * Holds one page of message previews from the API together with the server's paging values, plus a
 * local currentPosition that is not part of the server data.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

/**
 * Represents the 'PersonalMessageList' json object extracted from the api.
 */
public class PersonalMessageList extends BaseJsonClass{
    private ArrayList<PersonalMessagePreview> EntityArray;
    private int Total;
    private int CurrentPageIndex;
    private int PageSize;
    //Storing none-serverbased
    private int currentPosition;

    public PersonalMessageList() {
    }

    /**
     * Sets only the list and the position, leaving Total, CurrentPageIndex and PageSize at 0.
     */
    public PersonalMessageList(ArrayList<PersonalMessagePreview> EntityArray, int currentPosition){
        this.EntityArray = EntityArray;
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Returns the same list object as getEntityArray, so a change through either is seen by both.
     */
    public ArrayList<PersonalMessagePreview> getPersonMessageList() {
        return EntityArray;
    }

    public ArrayList<PersonalMessagePreview> getEntityArray() {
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
