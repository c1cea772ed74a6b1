/*
 * Keeps one process-wide SignalR hub connection that receives instant-message threads and passes
 * them to a single listening activity. subscribeToSignalR stores the listener and activity, then
 * builds a connection unless one is already connected; building it blocks the calling thread until
 * the start finishes. Each state change reports the connection id and old state to the server over
 * Retrofit. Each received payload is parsed into an InstantMessageThread and posted to the
 * activity's UI thread, where invokeListener locks other people's messages before calling the
 * listener. unsubscribe clears the listener only for the activity that registered it.
 */
package seltavan.app.messages.instant_messages;

import android.os.StrictMode;

import com.annimon.stream.Stream;
import com.model.ConfigurationSingleton;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.PersonManager;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.utility.Log;
import seltavan.library.GsonService;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import java.util.TimerTask;

public class SignalRSingleton  {
	
	/**
	 * The hub proxy name created on every new connection.
	 */
	private static final String HUB_NAME = "instantmessagehub";
	
	private HubConnection hubConnection = null;
	
	/**
	 * Owner of currentListener; both are set together in subscribeToSignalR and cleared together
	 * in unsubscribe.
	 */
	private BaseActivity currentActivityListening;
	
	//Listener parameters
	Action<InstantMessageThread> currentListener;
	
	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static SignalRSingleton ourInstance = new SignalRSingleton();
	
	public static synchronized SignalRSingleton getInstance() {
		return ourInstance;
	}
	
	private SignalRSingleton() {
	}
	
	/**
	 * A later call replaces the previous activity and listener; if the hub is already connected,
	 * it is reused as is.
	 */
	public void subscribeToSignalR(BaseActivity currentActivity, Action<InstantMessageThread> listener) {
		
		this.currentListener = listener;
		this.currentActivityListening = currentActivity;
		createConnection();
		
	}
	
	public void unsubscribe(BaseActivity destroyedActivity) {
		// Compared by identity, so a destroyed older activity cannot clear the listener of a newer
		// one that subscribed after it.
		if (destroyedActivity == currentActivityListening) {
			currentActivityListening = null;
			currentListener = null;
		}
	}
	
	private void createConnection() {
		
		if (isConnected()) { //Don't create another connection if there is one open
			return;
		}
		
		// permitAll lifts StrictMode checks on the current thread, so the network start and the
		// blocking get below are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Platform.loadPlatformComponent(new AndroidPlatformComponent());
		// A connection that is not connected (reconnecting, connecting or failed) is stopped
		// before it is replaced, so its transport and handlers do not stay alive.
		if (hubConnection != null) {
			hubConnection.disconnect();
		}
		// Library log lines from the connection are routed through logSignalR.
		hubConnection = new HubConnection(ConfigurationSingleton.getInstance().getSignalRUrl(), null, true, (message, level) -> logSignalR(message, level));
		hubConnection.createHubProxy(HUB_NAME);
		
		
		hubConnection.stateChanged((oldState, newState) -> {
			if (hubConnection == null) {
				Log.appDev("Connection state changed but hub was null.");
				return;
			}
			String oldStateString = oldState != null ? oldState.toString() : null;
			// The null-safe old state is sent as the second argument, so the first state change
			// with no old state sends null.
			RetrofitSingleton.getNonCachingAuth().create(InstantMessageService.class)
				.registerOrUnregisterCommunicationChannel(hubConnection.getConnectionId(), oldStateString)
				.subscribe(success -> {
					Log.appDev("SignalR successfully changed connection state : New:" + hubConnection.getConnectionId() + ", Old: " + oldStateString);
				}, failure -> {
					Log.appError("SignalR failed to changed connection state : New:" + hubConnection.getConnectionId() + ", Old: " + oldStateString);
				});
		});
		
		hubConnection.received(json -> {
			try {
				// Payload layout: the first element of the "A" array holds the thread as a JSON
				// string, which Gson parses a second time.
				String messageString = json.getAsJsonObject().getAsJsonArray("A").get(0).getAsString();
				InstantMessageThread newInstantMessageThread = GsonService.getGsonObject().fromJson(messageString, InstantMessageThread.class);
				if (newInstantMessageThread == null) {
					Log.appError("Null instant message thread was supplied from SignalR via Gson.");
					return;
				}
				// If any check fails, the message is dropped with no retry or queueing.
				if (currentListener != null && currentActivityListening != null && currentActivityListening.isRunning()
					&& hubConnection != null && hubConnection.getState() == ConnectionState.Connected) {
					// The TimerTask is used only as a Runnable for runOnUiThread.
					currentActivityListening.runOnUiThread(new TimerTask() {
						@Override
						public void run() {
							// Without a loaded profile the message is dropped, since the listener
							// call needs the current person id; so is it when the listener
							// unsubscribed after this task was posted.
							if (PersonManager.getPersonProfile() != null && currentListener != null)  {
								invokeListener(newInstantMessageThread, PersonManager.getPersonProfile(), currentListener);
							}
						}
					});
				}
				
			} catch (Exception e) {
				// Any parse or cast error is logged and the message dropped, while the callback
				// stays registered.
				Log.appError(e.getMessage());
				e.printStackTrace();
			}
		});
		
		ServerSentEventsTransport transport = new ServerSentEventsTransport((message, level) -> logSignalR(message, level));
		SignalRFuture<Void> signalRFuture = hubConnection.start(transport);
		
		try {
			// Blocks until the start completes or fails; a failure is only printed, so isConnected
			// stays false and the next subscribe retries.
			signalRFuture.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void disconnect() {
		// Only a connected hub is stopped; one that is connecting or reconnecting is left as it
		// is.
		if (hubConnection != null && hubConnection.getState() == ConnectionState.Connected) {
			hubConnection.disconnect();
			
		}
	}
	
	static void invokeListener(InstantMessageThread newInstantMessageThread, PersonProfile targetPerson, Action<InstantMessageThread> listener) {
		// Example: profile id 7 and messages created by 7, by 9 and by null; only the message by 9
		// gets canDelete and canEdit set to false. The listener receives the same thread object,
		// changed in place.
		Stream.of(newInstantMessageThread.getMessagesList().getInstantMessages())
			.filter(message -> message.getCreatedBy() != null
				&& !message.getCreatedBy().equals(targetPerson.getPersonId()))
			.forEach(message -> {
				message.setCanDelete(false);
				message.setCanEdit(false);
			});
		listener.invoke(newInstantMessageThread);
	}
	
	private void logSignalR(String message, LogLevel level) {
		// Critical goes to the error log; every other level goes to the dev log.
		if (level == LogLevel.Critical) {
			Log.appError(message);
		} else if (level == LogLevel.Information || level == LogLevel.Verbose) {
			Log.appDev(message);
		} else {
			Log.appDev(message);
		}
	}
	
	public boolean isConnected() {
		return hubConnection != null && hubConnection.getState() == ConnectionState.Connected;
	}
	
	public boolean hasListener() {
		return currentActivityListening != null && currentListener != null;
	}
}
