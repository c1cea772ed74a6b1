/*
 * Holds a link to a plan as read from the API, with a numeric plan id, plan name, topic name and
 * URL, each returned unchanged by its getter.
 */
package seltavan.app.model.jsonclasses;

/**
 * Represents the 'PlanLink' json object.
 */
public class PlanLink extends BaseJsonClass {

    private int PlanId;
    private String PlanName;
    private String TopicName;
    private String Url;

    public PlanLink() {
    }

    public int getPlanId() {
        return PlanId;
    }

    public String getPlanName() {
        return PlanName;
    }

    public String getTopicName() {
        return TopicName;
    }

    public String getUrl() {
        return Url;
    }
}
