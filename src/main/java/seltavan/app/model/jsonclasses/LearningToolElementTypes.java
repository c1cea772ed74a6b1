/*
 * Maps numeric learning-tool element type codes to Android string resource ids used as display
 * labels. The table is filled once in a static initializer when the class loads. The 5002 entry
 * takes its resource id from TextUtils at that moment, so its value is fixed afterwards.
 * getLearningToolElementTypeStringId looks up a code and falls back to the 5003 entry when the
 * lookup fails.
 */
package seltavan.app.model.jsonclasses;

import com.seltavan.R;

import seltavan.app.common.TextUtils;

import java.util.HashMap;

public class LearningToolElementTypes extends BaseJsonClass {

    /**
     * Static and private, and written only in the initializer below, so all callers share one
     * table.
     */
    private static final HashMap<Integer, Integer> LearningToolElementTypes = new HashMap<>();

    static {
        LearningToolElementTypes.put(2, R.string.learning_tool_element_type_Crossword2);
        LearningToolElementTypes.put(3, R.string.learning_tool_element_type_HangmanGame3);
        LearningToolElementTypes.put(4, R.string.learning_tool_element_type_Registration4);
        LearningToolElementTypes.put(5, R.string.learning_tool_element_type_Page5);
        LearningToolElementTypes.put(5000, R.string.learning_tool_element_type_File5000);
        LearningToolElementTypes.put(5002, TextUtils.getStandardOrHigherEducationStringResourceId(R.string.learning_tool_element_type_Test5002));
        LearningToolElementTypes.put(5003, R.string.learning_tool_element_type_LearningTool5003);
        LearningToolElementTypes.put(5006, R.string.learning_tool_element_type_Assignment5006);
        LearningToolElementTypes.put(5009, R.string.learning_tool_element_type_File5009);
        LearningToolElementTypes.put(5010, R.string.learning_tool_element_type_Link5010);
        LearningToolElementTypes.put(5015, R.string.learning_tool_element_type_File5015);
        LearningToolElementTypes.put(5016, R.string.learning_tool_element_type_File5016);
        LearningToolElementTypes.put(5017, R.string.learning_tool_element_type_File5017);
        LearningToolElementTypes.put(5018, R.string.learning_tool_element_type_GooruResource5018);
        LearningToolElementTypes.put(5019, R.string.learning_tool_element_type_GooruPlaylist5019);
        LearningToolElementTypes.put(5020, R.string.learning_tool_element_type_GooruAssessment5020);
        LearningToolElementTypes.put(5022, R.string.learning_tool_element_type_File5022);
        LearningToolElementTypes.put(5023, R.string.learning_tool_element_type_File5023);
    }

    public LearningToolElementTypes() {
    }

    /**
     * For an unknown code, get returns null, and unboxing that null to int throws
     * NullPointerException, which the catch turns into the 5003 entry. A null elementType ends the
     * same way. Example: code 7 has no entry, so the LearningTool resource is returned.
     */
    public static int getLearningToolElementTypeStringId(Integer elementType) {
        try {
            return LearningToolElementTypes.get(elementType);
        } catch (Exception e) {
            return LearningToolElementTypes.get(5003); // Learning Tool
        }
    }
}
