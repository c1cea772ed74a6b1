/*
 * Describes one user event to send as JSON: a type, a timestamp and a payload for that type. A
 * caller builds the event with its type and time, then attaches a payload with setPayload. The
 * payload classes are inner classes, so creating one needs an enclosing UserEventDto instance,
 * e.g. event.new ElementVisitPayload(id). The @SerializedName values make Gson write enum
 * constants as numeric strings, e.g. ElementVisit as "1".
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class UserEventDto
{
    public enum UserEventType
    {
    	@SerializedName("0")
        CourseVisit,
        @SerializedName("1")
        ElementVisit,
        @SerializedName("2")
        SessionMeasured
    }

    /**
     * Numbering starts at 1 here, while UserEventType starts at 0.
     */
    public enum LocationType
    {
        @SerializedName("1")
    	Course,
        @SerializedName("2")
        Project,
        @SerializedName("3")
        Hierarchy,
        @SerializedName("4")
        Eplus,
        @SerializedName("5")
        Personal,
        @SerializedName("6")
        Site,
        @SerializedName("7")
        PersonCache
    }

    public class CourseVisitPayload
    {
        private int LocationId;
        private LocationType LocationType;
        private DateTime   EndDateTime;

        public CourseVisitPayload(int locationId){
        	// The field named LocationType hides the enum's simple name here, so the enum is
        	// qualified through UserEventDto.
        	this.LocationType = UserEventDto.LocationType.Course;
        	LocationId = locationId;
        }
        
        public void setEndDateTime(DateTime dateTime)
        {
        	this.EndDateTime = dateTime;
        }
    }

    public class ElementVisitPayload
    {
        private int       ElementId;
        private DateTime  EndDateTime;

        public ElementVisitPayload(int elementId){
        	ElementId = elementId;
        }
        
        public void setEndDateTime(DateTime dateTime)
        {
        	this.EndDateTime = dateTime;
        }
    }

    public class SessionMeasuredPayload
    {
        private DateTime  EndDateTime;

        public void setEndDateTime(DateTime dateTime)
        {
        	this.EndDateTime = dateTime;
        }
    }
    
    private UserEventType  Type;
    /**
     * Typed Object so any of the three payload classes fits; the caller keeps it in line with
     * Type.
     */
    private Object         Payload;
    private DateTime       DateTime;

    public void setPayload(Object payload){
    	this.Payload = payload;
    }
    
    public Object getPayload(){
    	return Payload;
    }

    public UserEventDto(UserEventType type, DateTime dateTime){
    	this.Type = type;
    	this.DateTime = dateTime;
    }
}
