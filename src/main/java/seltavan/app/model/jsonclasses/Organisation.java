/*
 * Describes one organisation by customer id, site name, school name and a site flag. The
 * one-argument constructor stores its argument in SiteName. toString joins id, school and site
 * with spaces, as in "12 null North".
 */
package seltavan.app.model.jsonclasses;

public class Organisation extends BaseJsonClass{

    private int CustomerId;
    private String SiteName;
    private String SchoolName;
    private boolean IsSite;

    public Organisation(){

    }

    public Organisation(String schoolName){
        this.SiteName = schoolName;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public String getSiteName() {
        return SiteName;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public boolean isSite() {
        return IsSite;
    }

    @Override
    public String toString() {
        return CustomerId + " " + SchoolName + " " + SiteName;
    }
}
