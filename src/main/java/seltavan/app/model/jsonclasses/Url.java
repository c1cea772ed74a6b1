/*
 * Wraps a single URL string read from a JSON object.
 */
package seltavan.app.model.jsonclasses;

public class Url extends BaseJsonClass
{
    private String Url;

    public String getUrl() {
        return Url;
    }
}
