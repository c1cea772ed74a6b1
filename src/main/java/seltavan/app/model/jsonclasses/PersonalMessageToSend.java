package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Represents the 'PersonalMessageToSend' json object. It is used as a sending object to the API
 * when sending a PersonalMessage.
 */
public class PersonalMessageToSend extends BaseJsonClass {

    @Expose
    @SerializedName("ReplyToMessageId")
    public Long replyToMessageId;
    @Expose
    @SerializedName("ForwardToMessageId")
    public Long forwardToMessageId;
    @Expose
    @SerializedName("Subject")
    public String subject;
    @Expose
    @SerializedName("Text")
    public String text;

    /**
     * Left null when unset; whether null values are sent depends on the Gson settings.
     */
    @Expose
    @SerializedName("ToPersonIds")
    public ArrayList<Long> toPersonIds = null;

    /**
     * Not set by createPersonalMessageToSend.
     */
    @Expose
    @SerializedName("BccPersonIds")
    public ArrayList<Long> bccPersonIds = null;

    private PersonalMessageToSend() {

    }

    /**
     * If you are creating a reply-message, add replyToMessageId and null to the forwardToMessageId.
     * Reverse it if you are creating a forward-message.
     */
    public static PersonalMessageToSend createPersonalMessageToSend(Long replyToMessageId,
                                                                    Long forwardToMessageId,
                                                                    ArrayList<Long> toPersonIds,
                                                                    String subject,
                                                                    String text) {
        // Fields left null here are handled the same way as unset ones when the request is
        // serialized.
        PersonalMessageToSend personalMessageToSend = new PersonalMessageToSend();
        personalMessageToSend.replyToMessageId = replyToMessageId;
        personalMessageToSend.forwardToMessageId = forwardToMessageId;
        personalMessageToSend.toPersonIds = toPersonIds;
        personalMessageToSend.subject = subject;
        personalMessageToSend.text = text;
        return personalMessageToSend;
    }
}
