/*
 * Holds only whether a response had a success status code, which defaults to false.
 */
package seltavan.app.model.jsonclasses;

public class HttpResponseMessage extends BaseJsonClass {
    private boolean IsSuccessStatusCode;

    public HttpResponseMessage() {
    }

    public boolean isSuccessStatusCode() {
        return IsSuccessStatusCode;
    }
}
