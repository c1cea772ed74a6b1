/*
 * Keeps the locally cached list of message drafts and persists itself through ModelCache under one
 * fixed key after every add, update or removal. A message seen for the first time gets an id from
 * a running counter that starts at 0 and a creation time. Once that time is set,
 * PersonalMessage.isDraft turns true, which is how later saves of the same message are told apart
 * from the first one.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.model.ModelCache;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;

/**
 * A model used to store personal messages as drafts in the local cache.
 */
public class PersonMessageDrafts extends BaseJsonClass{
    /**
     * Next id to hand out; it only grows, so removing a draft never frees its id for reuse.
     */
    private long currentDraftNumber = 0;
    private ArrayList<PersonalMessage> personalMessagesAsDrafts = new ArrayList<>();

    public void addOrUpdateDraft(PersonalMessage draft) {
        if(!draft.isDraft()){
            draft.setDraftId(currentDraftNumber); // Setting a draft Id.
            draft.setDraftCreated(DateTime.now());  // Setting date created of draft.
            personalMessagesAsDrafts.add(draft);
            currentDraftNumber++;
        } else {
            // An already registered draft is replaced by dropping the entry with the same id and
            // appending the passed object, so an updated draft moves to the end of the list; the
            // removal also saves once before the save below.
            removePersonalMessageByDraftId(draft.getDraftId());
            personalMessagesAsDrafts.add(draft);
        }

        saveSelf();
    }

    /**
     * Matches on draftId, not MessageId, and returns null after logging when no draft has that id.
     */
    public PersonalMessage getDraftViaMessageId(long draftId) {
        for(PersonalMessage pm: personalMessagesAsDrafts){
            if(pm.getDraftId() == draftId) {
                return pm;
            }
        }
        Log.appDev("Unable to find draft of id: " + draftId);
        return null;
    }

    /**
     * Removes only the first entry with that id, and saves even when nothing matched.
     */
    public void removePersonalMessageByDraftId(long removingDraftId) {
        Iterator<PersonalMessage> iterator = personalMessagesAsDrafts.iterator();
        while (iterator.hasNext()) {
            if(iterator.next().getDraftId() == removingDraftId) {
                iterator.remove();
                break;
            }
        }
        saveSelf();
    }

    /**
     * Returns the live list; changes made through it are not persisted until one of the methods
     * above calls saveSelf.
     */
    public ArrayList<PersonalMessage> getPersonalMessagesAsDrafts() {
        return personalMessagesAsDrafts;
    }

    private void saveSelf(){
        ModelCache.getInstance().saveModel("key_personal_message_draft_cache", this, PersonMessageDrafts.class);
    }
}
