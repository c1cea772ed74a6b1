/*
 * Reports the outcome for one bulletin image: an error flag with a localized message, plus preview
 * and original file data, all read-only through getters.
 */
package seltavan.app.model.jsonclasses;

public class LightBulletinOutputImageData extends BaseJsonClass {
    private boolean IsError;
    private LocalizedText ErrorMessage;
    private FileDataV1 PreviewFile;
    private FileDataV1 OriginalFile;

    public boolean isError() {
        return IsError;
    }

    public LocalizedText getErrorMessage() {
        return ErrorMessage;
    }

    public FileDataV1 getPreviewFile() {
        return PreviewFile;
    }

    public FileDataV1 getOriginalFile() {
        return OriginalFile;
    }
}
