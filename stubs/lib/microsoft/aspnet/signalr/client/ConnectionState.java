// Stand-in for the old SignalR Java client's ConnectionState (microsoft.aspnet.signalr.client), which no
// registry here serves. Written from its caller, seltavan.app.messages.instant_messages.SignalRSingleton.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
