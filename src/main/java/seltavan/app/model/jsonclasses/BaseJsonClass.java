/*
 * Gives every model class a settable rawJson string and makes it Serializable, so subclass fields
 * must be serializable too.
 */
package seltavan.app.model.jsonclasses;

import java.io.Serializable;

public abstract class BaseJsonClass implements Serializable {
  private String rawJson;

  public String getRawJson() {
    return rawJson;
  }

  public void setRawJson(String rawJson) {
    this.rawJson = rawJson;
  }
}
