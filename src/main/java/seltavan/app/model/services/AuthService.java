/*
 * Retrofit interface for the OAuth2 token endpoint. All three methods post form-encoded fields to
 * the same path and differ only in the credential fields they send alongside client_id and
 * grant_type.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.AccessTokenRefresh;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthService {
    @FormUrlEncoded
    @POST("restapi/oauth2/token")
    Observable<AccessTokenRefresh> getTokensWithUserPass(@Field("client_id") String clientId, @Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("restapi/oauth2/token")
    Observable<AccessTokenRefresh> getTokensWithExternalAuthCode(@Field("client_id") String clientId, @Field("grant_type") String grantType, @Field("code") String code);

    /**
     * Returns a Call instead of an Observable, so the caller can run the refresh with execute() or
     * enqueue() outside an Rx chain.
     */
    @FormUrlEncoded
    @POST("restapi/oauth2/token")
    Call<AccessTokenRefresh> getTokensWithRefreshToken(@Field("client_id") String clientId, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);
}
