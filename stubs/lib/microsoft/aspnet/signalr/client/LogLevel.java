// Stand-in for the old SignalR Java client's LogLevel (microsoft.aspnet.signalr.client), which no registry
// here serves. Written from its caller, SignalRSingleton, which compares Critical, Information and Verbose.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical,
    Error,
    Information,
    Verbose
}
