/*
 * Maps element type names to Android string resource ids so that a type name can be shown as
 * localized text; the table is filled once, when the class loads.
 */
package seltavan.app.model.jsonclasses;

import com.seltavan.R;

import seltavan.app.common.TextUtils;

import java.util.HashMap;

public class ElementType extends BaseJsonClass {
    private static final HashMap<String, Integer> ElementTypes = new HashMap<>();

    static {
        ElementTypes.put("Unknown", R.string.element_type_Unknown);
        ElementTypes.put("Discussion", R.string.element_type_Discussion);
        ElementTypes.put("PictureWithDescription", R.string.element_type_PictureWithDescription);
        ElementTypes.put("Folder", R.string.element_type_Folder);
        ElementTypes.put("Note", R.string.element_type_Note);
        ElementTypes.put("WebLink", R.string.element_type_WebLink);
        ElementTypes.put("FolderFile", R.string.element_type_FolderFile);
        ElementTypes.put("Survey", R.string.element_type_Survey);
        ElementTypes.put("Assignment", R.string.element_type_Assignment);
        ElementTypes.put("Lesson", R.string.element_type_Lesson);
        ElementTypes.put("Conference", R.string.element_type_Conference);
        // The id for "Test" is chosen by a helper when the class loads, so whichever resource it
        // picks stays fixed for the rest of the process.
        ElementTypes.put("Test", TextUtils.getStandardOrHigherEducationStringResourceId(R.string.element_type_Test));
        ElementTypes.put("LearningToolElement", R.string.element_type_LearningToolElement);
        ElementTypes.put("CustomActivity", R.string.element_type_CustomActivity);
        ElementTypes.put("LearningPath", R.string.element_type_LearningPath);
    }

    public static int getElementTypeStringId(String elementTypeString) {
        // An unmapped or null name makes get return null, and unboxing that to int throws; the
        // catch turns this into the "Unknown" id. For example, "Folder" gives element_type_Folder,
        // while a name absent from the table gives element_type_Unknown.
        try {
            return ElementTypes.get(elementTypeString);
        } catch (Exception ex) {
            return ElementTypes.get("Unknown");
        }
    }
}
