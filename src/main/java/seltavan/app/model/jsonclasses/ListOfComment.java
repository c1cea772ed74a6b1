/*
 * Holds one page of comments and keeps it consistent as comments are added or removed locally.
 * addComment and removeComment change both the list and Total, and numberOfCommentsCanDisplay
 * reads the gap between them. sortByDate orders the list oldest first.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListOfComment extends BaseJsonClass {

    /**
     * Orders comments by creation time in milliseconds, oldest first. Equal times return 0, and
     * Collections.sort is stable, so such comments keep their relative order.
     */
    public static final Comparator<Comment> COMMENT_COMPARATOR = new Comparator<Comment>() {
        @Override
        public int compare(Comment lhs, Comment rhs) {
            if (lhs.getCreatedDateTime().getMillis() < rhs.getCreatedDateTime().getMillis()) { // Ascending order
                return -1;
            } else if (lhs.getCreatedDateTime().getMillis() == rhs.getCreatedDateTime().getMillis()) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    private ArrayList<Comment> EntityArray;
    private int Total;
    private int CurrentPageIndex;
    private int PageSize;

    public void sortByDate() {
        Collections.sort(EntityArray, COMMENT_COMPARATOR);
    }

    public void addComment(Comment comment, boolean incrementTotal) {
        boolean doAdd = true;
        for (Comment c : EntityArray) {
            // Entries are matched by getId(), and a match means the comment is neither added nor
            // counted.
            if (c.getId() == comment.getId()) { // Exist
                doAdd = false;
                break;
            }
        }

        if (doAdd) {
            EntityArray.add(comment);
            if (incrementTotal) Total = Total + 1;
        }
    }

    public ArrayList<Comment> getEntityArray() {
        return EntityArray;
    }

    public int getTotal() {
        return Total;
    }


    /**
     * Example: Total 12 with 5 comments loaded gives 7.
     */
    public int numberOfCommentsCanDisplay() {
        return Total - EntityArray.size();
    }

    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void removeComment(Comment commentToDelete) {
        Integer index = null;
        for (int i = 0; i < EntityArray.size(); i++) {
            if(EntityArray.get(i).getId() == commentToDelete.getId()) {
                index = i;
                break;
            }
        }

        if (index == null) {
            Log.appError("Tried to delete comment: \"" + commentToDelete.getCommentText() + "\". Didn't exist.");
        } else {
            Total--;
            // The int cast selects remove(int index). With the Integer, remove(Object) would be
            // chosen and would find no match in a list of comments.
            EntityArray.remove((int)index);
        }

    }
}
