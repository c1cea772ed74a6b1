/*
 * Turns calendar sync on or off for one fixed account built from BuildConfig values. Enabling adds
 * the account, marks it syncable for the authority, turns on automatic sync and schedules a
 * 15-minute periodic sync, then broadcasts locally so calendar screens reload. Disabling removes
 * the account, turns automatic sync off and drops the periodic sync. isSyncEnabled reports whether
 * the account manager holds the account, and every method except updateCalendarFragment is
 * synchronized on the class.
 */
package seltavan.app.calendarsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltavan.BuildConfig;

import seltavan.app.utility.Log;

public class CalendarSyncManager {
  public static final String ACCOUNT_NAME = BuildConfig.SYNC_ACCOUNT_NAME;
  public static final String ACCOUNT_TYPE = BuildConfig.SYNC_ACCOUNT_TYPE;
  public static final String AUTHORITY = BuildConfig.SYNC_AUTHORITY;

  /**
   * This single Account is shared by every call; SyncAdapterCalendar queries calendars with the
   * same name and type.
   */
  private final static Account ACCOUNT = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);

  /**
   * addPeriodicSync takes seconds, so 15 minutes becomes 15 * 60 = 900.
   */
  private static final int REFRESH_FREQUENCY_MINUTES = 15;

  private static synchronized void createSyncAccount(final Context context) {
    Log.appDev("Creating calendar sync account");

    AccountManager accountManager =
        (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

    // The account is added with no password and no user data; if it already exists,
    // addAccountExplicitly leaves it as is.
    accountManager.addAccountExplicitly(ACCOUNT, null, null);
  }

  /**
   * Returns false for a null activity; otherwise matches by name among the accounts of
   * ACCOUNT_TYPE.
   */
  public static synchronized boolean isSyncEnabled(final Activity context) {
    if (null == context) {
      return false;
    }
    AccountManager accountManager = AccountManager.get(context);
    Account[] allAccounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
    for (Account account : allAccounts) {
      if (account.name.equals(ACCOUNT_NAME)) {
        return true;
      }
    }
    return false;
  }

  private static synchronized void removeSyncAccount(final Context context) {
    Log.appDev("Removing calendar sync account");
    AccountManager accountManager =
        (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    // Null callback and handler mean the removal runs asynchronously and is not awaited here.
    accountManager.removeAccount(ACCOUNT, null, null);
  }

  public static synchronized void toggleSyncAccount(final Context context, final boolean state) {
    if (state) {
      createSyncAccount(context);

      ContentResolver.setIsSyncable(ACCOUNT, AUTHORITY, 1);
      ContentResolver.setSyncAutomatically(ACCOUNT, AUTHORITY, true);
      ContentResolver.addPeriodicSync(ACCOUNT, AUTHORITY, Bundle.EMPTY,
              (long) CalendarSyncManager.REFRESH_FREQUENCY_MINUTES * 60);

      // Only the enabling branch asks fragments to refresh.
      updateCalendarFragment(context);
    } else {
      removeSyncAccount(context);

      ContentResolver.setIsSyncable(ACCOUNT, AUTHORITY, 1);
      ContentResolver.setSyncAutomatically(ACCOUNT, AUTHORITY, false);
      ContentResolver.removePeriodicSync(ACCOUNT, AUTHORITY, Bundle.EMPTY);
    }
  }

  public static void updateCalendarFragment(final Context context) {
    Bundle bundle = new Bundle();

    bundle.putBoolean("send_bundle_to_fragments", true);
    bundle.putBoolean("key_update_calendar_list", true);
    // Local broadcast on the "seltavan.app.mainui" action carrying flags for fragments to
    // reload calendar data.
    Intent intentCalendar = new Intent("seltavan.app.mainui");
    intentCalendar.putExtras(bundle);

    LocalBroadcastManager.getInstance(context).sendBroadcast(intentCalendar);
  }

  /**
   * Private constructor; the class is used only through its static methods.
   */
  private CalendarSyncManager() {
  }
}
