/*
 * Read-only model of one task from JSON: its id, title, description, the location it belongs to, a
 * status string, a deadline, links to the task, its content and its icon, the element or learning
 * tool it opens, and a homework flag. Primitive fields read 0 or false when unset, while Deadline,
 * a Joda DateTime, stays null.
 */
package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

public class Task extends BaseJsonClass
{
    private int TaskId;
    private String Title;
    private String Description;
    private String LocationTitle;
    private String Status;
    private DateTime Deadline;
    private String Url;
    private String ContentUrl;
    private String IconUrl;
    private int ElementId;
    private String ElementType;
    private long LearningToolId;
    private boolean Homework;

    public int getTaskId() {
        return TaskId;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getLocationTitle() {
        return LocationTitle;
    }

    public String getStatus() {
        return Status;
    }

    public DateTime getDeadline() {
        return Deadline;
    }

    public String getUrl() {
        return Url;
    }

    public String getContentUrl() {
        return ContentUrl;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public int getElementId() {
        return ElementId;
    }

    public String getElementType() {
        return ElementType;
    }

    public long getLearningToolId() {
        return LearningToolId;
    }

    public boolean isHomework() {
        return Homework;
    }
}
