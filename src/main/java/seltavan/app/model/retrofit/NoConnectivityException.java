package seltavan.app.model.retrofit;

import java.io.IOException;

/**
 * Thrown by RetrofitSingleton's interceptors when the device has no network, which cancels the
 * call.
 */
public class NoConnectivityException extends IOException
{
    @Override
    public String getMessage() {
        // The text is fixed whatever the cause, and no message is passed to IOException.
        return "No network available, please check your WiFi or Data connection.";
    }
}
