package seltavan.app.utility;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * For managing checking and requesting permissions during the runtime of the
 * application.
 */
public class PermissionsController {

  /**
   * Shared across calls; holds the code of the last denied permission in the current request.
   */
  private static int requestCodePermission;
  private static SuccessOrFailureInterface currentSuccessOrFailureInterface;

  /**
   * Must be initialised before Permission so its constants get request codes 0 to 4 in declaration
   * order.
   */
  private static IntegerIncrementer integerIncrementer = new IntegerIncrementer(0);

  private static PermissionsController ourInstance = new PermissionsController();

  /**
   * Singleton.
   */
  public static PermissionsController getInstance() {
    if (ourInstance == null) {
      ourInstance = new PermissionsController();
    }
    return ourInstance;
  }

  private PermissionsController() {
  }

  /**
   * Checks if the app has permissions. If not, the user will be asked to grant
   * the permissions. When the user has allowed the permissions it calls the
   * interface.onGranted(); In case the user does not want to allow the
   * permissions, the interface.onDeclined(); will be called.
   *
   * @param successOrFailureInterface object implementing the declined and
   *                                  granted actions to take after the user granted permission or not.
   */
  public void checkAndRequestPermissions(Activity activity, Permission[] permissions, final SuccessOrFailureInterface successOrFailureInterface) {

    // Only one request may be pending at a time; a second call is dropped without calling either
    // callback until onRequestPermissionsResult clears the pending one.
    if (currentSuccessOrFailureInterface != null) {
      Log.appError("User is requesting permissions twice which is not allowed.");

      return;
    }

    if (successOrFailureInterface == null) {
      Log.appError("successOrFailureInterface interface is null.");
      return;
    }

    List<String> listPermissionsNeeded = new ArrayList<>();

    // Checks for all permissions given, if they are granted.
    for (Permission per : permissions) {
      int permission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), per.getPermission());
      if (permission == PackageManager.PERMISSION_DENIED) {
        listPermissionsNeeded.add(per.getPermission());
        // With several denied permissions the request uses the code of the last one, and the
        // result must echo that code.
        requestCodePermission = per.getRequestCodePermission();
      }
    }

    final String[] permissionsNeededArray = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);

    if (permissionsNeededArray.length > 0) {

      // Stored before the request starts so the result callback can find it.
      currentSuccessOrFailureInterface = successOrFailureInterface;

      // Requesting permission to the user.
      new Thread(new Runnable() {
        @Override
        public void run() {
          ActivityCompat.requestPermissions(activity, permissionsNeededArray, requestCodePermission);
        }
      }).start();
    } else {

      // Permissions already granted
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          successOrFailureInterface.onGranted();
        }

      });

    }

  }

  private boolean verifyPermissions(int[] grantResults) {
    // At least one result must be checked.
    if (grantResults.length < 1) {
      return false;
    }

    // Verify that each required permission has been granted, otherwise return false.
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Callback for onRequestPermissionsResult when permission has been requested.
   * Checks if the user has granted permission. If the user granted permission,
   * then the onGranted interface is called. If not, then the onDeclined
   * interface is called.
   *
   * @param requestCode  code matching the specific permission
   * @param grantResults array containing whether the permission has been been
   *                     given by the user or not
   */
  public void onRequestPermissionsResult(int requestCode, int[] grantResults) {

    if (null != currentSuccessOrFailureInterface) {

      // The -1 check rejects results once the state has been reset. Any mismatch or denial calls
      // onDeclined.
      if (requestCode != -1 && requestCodePermission == requestCode && verifyPermissions(grantResults)) {
        currentSuccessOrFailureInterface.onGranted();
      } else {
        currentSuccessOrFailureInterface.onDeclined();
      }

      // Reset interface
      requestCodePermission = -1;
      currentSuccessOrFailureInterface = null;

    } else {
      Log.appDebug("onRequestPermissionsResult was called on null currentSuccessOrFailureInterface.");
    }

  }

  public interface SuccessOrFailureInterface {
    void onGranted();

    void onDeclined();
  }

  public enum Permission {
    /**
     * Request codes come from the shared incrementer in this order: 0 to 4.
     */
    READ_CALENDAR(android.Manifest.permission.READ_CALENDAR, integerIncrementer.getAndIncrease()),
    WRITE_CALENDAR(android.Manifest.permission.WRITE_CALENDAR, integerIncrementer.getAndIncrease()),
    CAMERA(android.Manifest.permission.CAMERA, integerIncrementer.getAndIncrease()),
    WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, integerIncrementer.getAndIncrease()),
    READ_EXTERNAL_STORAGE(android.Manifest.permission.READ_EXTERNAL_STORAGE, integerIncrementer.getAndIncrease());

    private String permission;
    private int requestCodePermission;

    Permission(String permission, int requestCodePermission) {
      this.permission = permission;
      this.requestCodePermission = requestCodePermission;
    }

    public int getRequestCodePermission() {
      return requestCodePermission;
    }

    public String getPermission() {
      return permission;
    }
  }
}
