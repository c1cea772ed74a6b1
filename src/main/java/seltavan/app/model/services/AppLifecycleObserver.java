/*
 * Hooks two app lifecycle events to the shared Statistics instance: stopSession runs on stop, and
 * flushUserEventQueueToAPI runs on resume.
 */
package seltavan.app.model.services;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import seltavan.app.utility.Statistics;

public class AppLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Statistics.getInstance().stopSession();
    }

    /**
     * ON_RESUME fires more often than ON_START, so the flush also runs after a pause that never
     * reached stop.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onMoveToForeground() {
        Statistics.getInstance().flushUserEventQueueToAPI();
    }

}
