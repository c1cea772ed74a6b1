/*
 * Application subclass that, at process start, publishes its application context through a static
 * field and registers one lifecycle observer for the whole process.
 */
package seltavan.app.model.jsonclasses;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import seltavan.app.model.services.AppLifecycleObserver;

public class App extends MultiDexApplication {
  public static Context globalContext;
  AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();

  @Override
  public void onCreate() {
    super.onCreate();
    // globalContext stays null until this line runs.
    globalContext = getApplicationContext();
    ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);
  }
}
