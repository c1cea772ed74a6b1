/*
 * Describes one addressee for an instant message, which can be a course, person or project as told
 * by TypeName, along with its display label, image, colour and participant count. Apart from
 * field-level population, makeFromPersonSimple is the only shown way to fill an instance, and it
 * builds a person entry from a PersonSimple.
 */
package seltavan.app.model.jsonclasses;

public class InstantMessageRecipient extends BaseJsonClass {
    /**
     * TypeName is compared as case-sensitive text against these values. makeFromPersonSimple only
     * sets TYPE_PERSON.
     */
    public static final String TYPE_COURSE = "Course";
    public static final String TYPE_PERSON = "Person";
    public static final String TYPE_PROJECT = "Project";

    private String TypeName;
    private long Id;
    private String TypeNameId;
    private String Label;
    private String ShortLabel;
    private long SortField;
    private String ProfileImageUrl;
    private String ColorSchema;
    private long ParticipantsCount;
    private boolean CanReceive;

    public InstantMessageRecipient() {
    }

    public String getTypeName() {
        return TypeName;
    }

    public long getId() {
        return Id;
    }

    public String getTypeNameId() {
        return TypeNameId;
    }

    public String getLabel() {
        return Label;
    }

    public String getShortLabel() {
        return ShortLabel;
    }

    public long getSortField() {
        return SortField;
    }

    public String getProfileImageUrl() {
        return ProfileImageUrl;
    }

    public String getColorSchema() {
        return ColorSchema;
    }

    public long getParticipantsCount() {
        return ParticipantsCount;
    }

    public boolean isCanReceive() {
        return CanReceive;
    }

    /**
     * Creates a person recipient from a simple person entry.
     */
    public static InstantMessageRecipient makeFromPersonSimple(PersonSimple ps) {
        InstantMessageRecipient tmp = new InstantMessageRecipient();
        // Id takes the person id, so a person recipient's Id matches the PersonSimple ids used by
        // threads.
        tmp.Id = ps.getPersonId();
        tmp.TypeName = TYPE_PERSON;
        // Only Label is set among the text fields. ShortLabel, TypeNameId and ColorSchema stay
        // null, and SortField and ParticipantsCount stay 0.
        tmp.Label = ps.getFullName();
        tmp.ProfileImageUrl = ps.getProfileImageUrlSmall();
        // Copies the receive permission so a sender can check it before addressing this person.
        tmp.CanReceive = ps.isCanReceive();
        // We dont have any label stuff so its all null
        return tmp;
    }
}
