/*
 * Request body for editing an existing message's text, keyed by message id. The Gson annotations
 * map the fields to the InstantMessageId and Text keys.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//IdObj to patch message
public class InstantMessageToPatch extends BaseJsonClass {
    @Expose
    @SerializedName("InstantMessageId")
    public Long instantMessageId;

    @Expose
    @SerializedName("Text")
    public String text;


    public InstantMessageToPatch(Long instantMessageId, String text) {
        this.instantMessageId = instantMessageId;
        this.text = text;
    }
}
