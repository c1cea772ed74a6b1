/*
 * Holds a file id, a file name and a signature, with no accessors.
 */
package seltavan.app.model.jsonclasses;

public class FileDataV1 extends BaseJsonClass {
    private String FileId;
    private String FileName;
    private String Signature;

    public FileDataV1() {
    }

}
