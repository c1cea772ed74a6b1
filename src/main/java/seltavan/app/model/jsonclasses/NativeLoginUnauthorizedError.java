/*
 * Maps the ErrorCode of a failed login response to a string resource id. It uses a table of seven
 * codes, filled once in the static block.
 */
package seltavan.app.model.jsonclasses;

import com.seltavan.R;

import java.util.HashMap;

public class NativeLoginUnauthorizedError extends BaseJsonClass {

    private static final HashMap<String, Integer> ErrorMessages = new HashMap<>();

    private String ErrorCode;

    static {
        ErrorMessages.put("Unauthorised", R.string.login_unauthorised);
        ErrorMessages.put("InvalidUser", R.string.login_invalid_user);
        ErrorMessages.put("NotAllowedIp", R.string.login_not_allowed_ip);
        ErrorMessages.put("AccountIsLocked", R.string.login_account_is_locked);
        ErrorMessages.put("ExpiredUser", R.string.login_expired_user);
        ErrorMessages.put("TooManyUsers", R.string.login_too_many_users);
        ErrorMessages.put("AccountDeactivated", R.string.login_account_deactivated);
    }

    public int getErrorMessageResourceId() {
        try {
            // An unknown or null code gives a null Integer, and unboxing it to int throws
            // NullPointerException, which the catch turns into the Unauthorised message.
            return ErrorMessages.get(ErrorCode);
        } catch (Exception e) {
            // Unknown error code: fall back to the generic message
            return ErrorMessages.get("Unauthorised");
        }
    }
}
