/*
 * Static wrappers that write messages to the Android log under one fixed app tag, with the
 * argument as the message text; appDev discards its input and appStackTrace prints to standard
 * error.
 */
package seltavan.app.utility;

public class Log {

  public static final String TAG_APP = "SeltavanApp";

  private Log() {
  }

  public static void appDev(String tag) {
  }

  public static void appDebug(final String tag) {
    android.util.Log.d(TAG_APP, tag);
  }

  public static void appInfo(final String tag) {
    android.util.Log.i(TAG_APP, tag);
  }

  public static void appWarning(final String tag) {
    android.util.Log.w(TAG_APP, tag);
  }

  public static void appError(final String tag) {
    android.util.Log.e(TAG_APP, tag);
  }

  public static void appStackTrace(final Exception e) {
    e.printStackTrace();

  }

}
