/*
 * Queue of user events; the getter returns the live list, which starts empty.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class UserEventQueueWrapper extends BaseJsonClass
{
    private ArrayList<UserEventDto> userEventQueue = new ArrayList<>();

    public ArrayList<UserEventDto> getUserEventQueue() {
        return userEventQueue;
    }
}
