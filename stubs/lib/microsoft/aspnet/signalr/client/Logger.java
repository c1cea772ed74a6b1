// Stand-in for the old SignalR Java client's logger callback (microsoft.aspnet.signalr.client), which no
// registry here serves. SignalRSingleton passes it as a lambda (message, level) -> ... to the HubConnection
// and ServerSentEventsTransport constructors.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
