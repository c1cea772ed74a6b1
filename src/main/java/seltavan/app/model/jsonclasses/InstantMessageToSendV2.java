/*
 * Request body for sending a message, either into an existing thread or to recipients given by
 * person, course and project ids. It can also carry attached file ids, a message to share and a
 * message being replied to. Only the static factory creates instances.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InstantMessageToSendV2 extends BaseJsonClass {

    @Expose
    @SerializedName("InstantMessageThreadId")
    public Long instantMessageThreadId;

    @Expose
    @SerializedName("Text")
    public String text;

    @Expose
    @SerializedName("ToPersonIds")
    public ArrayList<Long> toPersonIds = null;

    @Expose
    @SerializedName("CourseIds")
    public ArrayList<Long> courseIds = null;

    @Expose
    @SerializedName("ProjectIds")
    public ArrayList<Long> projectIds = null;

    @Expose
    @SerializedName("FileIds")
    public ArrayList<String> fileIds = null;

    @Expose
    @SerializedName("SendAsIndividualMessages")
    public Boolean sendAsIndividualMessages;

    @Expose
    @SerializedName("InstantMessageIdToReplyTo")
    public Long instantMessageIdToReplyTo;

    @Expose
    @SerializedName("InstantMessageIdToShare")
    public Long instantMessageIdToShare;


    private InstantMessageToSendV2() {
    }

    /**
     * Copies every argument unchanged, so null lists and ids stay null in the body. Nothing here
     * checks that a thread id or at least one recipient list is given.
     */
    public static InstantMessageToSendV2 createOrUpdatePersonsThread(
            Long instantMessageThreadId
            , String text, boolean sendAsIndividualMessages, ArrayList<Long> toPersonIds, ArrayList<Long> courseIds,
                                                                     ArrayList<Long> projectIds, ArrayList<String> fileIds, Long instantMessageIdToShare,
                                                                     Long instantMessageIdToReplyTo) {
        InstantMessageToSendV2 tmp = new InstantMessageToSendV2();

        tmp.text = text;
        // The primitive argument is boxed, so this field is never null, unlike the other optional
        // fields.
        tmp.sendAsIndividualMessages = sendAsIndividualMessages;

        tmp.instantMessageThreadId = instantMessageThreadId;

        tmp.projectIds = projectIds;
        tmp.toPersonIds = toPersonIds;
        tmp.courseIds = courseIds;
        tmp.fileIds = fileIds;
        tmp.instantMessageIdToShare = instantMessageIdToShare;
        tmp.instantMessageIdToReplyTo = instantMessageIdToReplyTo;

        return tmp;
    }
}
