/*
 * Carries a message id and its read flag, serialised as MessageId and IsRead. Both public fields
 * are set by the constructor.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageUpdateV1 extends BaseJsonClass {

    @SerializedName("MessageId")
    @Expose
    public Long messageId;

    @SerializedName("IsRead")
    @Expose
    public Boolean isRead;


    public MessageUpdateV1(Long messageId, Boolean isRead) {
        this.messageId = messageId;
        this.isRead = isRead;
    }
}
