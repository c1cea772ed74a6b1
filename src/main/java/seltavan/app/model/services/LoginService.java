/*
 * Retrofit calls used before sign-in: search organisations by text, then load a site and its login
 * details by customer id.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.Organisations;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.jsonclasses.SiteLoginDetails;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LoginService {
    @GET("restapi/sites/{customerId}/logindetails/v1")
    Observable<SiteLoginDetails> getCustomerLoginDetails(@Path("customerId") int customerId);


    /**
     * searchText and sitesFilter go out as plain query strings; the server decides how to match
     * them.
     */
    @GET("restapi/sites/all/organisations/search/v1")
    Observable<Organisations> getOrganisations(@Query("searchText") String searchText, @Query("sitesFilter") String sitesFilter);

    @GET("restapi/sites/{customerId}/v1")
    Observable<Site> getSite(@Path("customerId")  int customerId);
}
