package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Request body for adding a light bulletin to a course; AttachedImages is not set by this
 * constructor and stays null.
 */
public class LightBulletinAddInputDataV1 extends BaseJsonClass {
    private Integer CourseId;
    private String Text;
    private Boolean AllowComments;
    private ArrayList<Long> ElementIdsToAttach; // Ids of elements to be attached to the bulletin
    private ArrayList<LightBulletinInputImageDataV1> AttachedImages;
    private DateTime ActiveFromDate; // UTC date to set as ActiveFromDate
    private DateTime ActiveToDate; // UTC date to set as ActiveToDate

    public LightBulletinAddInputDataV1(Integer courseId, String text, Boolean allowComments, ArrayList<Long> elementIdsToAttach, DateTime activeFromDate, DateTime activeToDate) {
        CourseId = courseId;
        Text = text;
        AllowComments = allowComments;
        ElementIdsToAttach = elementIdsToAttach;
        // Dates are converted to UTC before sending; the instant is unchanged, only the zone. A
        // null date stays null.
        ActiveFromDate = activeFromDate != null ? activeFromDate.withZone(DateTimeZone.UTC) : activeFromDate;
        ActiveToDate = activeToDate != null ? activeToDate.withZone(DateTimeZone.UTC) : activeToDate;
    }
}
