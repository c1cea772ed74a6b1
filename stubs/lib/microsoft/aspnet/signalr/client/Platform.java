// Stand-in for the old SignalR Java client's Platform (microsoft.aspnet.signalr.client), which no registry
// here serves. SignalRSingleton calls Platform.loadPlatformComponent(new AndroidPlatformComponent())
// before connecting; this replacement needs nothing from the platform, so it only keeps the component.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public final class Platform {

    private static volatile AndroidPlatformComponent component;

    private Platform() {
    }

    public static void loadPlatformComponent(AndroidPlatformComponent platformComponent) {
        component = platformComponent;
    }
}
