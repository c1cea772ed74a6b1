/*
 * Builds request bodies that change a thread: renaming it, changing its participant list, or
 * toggling whether replies are enabled. The private constructor forces use of the factories. Each
 * factory sets the thread id and the update flags so the receiver can tell which fields apply.
 * Gson's Expose and SerializedName annotations give the keys their capitalised names.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InstantMessageThreadUpdateV1 extends BaseJsonClass {
    @Expose
    @SerializedName("InstantMessageThreadId")
    public Long instantMessageThreadId;

    @Expose
    @SerializedName("PersonIds")
    public ArrayList<Long> personIds = null;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("UpdateName")
    public Boolean updateName;

    @Expose
    @SerializedName("UpdateParticipants")
    public Boolean updateParticipants;
    @Expose
    @SerializedName("ToggleEnableDisableReplies")
    public Boolean toggleEnableDisableReplies;

    @Expose
    @SerializedName("RepliesAreEnabled")
    public Boolean repliesAreEnabled;

    /**
     * Private, so instances come only from the static factories.
     */
    private InstantMessageThreadUpdateV1(){
    }

    /**
     * Produces exactly the same content as createAddParticipants, so nothing in the body marks a
     * removal as opposed to an addition.
     */
    public static InstantMessageThreadUpdateV1 createDeleteParticipants(Long instantMessageThreadId, ArrayList<Long> personIds){
        InstantMessageThreadUpdateV1 imtu = new InstantMessageThreadUpdateV1();
        imtu.updateName = false;
        imtu.updateParticipants = true;
        imtu.personIds = personIds;
        imtu.instantMessageThreadId = instantMessageThreadId;
        return imtu;
    }
    public static InstantMessageThreadUpdateV1 createAddParticipants(Long instantMessageThreadId, ArrayList<Long> personIds){
        InstantMessageThreadUpdateV1 imtu = new InstantMessageThreadUpdateV1();
        imtu.updateName = false;
        imtu.updateParticipants = true;
        imtu.personIds = personIds;
        imtu.instantMessageThreadId = instantMessageThreadId;
        return imtu;
    }

    public static InstantMessageThreadUpdateV1 createUpdateName(Long instantMessageThreadId, String name) {
        InstantMessageThreadUpdateV1 imtu = new InstantMessageThreadUpdateV1();
        imtu.updateName = true;
        imtu.updateParticipants = false;
        imtu.name = name;
        imtu.instantMessageThreadId = instantMessageThreadId;
        return imtu;
    }

    /**
     * Sets both update flags to false through a chained assignment and leaves name and personIds
     * null.
     */
    public static InstantMessageThreadUpdateV1 createToggleEnableDisableReplies(Long instantMessageThreadId, Boolean repliesAreEnabled){
        InstantMessageThreadUpdateV1 imtu = new InstantMessageThreadUpdateV1();
        imtu.updateName = imtu.updateParticipants = false;
        imtu.toggleEnableDisableReplies = true;
        imtu.repliesAreEnabled = repliesAreEnabled;
        imtu.instantMessageThreadId = instantMessageThreadId;
        return imtu;
    }
}
