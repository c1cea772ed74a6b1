/*
 * Carries one comment text in the public Comment field, set at construction.
 */
package seltavan.app.model.jsonclasses;

public class LightBulletinCommentUpdateV1 extends BaseJsonClass {
    public String Comment;

    public LightBulletinCommentUpdateV1(String comment) {
        this.Comment = comment;
    }
}
