/*
 * Describes one participant in a message thread: person id, display name, avatar URL, and a
 * location type and id held as plain ints, which read as 0 when unset.
 */
package seltavan.app.model.jsonclasses;

public class InstantMessageParticipant extends BaseJsonClass {
    public InstantMessageParticipant() {
    }

    private int PersonId;
    private String Name;
    private String AvatarUrl;
    private int LocationType;
    private int LocationId;

    public int getPersonId() {
        return PersonId;
    }

    public String getName() {
        return Name;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public int getLocationType() {
        return LocationType;
    }

    public int getLocationId() {
        return LocationId;
    }

}
