/*
 * Models one comment: its author, text, creation time, read flag and whether editing and deleting
 * are allowed. The text is the only field with a setter, so it is the only value that can change
 * after loading.
 */
package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

public class Comment extends BaseJsonClass {
  private long Id;
  private PersonSimple Author;
  private String CommentText;
  private boolean AllowEditComment;
  private boolean AllowDeleteComment;
  private DateTime CreatedDateTime;
  private boolean IsRead;

  public long getId() {
    return Id;
  }

  public PersonSimple getAuthor() {
    return Author;
  }

  public String getCommentText() {
    return CommentText;
  }

  public boolean isAllowEditComment() {
    return AllowEditComment;
  }

  public boolean isAllowDeleteComment() {
    return AllowDeleteComment;
  }

  public DateTime getCreatedDateTime() {
    return CreatedDateTime;
  }

  public boolean isRead() {
    return IsRead;
  }

  public void setCommentText(String commentText) {
    CommentText = commentText;
  }
}
