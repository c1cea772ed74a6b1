package seltavan.app.calendarsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Exposes the calendar sync account authenticator to the Android account manager.
 */
public class AuthenticatorCalendarService extends Service {
  /**
   * Created in onCreate, so onBind relies on onCreate having run first.
   */
  private AuthenticatorCalendar authenticator;

  @Override
  public void onCreate()
  {
    // The authenticator is handed the service as its context.
    authenticator = new AuthenticatorCalendar(this);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return authenticator.getIBinder();
  }
}
