// Stand-in for the old SignalR Java client's AndroidPlatformComponent
// (microsoft.aspnet.signalr.client.http.android), which no registry here serves. SignalRSingleton only
// creates one and hands it to Platform.loadPlatformComponent; it carries nothing.
package microsoft.aspnet.signalr.client.http.android;

public class AndroidPlatformComponent {
}
