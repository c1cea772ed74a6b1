/*
 * Eager singleton that hands draft operations to a PersonMessageDrafts object loaded from
 * ModelCache. loadDraftCache must run before the other methods, since the drafts field stays null
 * until then. getListOfDraftPreviews turns the stored drafts into PersonalMessagePreview items.
 */
package seltavan.app.model;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import seltavan.app.model.jsonclasses.PersonMessageDrafts;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageDraftController {
  private static PersonalMessageDraftController ourInstance = new PersonalMessageDraftController();
  private PersonMessageDrafts personMessageDrafts;
  public static final String KEY_MESSAGE_DRAFT_CACHE = "key_personal_message_draft_cache";
  public static synchronized PersonalMessageDraftController getInstance() {
    return ourInstance;
  }

  private PersonalMessageDraftController() {
  }

  public void loadDraftCache() {
    // Falls back to an empty drafts object when nothing is cached or the cached JSON cannot be
    // parsed.
    personMessageDrafts = ModelCache.getInstance()
            .getModel(PersonalMessageDraftController.KEY_MESSAGE_DRAFT_CACHE, PersonMessageDrafts.class);
    if (personMessageDrafts == null) {
      personMessageDrafts = new PersonMessageDrafts();
    }
  }

  public void saveDraft(PersonalMessage personalMessage) {
    personMessageDrafts.addOrUpdateDraft(personalMessage);
  }

  public void deleteDraftByDraftId(long draftId) {
    personMessageDrafts.removePersonalMessageByDraftId(draftId);
  }

  public PersonalMessage getDraftViaMessageId(long personalMessageId) {
    return personMessageDrafts.getDraftViaMessageId(personalMessageId);
  }

  public List<PersonalMessagePreview> getListOfDraftPreviews() {
    // Each draft becomes a preview carrying its draft id and creation time; a null draft list
    // yields a new empty list.
    return personMessageDrafts.getPersonalMessagesAsDrafts() == null ?
            new ArrayList<>()
            : Stream.of(personMessageDrafts.getPersonalMessagesAsDrafts())
            .map(personalMessageAsDraft ->
                    new PersonalMessagePreview(personalMessageAsDraft,
                            personalMessageAsDraft.getDraftId(),
                            personalMessageAsDraft.getDraftCreated()))
            .collect(Collectors.toList());
  }
}
