/*
 * Extends an element link with an active flag and a URL for adding elements, and takes both into
 * account when comparing properties.
 */
package seltavan.app.model.jsonclasses;

public class CourseResource extends ElementLink {

  private Boolean Active;
  private String AddElementUrl;

  public Boolean getActive() {
    return Active;
  }

  public String getAddElementUrl() {
    return AddElementUrl;
  }

  /**
   * The inherited fields are checked by the superclass first; then Active and AddElementUrl are
   * compared in a null-safe way, and two nulls count as equal.
   */
  @Override
  public boolean equalsInProperties(Object o) {
    if (!super.equalsInProperties(o)) return false;

    CourseResource that = (CourseResource) o;

    if (Active != null ? !Active.equals(that.Active) : that.Active != null) return false;
    return AddElementUrl != null ? AddElementUrl.equals(that.AddElementUrl) : that.AddElementUrl == null;
  }
}
