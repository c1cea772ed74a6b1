/*
 * Holds a list of message threads, either from a paged response with totals or built locally with
 * a remembered list position. sortMessageThreads reorders the list in place with the comparator
 * supplied by FragmentInstantMessages.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.messages.instant_messages.FragmentInstantMessages;

import java.util.ArrayList;
import java.util.Collections;

public class InstantMessageThreadList extends BaseJsonClass {
    private ArrayList<InstantMessageThread> EntityArray;
    private int Total;
    private int CurrentPageIndex;
    private int PageSize;
    private long LastReadInstantMessageId;
    /**
     * Set only through the second constructor and setCurrentPosition, never from the paging
     * fields.
     */
    private int currentPosition;

    public InstantMessageThreadList() {
    }

    public void sortMessageThreads() {
        // Sorts in place, so EntityArray must not be null.
        Collections.sort(this.EntityArray, FragmentInstantMessages.sortInstantMessageThreads());
    }

    public InstantMessageThreadList(ArrayList<InstantMessageThread> entityArray, int currentPosition) {
        this.EntityArray = entityArray;
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public ArrayList<InstantMessageThread> getInstantMessageThreads() {
        // Returns the same list object as getEntityArray, so a sort is visible through both
        // getters.
        return EntityArray;
    }
    public long getLastReadInstantMessageId() {
        return LastReadInstantMessageId;
    }
    public ArrayList<InstantMessageThread> getEntityArray() {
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
