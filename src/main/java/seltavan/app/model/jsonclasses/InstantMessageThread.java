/*
 * Models one instant-message conversation: its type, participants, last message, read marker and a
 * loaded page of messages, plus flags that decide who may send, forward, edit or block. Display
 * and permission questions are answered from this state. createThreadName builds a title from the
 * stored name, the other participant, or the remaining participants. isRead compares
 * LastReadInstantMessageId with the last message and the loaded page. Forwarding, closing and
 * editing combine the admin, mass-message and blocking flags. Several helpers read the logged-in
 * user from PersonManager and dereference Participants or Messages without null checks.
 */
package seltavan.app.model.jsonclasses;

import android.text.Html;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.vdurmont.emoji.EmojiParser;

import seltavan.app.common.TextUtils;
import seltavan.app.model.PersonManager;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class InstantMessageThread extends BaseJsonClass {

    private long InstantMessageThreadId;
    private String Name;
    private DateTime Created;
    private String Type;
    private String ColorSchema;
    private long Total;
    private long CurrentPageIndex;
    private long PageSize;
    private long MatchingMessageIds;
    private ArrayList<PersonSimple> Participants;
    private InstantMessage LastMessage;
    /**
     * A value of -1 means no read marker, and isRead then reports the thread as unread.
     */
    private long LastReadInstantMessageId = -1;
    /**
     * Holds the loaded page of messages. isRead, setIsRead and createThreadName call into it
     * directly, so it must be set before they run.
     */
    private EntityListOfInstantMessage Messages;

    public static final String THREAD_TYPE_ONE_TO_ONE = "OneToOne";
    public static final String THREAD_TYPE_GROUP = "Group";
    public static final String THREAD_TYPE_PROJECT = "Project";
    public static final String THREAD_TYPE_COURSE = "Course";
    public static final String THREAD_TYPE_GROUP_PLACE_HOLDER = "GroupPlaceHolder";
    public static final String THREAD_TYPE_COLLABORATION = "Collaboration";

    /**
     * MassMessageType is compared as text against these codes.
     */
    public static final String THREAD_MASS_MESSAGE_TYPE_ONE_WAY = "2";
    public static final String THREAD_MASS_MESSAGE_TYPE_BROADCAST = "3";

    /**
     * When true, only administrators may send. It drives canForwardToGroups and isClosed.
     */
    private boolean OnlyThreadAdminCanSendToThread = false;
    private boolean IsThreadAdministrator = false;
    /**
     * Boxed so it can stay null. It is read through getBlocked and written through
     * setMessageParticipantBlocked.
     */
    private Boolean IsBlocked;
    private Long SortIndex;
    private boolean CreatedByTeacher = false;
    private int CreatedBy;
    private String MassMessageType;
    private boolean UserAllowToBlockThread;


    public InstantMessageThread() {
    }

    public long getLastReadInstantMessageId() {
        return LastReadInstantMessageId;
    }

    /**
     * Copies header fields from another thread. Total, the paging fields, MatchingMessageIds,
     * Messages, IsBlocked and UserAllowToBlockThread are not copied, so this thread keeps its
     * loaded page and blocking state. Participants and LastMessage are taken by reference, so both
     * threads then share the same list object.
     */
    public void setProperties(InstantMessageThread thread) {
        this.InstantMessageThreadId = thread.getInstantMessageThreadId();
        this.Name = thread.getName();
        this.Created = thread.getCreated();
        this.Type = thread.getType();
        this.ColorSchema = thread.getColorSchema();
        this.Participants = thread.getParticipants();
        this.LastMessage = thread.getLastMessage();
        this.LastReadInstantMessageId = thread.getLastReadInstantMessageId();
        this.OnlyThreadAdminCanSendToThread = thread.isOnlyThreadAdminCanSendToThread();
        this.IsThreadAdministrator = thread.isThreadAdministrator();
        this.SortIndex = thread.getSortIndex();
        this.CreatedByTeacher = thread.isCreatedByTeacher();
        this.CreatedBy = thread.getCreatedBy();
        this.MassMessageType = thread.getMassMessageType();
    }

    /**
     * The type is invalid when it is null, empty or any value outside the six thread-type
     * constants. The comparison is case-sensitive.
     */
    public boolean isValidType(){
        if (TextUtils.isNullOrEmpty(Type))
            return false;

        return (Type.equals(THREAD_TYPE_ONE_TO_ONE) ||
                Type.equals(THREAD_TYPE_GROUP) ||
                Type.equals(THREAD_TYPE_PROJECT) ||
                Type.equals(THREAD_TYPE_COURSE) ||
                Type.equals(THREAD_TYPE_GROUP_PLACE_HOLDER) ||
                Type.equals(THREAD_TYPE_COLLABORATION));
    }

    /**
     * Forwarding also needs send rights from canForwardToGroups and, through
     * allUsersDisabledOrDeleted, at least two participants who are neither deleted nor unable to
     * receive.
     */
    public boolean canForwardToThread(){
        // A null or empty MassMessageType blocks forwarding. A thread whose IsBlocked was never set
        // counts as not blocked.
        return !TextUtils.isNullOrEmpty(MassMessageType) && !MassMessageType.equals(THREAD_MASS_MESSAGE_TYPE_BROADCAST) &&
        canForwardToGroups() && !Boolean.TRUE.equals(getBlocked()) && !allUsersDisabledOrDeleted();
    }

    /**
     * Only admin-locked threads restrict sending, and in those the user must be a thread
     * administrator.
     */
    private boolean canForwardToGroups() {
        if(isOnlyThreadAdminCanSendToThread()){
            return isThreadAdministrator();
        }
        return true;
    }

    /**
     * When the marker equals the last message id, the thread is read. Otherwise any loaded message
     * newer than the marker and not sent by the user makes it unread, so the user's own later
     * replies don't count. Example: marker 10 and loaded ids 9, 11 (mine) and 12 (someone else's)
     * make the thread unread because of 12.
     */
    public boolean isRead() {
        if (LastReadInstantMessageId == -1) {
            return false;
        }

        if (LastMessage == null) {
            return false; // there are no messages
        }

        if (LastReadInstantMessageId == LastMessage.getMessageId()) {
            return true;
        } else {
            // A null Messages page throws here.
            List<InstantMessage> messages = this.Messages.getInstantMessages();
            for (InstantMessage message : messages) {
                if (message.getMessageId() > LastReadInstantMessageId && !message.isMine()) {
                    return false;
                }
            }
            return true;
        }
    }

    public void setIsRead() {
        // just sets the read stamp to the last message
        this.LastMessage = this.Messages.getLastMessage();
        // With an empty page, LastMessage becomes null and the read marker keeps its old value.
        if (LastMessage != null) {
            this.LastReadInstantMessageId = this.LastMessage.getMessageId();
        }
    }

    public long getInstantMessageThreadId() {
        return InstantMessageThreadId;
    }

    /**
     * Picks the title in this order: the stored Name with emoji aliases and HTML resolved; for a
     * one-to-one thread with two participants, the one who isn't the logged-in user; for other
     * one-to-one threads, the last message's author; then createDefaultGroupName; and finally the
     * last message's author, or an empty string.
     */
    public String createThreadName() {
        String threadName = "";

        // if a name was set
        if (!TextUtils.isNullOrEmpty(this.Name))
        {
            // resolve emoji aliases and HTML entities in the name
            threadName = Html.fromHtml(EmojiParser.parseToUnicode(this.Name)).toString();
            return threadName;
        }

        // we have no name set.. let's do our best to set a name...
        if (!TextUtils.isNullOrEmpty(this.Type)) {
            if (this.Type.equals(THREAD_TYPE_ONE_TO_ONE)) {
                if (Participants != null && Participants.size() == 2) {
                    if (PersonManager.getPersonProfile() != null) {
                        if (Participants.get(0).getPersonId() == (
                                (PersonManager.getPersonProfile().getPersonId())) ) {
                            threadName = Participants.get(1).getFullName();
                        } else if (Participants.get(1).getPersonId() == (
                                (PersonManager.getPersonProfile().getPersonId()))) {
                            threadName = Participants.get(0).getFullName();
                        }
                    }

                    // If neither of the two participants is the logged-in user, or the name is
                    // empty, control falls through to the default group name.
                    if (!TextUtils.isNullOrEmpty(threadName)){
                        return threadName;
                    }
                } else {
                    // it's a onetoone, but we don't have any participant apart from us, so
                    // we'll take name of person last addressed to
                    if (Messages.getLastMessage() != null) {
                        // A one-to-one thread without two participants and without a last message
                        // also falls through to the default group name.
                        threadName = Messages.getLastMessage().getCreatedByName();
                        return threadName;
                    }


                }
            }
            // Reached for every non-one-to-one type and for one-to-one threads with no name found
            // so far. It needs a logged-in profile, or the default name is skipped.
            if (PersonManager.getPersonProfile() != null) {
                String defaultGroupName = createDefaultGroupName(PersonManager.getPersonProfile().getPersonId());

                if (!TextUtils.isNullOrEmpty(defaultGroupName)) {
                    return defaultGroupName;
                }
            }
        }
        // no name could be built from participants, so fall back to the
        // person we received the last message from
         if (Messages.getLastMessage() != null) {
            threadName = Messages.getLastMessage().getCreatedByName();
        } else {
            threadName = "";
        }

        return threadName;
    }

    /**
     * With exactly one participant, returns that person's name even if it is the logged-in user,
     * or null when the name is empty. Otherwise joins the non-empty names of everyone except
     * loggedInId with ", " and returns null if none remain. Null Participants gives an empty
     * string. Example: participants 1 (logged in, Ann), 2 (Bo) and 3 (Cy) give "Bo, Cy".
     */
    private String createDefaultGroupName(long loggedInId) {
        // we are left with this. we'll have to create a generic name
        String tmpName = "";
        if (Participants == null){
            Log.appError("Participants was null, we cannot create group name.");
            return tmpName;
        }
        if (Participants.size() == 1) {
            if (!TextUtils.isNullOrEmpty(Participants.get(0).getFullName())) {
                tmpName = Participants.get(0).getFullName();
            } else {
                tmpName = null;
            }
        } else {
            for (PersonSimple person : Participants) {
                if (loggedInId != person.getPersonId()) {
                    if (!TextUtils.isNullOrEmpty(person.getFullName()))
                        tmpName += person.getFullName() + ", ";
                }
            }

            // remove last ", "
            if (tmpName.length() > 2) {
                // Drops the trailing ", " left by the loop, so "Bo, Cy, " becomes "Bo, Cy".
                tmpName = tmpName.substring(0, tmpName.length() - 2);
            }

            if (!TextUtils.isNullOrEmpty(tmpName)) {
                return tmpName;
            }
            else{
                return null;
            }
        }
        return tmpName;


    }


    /**
     * Adds only contacts whose person id is absent from the list as it stood before the call. The
     * list isn't updated inside the loop, so two entries with the same id in the argument are both
     * added.
     */
    public void addUniqueContacts(ArrayList<PersonSimple> participants) {
        if (Participants == null) {
            Participants = new ArrayList<>();
        }
        ArrayList<PersonSimple> uniqueParticipants = new ArrayList<>();
        for (PersonSimple newContact : participants) {
            boolean newContactExists = false;
            for (PersonSimple existingContact : Participants) {
                if (existingContact.getPersonId() == newContact.getPersonId()) {
                    newContactExists = true;
                    break;
                }
            }
            if (!newContactExists) {
                uniqueParticipants.add(newContact);
            }
        }
        Participants.addAll(uniqueParticipants);
    }


    public DateTime getCreated() {
        return Created;
    }

    public String getType() {
        return Type;
    }

    public String getColorSchema() {
        return ColorSchema;
    }

    public long getTotal() {
        return Total;
    }

    public long getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public long getPageSize() {
        return PageSize;
    }

    public EntityListOfInstantMessage getMessagesList() {
        return Messages;
    }

    public ArrayList<PersonSimple> getParticipants() {
        return Participants;
    }

    /**
     * Returns true when no participant has this id, meaning the person is no longer in the list.
     */
    public boolean userHasBeenRemovedFromConversation(Long personId) {
        return Stream.of(this.Participants)
                .filter(p -> p.getPersonId() == personId)
                .collect(Collectors.toList())
                .isEmpty();
    }

    public void addParticipant(PersonSimple participant) {
        if (Participants == null) {
            Participants = new ArrayList<>();
        }
        Participants.add(participant);
    }

    public void setName(String name) {
        this.Name = name;
    }

    public Long getSortIndex() {
        return SortIndex;
    }

    public boolean isOnlyThreadAdminCanSendToThread() {
        return OnlyThreadAdminCanSendToThread;
    }

    public boolean isThreadAdministrator() {
        return IsThreadAdministrator;
    }


    public void setLastMessage(InstantMessage message) {
        LastMessage = message;
    }

    public void setIsThreadAdministrator(boolean isThreadAdministrator) {
        IsThreadAdministrator = isThreadAdministrator;
    }

    public InstantMessage getLastMessage() {
        return LastMessage;
    }

    /**
     * Returns a new list of everyone except the given id. In a one-to-one thread, that is the
     * other party.
     */
    public List<PersonSimple> getOtherParticipants(Long myPersonId) {
        return Stream.of(Participants).filter(
                participant -> participant.getPersonId() != myPersonId).collect(Collectors.toList());
    }

    /**
     * Takes the first participant other than myPersonId and narrows the id to int. It throws
     * IndexOutOfBoundsException when no such participant exists.
     */
    public int getOtherParticipantOneToOne(long myPersonId) {
        List<PersonSimple> otherParticipants = Stream.of(Participants).filter(
                participant -> participant.getPersonId() != myPersonId).collect(Collectors.toList());
        return (int) otherParticipants.get(0).getPersonId();
    }

    /**
     * Example: for a teacher-created thread whose creator id 7 is still a participant and whose
     * user isn't an administrator, this returns false. Once the creator has left, it returns true.
     */
    public boolean canEditGroupThread(){
        // editable unless created by a teacher who is still a participant;
        // thread administrators may always edit
        return !isCreatedByTeacher() || isThreadAdministrator() || Stream.of(getParticipants())
                .filter(person -> person.getPersonId() == getCreatedBy())
                .count() == 0;

    }

    public String getName() {
        return Name;
    }

    public boolean isGroupPlaceHolderThread() {
        // Type must be non-null here, unlike in isValidType.
        return getType().equals(THREAD_TYPE_GROUP_PLACE_HOLDER);
    }

    public boolean isClosed() {
        // Broadcast mass messages are never considered closed
        return isOnlyThreadAdminCanSendToThread() && !isBroadcastMassMessage();
    }

    public boolean isCreatedByTeacher() {
        return CreatedByTeacher;
    }

    public void setCreatedByTeacher(boolean createdByTeacher) {
        CreatedByTeacher = createdByTeacher;
    }

    public void setCreatedBy(int createdBy) {
        CreatedBy = createdBy;
    }

    public int getCreatedBy() {
        return CreatedBy;
    }

    public String getMassMessageType() {
        return MassMessageType;
    }

    public boolean isBroadcastMassMessage() {
        // A thread without a MassMessageType is no broadcast.
        return THREAD_MASS_MESSAGE_TYPE_BROADCAST.equals(MassMessageType);
    }

    public boolean isUserAllowToBlockThread() {
        return UserAllowToBlockThread;
    }

    public Boolean getBlocked() {
        return IsBlocked;
    }

    public void setMessageParticipantBlocked(Boolean blocked) {
        IsBlocked = blocked;
    }

    /**
     * Takes the participants other than the logged-in user from PersonManager and keeps those
     * whose isCanReceive is false.
     */
    public List<PersonSimple> personsWhoCantReceiveMessages(long myPersonId) {
        return Stream.of(getOtherParticipants(PersonManager.getPersonProfile().getPersonId())).filter(
                participant -> !participant.isCanReceive())
                .collect(Collectors.toList());
    }

    /**
     * Returns false when any participant with this id cannot receive or is deleted, and also when
     * no participant has this id. The one-element array lets the lambda change the result.
     */
    public boolean studentCanReceiveMessages(Long personId) {
        final boolean[] studentCanReceiveMessages = {true};
        Stream.of(getParticipants()).forEach(participant -> {
            if (participant.getPersonId() == personId && (!participant.isCanReceive() || participant.isDeleted()))
                studentCanReceiveMessages[0] = false;
        });
        return studentCanReceiveMessages[0] && !userHasBeenRemovedFromConversation(personId);
    }

    public boolean allStudentsDisabled() {
        // Returns true when all but one participant cannot receive, which assumes the logged-in
        // user appears exactly once. Example: four participants including the user, with three
        // unable to receive, gives true.
        return personsWhoCantReceiveMessages(PersonManager.getPersonProfile().getPersonId()).size() == getParticipants().size() - 1;
    }



    public List<PersonSimple> personsWhoAreDeleted(){
        // Other participants, excluding the logged-in user, who are marked deleted.
        return Stream.of(getOtherParticipants(PersonManager.getPersonProfile().getPersonId())).filter(participant -> participant.isDeleted())
                .collect(Collectors.toList());
    }

    public boolean isAllPersonsDeleted() {
        // Also returns true when there are no other participants, since 0 equals 0.
        return personsWhoAreDeleted().size() == getOtherParticipants(PersonManager.getPersonProfile().getPersonId()).size();
    }

    public boolean isPersonDeleted(long personId){
        List<PersonSimple> filteredList = Stream.of(getParticipants())
                .filter(participant -> (participant.getPersonId() == personId) && participant.isDeleted())
                .collect(Collectors.toList());
        return !filteredList.isEmpty();
    }
    public boolean allUsersDisabledOrDeleted(){
        // Counts participants who are neither deleted nor blocked from receiving. One or none
        // means no one else can be reached. Example: the user plus two deleted people counts 1, so
        // it returns true.
        List<PersonSimple> filteredList = Stream.of(getParticipants())
                .filter(participant -> !participant.isDeleted() && participant.isCanReceive())
                .collect(Collectors.toList());
        return filteredList.size() <= 1;
    }
}
