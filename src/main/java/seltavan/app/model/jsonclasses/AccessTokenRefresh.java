/*
 * Holds an OAuth 2.0 style token response and reports whether it carries a usable access and
 * refresh token pair.
 */
package seltavan.app.model.jsonclasses;

public class AccessTokenRefresh extends BaseJsonClass {
  private String access_token;
  private String token_type;
  private long expires_in;
  private String refresh_token;

  public String getAccessToken() {
    return access_token;
  }

  public String getToken_type() {
    return token_type;
  }

  public long getExpiresIn() {
    return expires_in;
  }

  public String getRefreshToken() {
    return refresh_token;
  }

  /**
   * True only when both tokens are non-null and non-empty and expires_in is not zero; token_type
   * is not checked.
   */
  public boolean isValidAccessToken() {
    return access_token != null && !access_token.isEmpty() && refresh_token != null
        && !refresh_token.isEmpty() && expires_in != 0;
  }
}
