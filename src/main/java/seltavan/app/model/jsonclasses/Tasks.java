/*
 * A page of tasks from JSON, with the paging values kept as strings, plus a list position that the
 * two-argument constructor sets.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class Tasks extends BaseJsonClass
{
	private int currentListPosition;
    private String Total;
    private String CurrentPageIndex;
    private String PageSize;
    private ArrayList<Task> EntityArray;
    
	public Tasks(){}

	/**
	 * Total, CurrentPageIndex and PageSize stay null here, and the given list is stored as is.
	 */
	public Tasks(int position, ArrayList<Task> tasks)
	{
		this.currentListPosition = position;
		this.EntityArray =  tasks;
	}

	public ArrayList<Task> getTasks() {
		return EntityArray;
	}

    public int getCurrentListPosition() {
        return currentListPosition;
    }

    public String getTotal() {
        return Total;
    }

    public String getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public String getPageSize() {
        return PageSize;
    }
}
