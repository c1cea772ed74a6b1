/*
 * Retrofit calls for single sign-on links and the app version check, plus helpers that wrap a file
 * or a stream as one multipart part for the upload calls in other services.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.common.File;
import seltavan.app.model.jsonclasses.InputStreamRequestBody;
import seltavan.app.model.jsonclasses.Url;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommonService {
    /**
     * encoded = true puts the url value into the query as given, with no further percent-encoding,
     * so the caller must pass it already encoded.
     */
    @GET("restapi/personal/sso/url/v1")
    Observable<Url> getSSOUrlFromUrl(@Query(value = "url", encoded = true) String url);

    @GET("restapi/nativeapp/versioncheck/{deviceVersionCode}/v1")
    Observable<String> isLatestVersion(@Path("deviceVersionCode") String deviceVersionCode, @Query("currentVersion") String currentVersion,  @Query("operatingSystem") String operatingSystem);


    class CommonUtility {
        /**
         * RequestBody.create accepts this File as a java.io.File. getFileName sets the media type
         * and the form field name, while getName becomes the file name in the part.
         */
        public static MultipartBody.Part prepareFilePart(File file) {
            RequestBody requestFile = RequestBody.create(MediaType.parse(file.getFileName()), file);
            return MultipartBody.Part.createFormData(file.getFileName(), file.getName(), requestFile);
        }
        /**
         * The name serves as both the form field and the file name, and the media type is always
         * image/jpg, whatever the stream holds.
         */
        public static MultipartBody.Part prepareFilePartfromInputStream(String name, InputStream stream) {
            return  MultipartBody.Part.createFormData(name,name, InputStreamRequestBody.create(MediaType.parse("image/jpg"), stream));
        }


    }
}
