/*
 * Pairs the preview and original file of one bulletin image, both set only by the constructor.
 */
package seltavan.app.model.jsonclasses;

public class LightBulletinInputImageDataV1 extends BaseJsonClass {
    private FileDataV1 PreviewFile;
    private FileDataV1 OriginalFile;

    public LightBulletinInputImageDataV1(FileDataV1 previewFile, FileDataV1 originalFile) {
        PreviewFile = previewFile;
        OriginalFile = originalFile;
    }
}
