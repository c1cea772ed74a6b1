/*
 * Holds a localisation key and its list of argument strings, both read through getters.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class LocalizedText extends BaseJsonClass {
    private String LocalizedKey;
    private ArrayList<String> LocalizedArgs;

    public String getLocalizedKey() {
        return LocalizedKey;
    }

    public ArrayList<String> getLocalizedArgs() {
        return LocalizedArgs;
    }
}
