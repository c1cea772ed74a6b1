package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Request body for updating a bulletin. Fields a constructor leaves unset stay null.
 */
public class LightBulletinUpdateInputDataV1 extends BaseJsonClass {
    private Long LightBulletinId; // LightBulletinId to update
    private ArrayList<Long> ElementIdsToAttach; // Ids of elements to be attached to the bulletin
    private ArrayList<LightBulletinInputImageDataV1> AttachedImages;
    private DateTime ActiveFromDate; // UTC date to set as ActiveFromDate
    private DateTime ActiveToDate; // UTC date to set as ActiveToDate
    private String Text; // Text to set
    private Boolean AllowComments;
    private ArrayList<Long> ElementIdsToDetach; // Ids of elements to be detached from the bulletin
    private Boolean DeleteAttachedImage;

    /**
     * Updating just the attached images and dates.
     *
     * @param lightBulletinId LightBulletin id to update
     * @param attachedImages images to set
     * @param activeFromDate converted to UTC
     * @param activeToDate converted to UTC
     */
    public LightBulletinUpdateInputDataV1(Long lightBulletinId, ArrayList<LightBulletinInputImageDataV1> attachedImages, DateTime activeFromDate, DateTime activeToDate) {
        LightBulletinId = lightBulletinId;
        AttachedImages = attachedImages;
        ActiveFromDate = activeFromDate != null ? activeFromDate.withZone(DateTimeZone.UTC) : activeFromDate;
        ActiveToDate = activeToDate != null ? activeToDate.withZone(DateTimeZone.UTC) : activeToDate;
    }

    /**
     * Full update. Detach and attach lists and DeleteAttachedImage are passed as given, with no
     * check that they conflict.
     */
    public LightBulletinUpdateInputDataV1(Long lightBulletinId, ArrayList<Long> elementIdsToDetach, Boolean deleteAttachedImage, String text, ArrayList<Long> elementIdsToAttach, ArrayList<LightBulletinInputImageDataV1> attachedImages, Boolean allowComments, DateTime activeFromDate, DateTime activeToDate) {
        LightBulletinId = lightBulletinId;
        ElementIdsToDetach = elementIdsToDetach;
        DeleteAttachedImage = deleteAttachedImage;
        Text = text;
        ElementIdsToAttach = elementIdsToAttach;
        AttachedImages = attachedImages;
        AllowComments = allowComments;
        // A null date stays null; otherwise it becomes the same instant in UTC.
        ActiveFromDate = activeFromDate != null ? activeFromDate.withZone(DateTimeZone.UTC) : activeFromDate;
        ActiveToDate = activeToDate != null ? activeToDate.withZone(DateTimeZone.UTC) : activeToDate;
    }
}
