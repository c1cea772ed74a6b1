/*
 * Maps server upload error keys to localized message resources for image uploads to a course
 * bulletin, with a fallback message for keys it does not know.
 */
package seltavan.app.model.jsonclasses;

import com.seltavan.R;

import java.util.HashMap;

public class CourseBulletinImageUploadError extends BaseJsonClass {

    private static final HashMap<String, Integer> ErrorMessages;

    static {
        ErrorMessages = new HashMap<>();

        // One resource serves both the default entry and the empty-file error.
        Integer emptyFileMessage = (R.string.bulletins_image_upload_error_file_is_empty);

        ErrorMessages.put("default", emptyFileMessage);
        ErrorMessages.put("ContentUploadHandlerFailure_InternalServerError", (R.string.bulletins_image_upload_error_internal_server_error));
        ErrorMessages.put("ContentUploadHandlerFailure_NoFilesReceived", (R.string.bulletins_image_upload_error_no_files_received));
        ErrorMessages.put("Maximum_file_size_for_upload", (R.string.bulletins_image_upload_error_max_file_size));
        ErrorMessages.put("ContentUploadHandlerFailure_FileIsEmpty", emptyFileMessage);
        ErrorMessages.put("FCK_Only_images_of_type", (R.string.bulletins_image_upload_error_invalid_file_type));
        ErrorMessages.put("ContentUploadHandlerFailure_FileNameTooLong", (R.string.bulletins_image_upload_error_filename_too_long));
        ErrorMessages.put("The_file_you_are_uploading_is_not_a_valid_picture_file", (R.string.bulletins_image_upload_error_invalid_picture));
        ErrorMessages.put("This_type_of_file_is_not_allowed", (R.string.im_failed_to_attach_file_illegal_file_type));
    }

    /**
     * An unknown or null key makes get return null, and unboxing that to int throws a
     * NullPointerException, which the catch turns into the default message. Example:
     * "SomeNewError" has no entry, so the empty-file message id comes back.
     */
    public static int getErrorMessageResourceId(String key) {
        try {
            return ErrorMessages.get(key);
        } catch (Exception ex) {
            return ErrorMessages.get("default");
        }
    }
}
