package seltavan.app.calendarsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the calendar sync account. The account only anchors the sync adapter: the app
 * adds it itself (CalendarSyncManager) and it has no credentials or auth tokens.
 */
public class AuthenticatorCalendar extends AbstractAccountAuthenticator {

  /**
   * The context only goes to AbstractAccountAuthenticator; this authenticator keeps no state of
   * its own.
   */
  public AuthenticatorCalendar(Context context) {
    super(context);
  }

  @Override
  public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
    // Editing the authenticator's properties is not offered, so a caller gets
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /**
   * Accounts are only added by the app, so nothing is added from the system settings.
   */
  @Override
  public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                           String[] requiredFeatures, Bundle options) throws NetworkErrorException {
    // Null and no call on response, so the system gets no intent to start and no account is added.
    return null;
  }

  @Override
  public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
          throws NetworkErrorException {
    // There are no credentials to confirm, so no result bundle is returned.
    return null;
  }

  @Override
  public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                             Bundle options) throws NetworkErrorException {
    // This account type has no auth tokens, so any token request throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getAuthTokenLabel(String authTokenType) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                  Bundle options) throws NetworkErrorException {
    throw new UnsupportedOperationException();
  }

  /**
   * The account has no features.
   */
  @Override
  public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
          throws NetworkErrorException {
    Bundle result = new Bundle();
    // The answer is false whatever features are asked for, even an empty list.
    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
    return result;
  }
}
