/*
 * Holds a list of follow-up tasks with paging values kept as strings, plus a list position that
 * only the two-argument constructor sets.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class FollowUpTasks extends BaseJsonClass {
	private ArrayList<FollowUpTask> EntityArray;
	private String Total;
	private String CurrentPageIndex;
	private String PageSize;
	/**
	 * Not one of the paging values; it stays 0 when the no-argument constructor is used.
	 */
	private int currentListPosition;

	public FollowUpTasks() {
	}

	public FollowUpTasks(int currentListPosition, ArrayList<FollowUpTask> entityArray){
		this.currentListPosition = currentListPosition;
		this.EntityArray = entityArray;
	}

	public ArrayList<FollowUpTask> getFollowUpTasks() {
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
