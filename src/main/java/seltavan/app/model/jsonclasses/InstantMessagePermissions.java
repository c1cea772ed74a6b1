/*
 * Holds read-only flags for which instant-message features the current user may use. The fields
 * keep the capitalised key spelling and have no setters, so values arrive only through field-level
 * population.
 */
package seltavan.app.model.jsonclasses;

public class InstantMessagePermissions  extends BaseJsonClass {
    /**
     * A flag that is never filled in stays at Java's default of false, so a missing permission
     * reads as denied.
     */
    private boolean CanReplyToInstantMessages;
    private boolean CanStarInstantMessages;
    private boolean CanShareInstantMessages;
    private boolean CanSearchForCourses;
    private boolean CanUseSendAsIndividualMessages;
    private boolean CanAccessInstantMessageSystem;
    private boolean IsUserBlockingEnabled;

    public boolean canReplyToInstantMessages(){return CanReplyToInstantMessages;}
    public boolean canStarInstantMessages(){return CanStarInstantMessages;}
    public boolean canShareInstantMessages(){return CanShareInstantMessages;}
    public boolean canSearchForCourses(){return CanSearchForCourses;}
    public boolean canUseSendAsIndividualMessages(){return CanUseSendAsIndividualMessages;}
    public boolean canAccessInstantMessageSystem(){return CanAccessInstantMessageSystem;}
    public boolean isUserBlockingEnabled(){return IsUserBlockingEnabled;}

}
