/*
 * Builds and holds four Retrofit clients that share the configured base site URL and the scalar
 * and Gson converters, and differ in their interceptors, authenticator and call adapter. The
 * authenticated clients append the access token as a query parameter and store successful GET
 * bodies in CacheMapSingleton. When offline, they return cached data through a dedicated
 * exception. On a 401, AccessTokenAuthenticator lets one thread refresh the tokens through the
 * non-authenticated client. Other threads wait on a shared ConditionVariable gate guarded by an
 * AtomicBoolean. The authenticated clients exist only after init runs while a user is logged in.
 */
package seltavan.app.model.retrofit;

import android.os.Build;
import android.os.ConditionVariable;
import android.util.Log;

import com.model.ConfigurationSingleton;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import seltavan.app.common.BaseActivity;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.jsonclasses.AccessTokenRefresh;
import seltavan.app.model.services.AuthService;
import seltavan.library.GsonService;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitSingleton
{
	/**
	 * Running request counter; each logged request and each token refresh takes the next value so
	 * its "-->" and "<--" log lines can be paired.
	 */
	private static long sentCount;

	/**
	 * OkHttp's default read timeout in milliseconds, reused as the longest time a thread waits on
	 * refreshTokenLock.
	 */
	private static final int DEFAULT_TIMEOUT = new OkHttpClient.Builder().build().readTimeoutMillis();
	private static final CharSequence CUSTOMER_DISABLED = "Customer does not exist or is disabled";
	/**
	 * Starts open, so requests pass freely until a token refresh closes it.
	 */
	private static final ConditionVariable refreshTokenLock = new ConditionVariable(true);
	/**
	 * True only while the thread that won compareAndSet in the authenticator is refreshing tokens.
	 */
	private static final AtomicBoolean isRefreshingTokens = new AtomicBoolean(false);

	private static RetrofitSingleton ourInstance = new RetrofitSingleton();
	private Retrofit retrofitAuth;
	private Retrofit retrofitNonAuth;
	private Retrofit retrofitNonCachingAuth;
	private Retrofit serviceAuthRetrofit;

	public static RetrofitSingleton getInstance()
	{
		return ourInstance;
	}

	private RetrofitSingleton()
	{
	}

	/**
	 * Rebuilds the non-auth client whenever it runs, but builds the authenticated clients only for
	 * a logged-in user. If nobody is logged in, retrofitAuth stays null, so every later call
	 * rebuilds the non-auth client again.
	 */
	public void init(boolean forceReInit)
	{
		if (retrofitAuth == null || retrofitNonAuth == null || forceReInit)
		{
			initNonAuthRetrofit();
			if (AccessTokensManager.getInstance().isUserLoggedIn())
			{
				initAuthRetrofit();
				initNonCachingAuthRetrofit();
				initServiceRetrofitAuth();
			}
		}
	}

	private void initNonAuthRetrofit()
	{
		// Logging runs before the connectivity check, so an offline request is still logged before
		// NoConnectivityException stops it.
		OkHttpClient client = new OkHttpClient().newBuilder()
			.addInterceptor(new LoggingAndAuthInterceptor(false))
			.addInterceptor(new ConnectivityInterceptor())
			.build();

		retrofitNonAuth = new Retrofit.Builder()
			.baseUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl())
			.addCallAdapterFactory(new RxThreadCallAdapter(Schedulers.io(), AndroidSchedulers.mainThread()))
			.addConverterFactory(ScalarsConverterFactory.create())
			.addConverterFactory(GsonConverterFactory.create(GsonService.getGsonObject()))
			.client(client)
			.build();
	}

	public void forceInitService()
	{
		initServiceRetrofitAuth();
	}

	/**
	 * The offline cache interceptor sits before the token interceptor, so an offline call fails
	 * before any token is added or logged; 401 responses go to the authenticator.
	 */
	private void initAuthRetrofit()
	{
		CacheMapSingleton.getInstance().init();
		OkHttpClient client = new OkHttpClient.Builder()
			.authenticator(new AccessTokenAuthenticator())
			.addInterceptor(new OfflineCacheInterceptor())
			.addInterceptor(new LoggingAndAuthInterceptor(true))
			.build();

		retrofitAuth = new Retrofit.Builder()
			.baseUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl())
			.addCallAdapterFactory(new RxThreadCallAdapter(Schedulers.io(), AndroidSchedulers.mainThread()))
			.addConverterFactory(ScalarsConverterFactory.create())
			.addConverterFactory(GsonConverterFactory.create(GsonService.getGsonObject()))
			.client(client)
			.build();
	}

	// Authenticated calls without the offline cache interceptor.
	private void initNonCachingAuthRetrofit()
	{
		OkHttpClient client = new OkHttpClient.Builder()
			.authenticator(new AccessTokenAuthenticator())
			.addInterceptor(new LoggingAndAuthInterceptor(true))
			.build();

		retrofitNonCachingAuth = new Retrofit.Builder()
			.baseUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl())
			.addCallAdapterFactory(new RxThreadCallAdapter(Schedulers.io(), AndroidSchedulers.mainThread()))
			.addConverterFactory(ScalarsConverterFactory.create())
			.addConverterFactory(GsonConverterFactory.create(GsonService.getGsonObject()))
			.client(client)
			.build();
	}

	/**
	 * Has no Rx call adapter, so its services return plain Call objects. It uses no authenticator,
	 * and isAuth is false, so no token is added here.
	 */
	private void initServiceRetrofitAuth()
	{
		CacheMapSingleton.getInstance().init();
		OkHttpClient client = new OkHttpClient().newBuilder()
			.addInterceptor(new LoggingAndAuthInterceptor(false))
			.addInterceptor(new ConnectivityInterceptor())
			.build();

		serviceAuthRetrofit = new Retrofit.Builder()
			.baseUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl())
			.addConverterFactory(ScalarsConverterFactory.create())
			.addConverterFactory(GsonConverterFactory.create(GsonService.getGsonObject()))
			.client(client)
			.build();
	}

	/**
	 * Null until init or forceInitService has run.
	 */
	public static Retrofit getServiceAuthRetrofit()
	{
		return ourInstance.serviceAuthRetrofit;
	}

	/**
	 * Builds the authenticated client on first use even when init skipped it.
	 */
	public static Retrofit getAuth()
	{
		if (ourInstance.retrofitAuth == null)
		{
			getInstance().initAuthRetrofit();
		}
		return ourInstance.retrofitAuth;
	}

	/**
	 * Null until init has run.
	 */
	public static Retrofit getNonAuth()
	{
		return ourInstance.retrofitNonAuth;
	}

	/**
	 * Null unless init ran while a user was logged in.
	 */
	public static Retrofit getNonCachingAuth()
	{
		return ourInstance.retrofitNonCachingAuth;
	}

	/**
	 * Returns a copy of the request whose URL carries the current access token.
	 */
	private static Request setAccessTokenOnURL(Request originalRequest)
	{
		HttpUrl url;

		// Checks the whole URL string. setQueryParameter replaces existing values, so
		// "?access_token=old" becomes the new token rather than a second parameter.
		if (originalRequest.url().toString().contains("access_token"))
		{
			url = originalRequest.url().newBuilder()
				.setQueryParameter("access_token", AccessTokensManager.getInstance().getAccessToken())
				.build();
		}
		else
		{
			url = originalRequest.url().newBuilder()
				.addQueryParameter("access_token", AccessTokensManager.getInstance().getAccessToken())
				.build();
		}

		Log.d("token", "setAccessTokenOnURL: " + redactAccessToken(url));

		return originalRequest.newBuilder().url(url).build();
	}

	// Masks the access token so it does not end up in logs
	private static String redactAccessToken(HttpUrl url)
	{
		// URLs without the parameter are returned as they are, so no "***" parameter is added to
		// them.
		if (url.queryParameter("access_token") == null) return url.toString();
		return url.newBuilder().setQueryParameter("access_token", "***").build().toString();
	}

	/**
	 * The isAuth flag decides three things: whether the call waits for a running refresh, adds the
	 * token, and caches successful GET bodies.
	 */
	private static class LoggingAndAuthInterceptor implements Interceptor
	{
		private final boolean isAuth;

		private LoggingAndAuthInterceptor(boolean isAuth) {this.isAuth = isAuth;}

		@Override
		public Response intercept(Chain chain) throws IOException
		{
			Request request = chain.request();

			long startTimeSent = System.nanoTime();
			long ourRequestID = ++sentCount;
			seltavan.app.utility.Log.appDev(String.format(ourRequestID + "--> Sending %s request, url: %s", request.method(), redactAccessToken(request.url())));

			if (isAuth)
			{
				// Holds the request until the refresh finishes, so it picks up the new token.
				// After the timeout, it goes ahead with whatever token is current.
				if (isRefreshingTokens.get()) refreshTokenLock.block(DEFAULT_TIMEOUT);

				request = setAccessTokenOnURL(request);
			}

			// Add user agent header
			String userID = Build.BRAND + " " + Build.MODEL;
			String osVersion = "Android " + Build.VERSION.RELEASE;
			String appWithVersion = BaseActivity.APP_NAME_AND_VERSION;
			// Produces "<app and version> (<brand> <model> / Android <release>)".
			String userAgent = String.format("%s (%s / %s)", appWithVersion, userID, osVersion);
			Request newRequest = request.newBuilder().header("User-Agent", userAgent).build();

			Response responseFromServer = chain.proceed(newRequest);
			long endTimeReceived = System.nanoTime();

			String strResponse = "";
			try
			{
				// Reading the body consumes its stream, which is why a new body is built from
				// strResponse before returning.
				strResponse = responseFromServer.body().string();
			}
			catch (Exception e)
			{
				// A body that breaks off fails the call rather than passing on as an empty answer
				throw e;
			}

			// The log preview is "No body." for an empty body. A 200 body of 100 chars shows its
			// first 50 chars plus "...", while a 60-char one shows all 60 plus "...". Non-200
			// bodies are logged whole.
			String body = strResponse.isEmpty() ? "No body." :
						  responseFromServer.code() == 200 ?
						  strResponse.substring(0, strResponse.length() >= 75 ? 50 : strResponse.length()) + "..." :
						  strResponse;

			// The nanosecond difference divided by 1e6 gives milliseconds, for example 12,345,678
			// ns logs as 12.3ms.
			seltavan.app.utility.Log.appDev(String.format("<--%s %s (%.1fms) Got response for url %s. Body: %s",
														 ourRequestID,
														 responseFromServer.code(),
														 (endTimeReceived - startTimeSent) / 1e6d,
														 redactAccessToken(responseFromServer.request().url()),
														 body));
			if (responseFromServer.code() == 401)
			{
				// This happens when waiting for the AccessTokenAuthenticator to refresh token data
				Log.d("token", "intercept: 401 this is the null response from the authenticator, the request will have been resent with new tokens when flushing the queue");
			}

			if (isAuth)
			{
				// Only successful GET responses from the authenticated clients are stored, keyed by
				// the full request URL.
				if (newRequest.method().equals(OfflineCacheInterceptor.httpMethodTofollow) && responseFromServer.isSuccessful())
				{
					// The cached value keeps the full raw body text for replay when offline.
					CacheMapSingleton.getInstance().putCacheData(newRequest.url().toString(), new CacheData(newRequest.url().toString(), strResponse));
				}
			}

			// Rewraps the already-read text with the original content type so Retrofit's
			// converters can still parse it.
			return responseFromServer.newBuilder().body(ResponseBody.create(responseFromServer.body().contentType(), strResponse)).build();
		}
	}

	/**
	 * The connectivity check runs only while an activity exists; with none, the request is sent
	 * unchecked.
	 */
	private static class ConnectivityInterceptor implements Interceptor
	{
		@Override
		public Response intercept(Chain chain) throws IOException
		{
			if (BaseActivity.getLastBaseActivity() != null && !BaseActivity.hasInternet())
			{
				NoConnectivityException e = new NoConnectivityException();
				seltavan.app.utility.Log.appError(e.getMessage());
				throw e;
			}

			return chain.proceed(chain.request());
		}
	}

	/**
	 * OkHttp calls this after a 401. Returning a request retries it, while returning null hands
	 * the 401 response back to the caller.
	 */
	private static class AccessTokenAuthenticator implements Authenticator
	{
		@Override
		public Request authenticate(Route route, Response response) throws IOException
		{
			// Only one thread wins and closes the gate. Concurrent 401s take the else branch and
			// wait for it.
			if (isRefreshingTokens.compareAndSet(false, true))
			{
				refreshTokenLock.close();
				try
				{
					// The refresh goes through the non-auth client, which has no authenticator and
					// adds no token, so a failed refresh never re-enters this method.
					AuthService authService = getNonAuth().create(AuthService.class);
					Call<AccessTokenRefresh> getRefreshedTokensReq = authService.getTokensWithRefreshToken(ConfigurationSingleton.getInstance().getOauthApplicationKey(),
																										   "refresh_token",
																										   AccessTokensManager.getInstance().getRefreshToken());
					long refreshRequestID = ++sentCount;
					// Kept so logout happens only if no other login or refresh has replaced the
					// refresh token meanwhile.
					String sentRefreshToken = AccessTokensManager.getInstance().getRefreshToken();
					Log.d("token", "refreshToken: " + String.format("%s--> Sending request for new access token.", refreshRequestID));

					// Run the generated Call synchronously.
					retrofit2.Response<AccessTokenRefresh> refreshTokenResponse = getRefreshedTokensReq.execute();

					Log.d("token", "refreshToken: <--" + refreshRequestID + " Got request for access token: Message: " + refreshTokenResponse.message());

					if (refreshTokenResponse != null)
					{
						if (refreshTokenResponse.isSuccessful())
						{
							AccessTokenRefresh accessTokenRefresh = refreshTokenResponse.body();

							// Bumps the manager's lastReceived counter and stores it as the
							// version of the new token pair.
							int accessTokenVersion = ++AccessTokensManager.getInstance().lastReceived;

							AccessTokensManager.getInstance().setData(accessTokenRefresh.getAccessToken(), accessTokenRefresh.getRefreshToken(), accessTokenVersion);
							Log.d("token", "authenticate: AccessTokensManager.getInstance().setData()");

							// Retries the failed request with the freshly stored token.
							return setAccessTokenOnURL(response.request());
						}
						else
						{
							String errorBody = new String(refreshTokenResponse.errorBody().bytes());
							// Only these two server errors lead to logout. Any other error throws
							// into the catch, which gives up without retrying.
							if (errorBody.contains("InvalidRefreshTokenException") || errorBody.contains(CUSTOMER_DISABLED))
							{
								if (BaseActivity.getLastBaseActivity() != null)
								{
									if (sentRefreshToken.equals(AccessTokensManager.getInstance().getRefreshToken()) && AccessTokensManager.getInstance().isUserLoggedIn())
									{
										// The customer-disabled text picks CustomerDisabled; the
										// invalid-refresh-token text picks RefreshTokenInvalid.
										BaseActivity.LogoutReason reason = errorBody.contains(CUSTOMER_DISABLED) ? BaseActivity.LogoutReason.CustomerDisabled : BaseActivity.LogoutReason.RefreshTokenInvalid;
										BaseActivity.getLastBaseActivity().getLastBaseActivity()
											.logout(reason, "InvalidRefreshTokenException:  Method: " + ConfigurationSingleton.getInstance().getLoginMethod());
									}
								}
								// Null stops the retry, so the caller receives the 401.
								return null;
							}
							else
							{
								Log.d("token", "authenticate: if (!refreshTokenResponse.isSuccessful()) && if (!errorBody.contains(\"InvalidRefreshTokenException\")) {");
								throw new Exception();
							}
						}
					}
					else
					{
						throw new Exception("refreshTokenResponse == null");
					}
				}
				catch (Exception e)
				{
					Log.d("token", "authenticate: catch");

					// Any failure, including a network error on the refresh call, ends the retry.
					return null;
				}
				finally
				{
					// Clears the flag before opening the gate, so woken threads see no refresh in
					// progress.
					isRefreshingTokens.set(false);
					refreshTokenLock.open();
				}
			}
			else
			{
				// Losers wait up to DEFAULT_TIMEOUT and then retry with whatever token is stored
				// by then.
				refreshTokenLock.block(DEFAULT_TIMEOUT);
			}

			return setAccessTokenOnURL(response.request());
		}
	}

	private static class OfflineCacheInterceptor implements Interceptor
	{
		/**
		 * Also read by LoggingAndAuthInterceptor to decide which responses to cache.
		 */
		public static final String httpMethodTofollow = "GET";

		@Override
		public Response intercept(Chain chain) throws IOException
		{
			Request request = chain.request();

			// When offline the request is never sent. If a cached entry exists, it travels inside
			// the exception for the call adapter to return; otherwise a plain
			// NoConnectivityException ends the call.
			if (!BaseActivity.hasInternet())
			{
				CacheData cache = CacheMapSingleton.getInstance().getCache(request.url().toString());

				if (cache != null)
				{
					// Throw the exception that tells the call adapter to return the map data to the user
					throw new NoConnectivityExceptionWithCacheData(cache);
				}
				else
				{
					// Throw general exception, this cancels the call
					throw new NoConnectivityException();
				}
			}

			return chain.proceed(request);
		}
	}

	/**
	 * Wraps the RxJava2 call adapters so calls subscribe on the worker scheduler and are observed on the result scheduler
	 */
	private class RxThreadCallAdapter extends CallAdapter.Factory
	{
		/**
		 * The stock RxJava2 factory decides which return types are supported; this class only adds
		 * threading.
		 */
		private RxJava2CallAdapterFactory rxFactory;

		private Scheduler subscribeScheduler;
		private Scheduler observerScheduler;

		private RxThreadCallAdapter(Scheduler workerThread, Scheduler resultCallbackThread)
		{
			rxFactory = RxJava2CallAdapterFactory.create();
			subscribeScheduler = workerThread;
			observerScheduler = resultCallbackThread;
		}

		@Override
		public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit)
		{
			// For return types the Rx factory does not handle, it returns null and Retrofit goes
			// on to its other call adapter factories.
			CallAdapter<?, ?> delegateAdapter = rxFactory.get(returnType, annotations, retrofit);

			if (delegateAdapter != null)
			{
				return new ThreadCallAdapter(delegateAdapter, subscribeScheduler, observerScheduler);
			}

			return null;
		}
	}

	/**
	 * Makes every adapted Observable run the HTTP call on the worker scheduler and deliver results
	 * on the callback scheduler, here the io scheduler and Android's main thread.
	 */
	private final class ThreadCallAdapter<R, T> implements CallAdapter<R, Observable<T>>
	{
		CallAdapter<R, Observable<T>> delegateAdapter;
		private Scheduler subscribeScheduler;
		private Scheduler observerScheduler;

		ThreadCallAdapter(CallAdapter<R, Observable<T>> delegateAdapter, Scheduler subscribeScheduler, Scheduler observerScheduler)
		{
			this.delegateAdapter = delegateAdapter;
			this.subscribeScheduler = subscribeScheduler;
			this.observerScheduler = observerScheduler;
		}

		/**
		 * Delegated so the converters parse the same body type the Rx adapter expects.
		 */
		@Override
		public Type responseType() { return delegateAdapter.responseType(); }

		@Override
		public Observable<T> adapt(Call<R> call)
		{
			return delegateAdapter.adapt(call)
				.subscribeOn(subscribeScheduler)
				.observeOn(observerScheduler);
		}
	}

	/**
	 * True only for a Retrofit HttpException with code 403; any other throwable, such as
	 * NoConnectivityException, gives false.
	 */
	public static boolean isHttpForbidden(Throwable error) { return error instanceof HttpException && ((HttpException) error).code() == 403; }

	/**
	 * True only for a Retrofit HttpException with code 401, which reaches callers when the
	 * authenticator gave up on a refresh.
	 */
	public static boolean isHttp401(Throwable error) { return error instanceof HttpException && ((HttpException) error).code() == 401; }
}
