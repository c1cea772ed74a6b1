/*
 * Wraps one subscription flag in the public IsSubscribed field, set at construction.
 */
package seltavan.app.model.jsonclasses;

public class LightBulletinSubscriptionUpdateV1 extends BaseJsonClass {
    public boolean IsSubscribed;

    public LightBulletinSubscriptionUpdateV1(boolean isSubscribed) {
        this.IsSubscribed = isSubscribed;
    }
}
