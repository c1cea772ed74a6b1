/*
 * Holds the current person profile and keeps it in ModelCache. The profile is loaded from the
 * cache when the singleton is first created and written back whenever it is set. getNewPerson
 * fetches a fresh profile through UserService, merging concurrent calls: every caller's callback
 * is queued, only the first call starts a request, and the outcome is delivered to all queued
 * callbacks before the flag is reset. clearPersonData drops the profile, its cache entry and any
 * waiting callbacks.
 */
package seltavan.app.model;

import androidx.annotation.Nullable;

import seltavan.app.login.ActivityLogin;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.UserService;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class PersonManager {
  /**
   * Created lazily without synchronization.
   */
  private static PersonManager instance;
  private PersonProfile personProfile;
  /**
   * True while a request is in flight; further getNewPerson calls only add their callback to the
   * queue.
   */
  private volatile boolean isGettingNewPerson = false;
  private volatile ArrayList<GetNewPersonInterface> getNewPersonInterfaceArrayList = new ArrayList<>();
  private static final String KEY_PERSONS_MODEL_CACHE = "key_persons_model_cache";

  public static PersonManager getInstance() {
    if (instance == null) {
      instance = new PersonManager();
    }
    return instance;
  }

  /**
   * Starts with the cached profile, or null when none is stored or it fails to parse.
   */
  private PersonManager() {
    personProfile = ModelCache.getInstance()
            .getModel(KEY_PERSONS_MODEL_CACHE, PersonProfile.class);
  }

  public void setPersonProfile(@Nullable PersonProfile personProfile) {
    // The field is set first so the profile check in saveModel sees the new value; for null that
    // check skips the write, leaving the stored copy in place.
    this.personProfile = personProfile;

    ModelCache.getInstance()
            .saveModel(KEY_PERSONS_MODEL_CACHE, personProfile, PersonProfile.class);

    // The site chosen at login, when there is one, is stored alongside the profile under its own
    // key.
    if(ActivityLogin.site != null){
      ModelCache.getInstance()
              .saveModel("key_site_selected", ActivityLogin.site, Site.class);
    }
  }

  public static PersonProfile getPersonProfile() {
    return PersonManager.getInstance().personProfile;
  }


  /**
   * Example: A calls with the flag false, is queued and starts the request; B calls while it is
   * pending, is queued and returns; the single reply then reaches A and then B.
   */
  public synchronized void getNewPerson(GetNewPersonInterface getNewPersonInterface) {
    getNewPersonInterfaceArrayList.add(getNewPersonInterface);
    if (isGettingNewPerson) {
      return;
    }
    isGettingNewPerson = true;
    RetrofitSingleton.getAuth()
            .create(UserService.class)
            .getPersonData()
            .subscribe(person -> {
              // The profile is stored before any callback runs, so callbacks can read it through
              // getPersonProfile.
              setPersonProfile(person);
              try {
                for (Iterator<PersonManager.GetNewPersonInterface> iterator = getNewPersonInterfaceArrayList.iterator(); iterator.hasNext(); ) {
                  PersonManager.GetNewPersonInterface queuedInterface = iterator.next();
                  // Each callback is removed before it runs, so one that throws is not answered
                  // again; the remaining ones wait for the next request.
                  iterator.remove();
                  queuedInterface.GotNewPerson(person);
                }
              } catch (Exception exception) {
                // A throwing callback ends the loop; later callbacks stay queued.
                Log.appStackTrace(exception);
              }

              // As on failure, the flag is reset even if a callback threw.
              isGettingNewPerson = false;
            }, error -> {
              // On failure every queued callback receives the same error, in queue order.
              try {
                for (Iterator<PersonManager.GetNewPersonInterface> iterator = getNewPersonInterfaceArrayList.iterator(); iterator.hasNext(); ) {
                  PersonManager.GetNewPersonInterface queuedInterface = iterator.next();
                  iterator.remove();
                  queuedInterface.FailedToGetNewPerson(error);
                }
              } catch (Exception exception) {
                exception.printStackTrace();
              }

              isGettingNewPerson = false;
            });
  }

  /**
   * Queued callbacks are dropped without being called, and the reset flag lets the next
   * getNewPerson start a new request.
   */
  public void clearPersonData() {
    personProfile = null;
    ModelCache.getInstance().removeCache(KEY_PERSONS_MODEL_CACHE);
    getNewPersonInterfaceArrayList.clear();
    isGettingNewPerson = false;
  }


  /**
   * Both callbacks do nothing by default, so a subclass overrides only the outcomes it cares
   * about.
   */
  public abstract static class GetNewPersonInterface {
    public void FailedToGetNewPerson(Throwable e) {
    }

    public void GotNewPerson(PersonProfile personProfile) {
    }

  }
}
