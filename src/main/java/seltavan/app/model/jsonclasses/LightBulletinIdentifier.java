/*
 * Holds only a bulletin id as a Long, read through its getter.
 */
package seltavan.app.model.jsonclasses;

public class LightBulletinIdentifier extends BaseJsonClass {
    private Long LightBulletinId;

    public Long getLightBulletinId() {
        return LightBulletinId;
    }
}
