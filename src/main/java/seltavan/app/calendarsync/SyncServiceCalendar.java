/*
 * A service the sync framework binds to: onCreate builds one SyncAdapterCalendar under a static
 * lock, and onBind returns that adapter's binder.
 */
package seltavan.app.calendarsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncServiceCalendar extends Service {
  private SyncAdapterCalendar syncAdapter;
  private static final Object syncAdapterLock = new Object();

  @Override
  public void onCreate()
  {
    synchronized (syncAdapterLock) {
      if (null == syncAdapter) {
        syncAdapter = new SyncAdapterCalendar(getApplicationContext(), true);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // onCreate always runs before onBind in the service lifecycle, so the adapter exists here.
    return syncAdapter.getSyncAdapterBinder();
  }
}
