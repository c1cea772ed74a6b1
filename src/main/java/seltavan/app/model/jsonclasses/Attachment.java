/*
 * Describes one attached file: its numeric id, download URL, display name and a size in kilobytes
 * that is kept as text rather than as a number.
 */
package seltavan.app.model.jsonclasses;

public class Attachment extends BaseJsonClass {

    private long FileId;
    private String Url;
    private String DisplayName;
    private String FileSizeInKiloBytes;

    public long getFileId() {
        return FileId;
    }

    public String getUrl() {
        return Url;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getFileSizeInKiloBytes() {
        return FileSizeInKiloBytes;
    }
}
