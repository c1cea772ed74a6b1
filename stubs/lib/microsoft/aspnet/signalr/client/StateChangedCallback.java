// Stand-in for the old SignalR Java client's state-change callback (microsoft.aspnet.signalr.client), which
// no registry here serves. SignalRSingleton passes it to HubConnection.stateChanged as a lambda
// (oldState, newState) -> ...
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
