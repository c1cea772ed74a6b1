// Stand-in for the old SignalR Java client's SignalRFuture (microsoft.aspnet.signalr.client), which no
// registry here serves. SignalRSingleton waits on the one HubConnection.start returns with a blocking get():
// it returns once the connection is Connected and throws an ExecutionException if the start failed.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Keeps no done, onError or onCancelled callbacks, unlike the SignalR client's future; callers
 * here can only poll or block on get().
 */
public class SignalRFuture<V> implements Future<V> {

    private final CountDownLatch done = new CountDownLatch(1);
    private V result;
    private Throwable error;
    private boolean cancelled;

    /** Completes the future with a result; later completions are ignored. */
    public void setResult(V value) {
        complete(value, null, false);
    }

    /** Completes the future with a failure; later completions are ignored. */
    public void setError(Throwable failure) {
        complete(null, failure, false);
    }

    /** Marks the future cancelled; it does not stop the work behind it. */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(null, null, true);
    }

    @Override
    public boolean isCancelled() {
        synchronized (this) {
            return cancelled;
        }
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        done.await();
        return report();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException("The SignalR operation did not finish in time.");
        }
        return report();
    }

    private synchronized boolean complete(V value, Throwable failure, boolean cancel) {
        if (done.getCount() == 0) {
            return false;
        }
        result = value;
        error = failure;
        cancelled = cancel;
        done.countDown();
        return true;
    }

    private synchronized V report() throws ExecutionException {
        if (cancelled) {
            throw new CancellationException("The SignalR operation was cancelled.");
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }
}
