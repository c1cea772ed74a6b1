// Stand-in for the old SignalR Java client's message callback (microsoft.aspnet.signalr.client), which no
// registry here serves. SignalRSingleton passes it to HubConnection.received as a lambda json -> ...
// that reads the JsonElement {"A": ["<message as a JSON string>"]}.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
