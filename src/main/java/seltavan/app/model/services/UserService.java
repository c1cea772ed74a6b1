/*
 * Retrofit calls for the signed-in person: profile, site links, enabled features and profile
 * picture upload.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.EntityListOfSiteLink;
import seltavan.app.model.jsonclasses.Feature;
import seltavan.app.model.jsonclasses.PersonProfile;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UserService {
    @GET("restapi/personal/person/v1")
    Observable<PersonProfile> getPersonData();

    @GET("restapi/personal/person/sitelinks/v1")
    Observable<EntityListOfSiteLink> getSiteLinks();

    @GET("restapi/personal/person/features/v1")
    Observable<Feature> getFeatures();

    /**
     * Takes a ready multipart part, for example one built by CommonUtility from a file or an input
     * stream, and the reply comes back as a plain String.
     */
    @Multipart
    @POST("restapi/personal/person/image/v1")
    Observable<String> sendProfilePicture(@Part MultipartBody.Part file);
}
