/*
 * Describes one bulletin image by the file ids and urls of its preview and original. The path
 * constructor puts the same value in both urls and leaves both ids at 0.
 */
package seltavan.app.model.jsonclasses;

public class LightBulletinImage extends BaseJsonClass {
    private int PreviewFileId;
    private int OriginalFileId;
    private String PreviewFileUrl;
    private String OriginalFileUrl;

    public LightBulletinImage(String filePath) {
        this.PreviewFileUrl = filePath;
        this.OriginalFileUrl = filePath;
    }

    public int getPreviewFileId() {
        return PreviewFileId;
    }

    public String getPreviewFileUrl() {
        return PreviewFileUrl;
    }

    public int getOriginalFileId() {
        return OriginalFileId;
    }

    public String getOriginalFileUrl() {
        return OriginalFileUrl;
    }
}
