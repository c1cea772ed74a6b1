/*
 * Caches BaseJsonClass models as JSON strings in the user preferences, keyed by caller-chosen
 * strings. Models are serialized and parsed with the shared Gson object. saveModel writes only
 * while PersonManager holds a profile, whereas saveSelectedSite writes unconditionally. The save
 * and load methods log exceptions instead of throwing them, and getModel answers null for a miss
 * or any failure.
 */
package seltavan.app.model;

import android.content.SharedPreferences;

import seltavan.app.model.jsonclasses.BaseJsonClass;
import seltavan.app.utility.Log;
import seltavan.library.GsonService;

public class ModelCache {
    private static ModelCache ourInstance = new ModelCache();

    public static ModelCache getInstance() {
        return ourInstance;
    }

    private ModelCache() {

    }

    /**
     * The model is serialized as classType, so the JSON holds the fields that type declares.
     */
    public <T extends BaseJsonClass> void saveModel(String key, BaseJsonClass model, Class<T> classType) {
        try {
            // Gson turns a null model into the text "null", which is neither null nor empty, so it
            // passes the check below.
            String modelJsonString = GsonService.getGsonObject().toJson(model, classType);
            if (modelJsonString == null || modelJsonString.isEmpty()) {
                Log.appWarning("Trying to save object to model cache, json was invalid.");
                return;
            }
          // With no profile loaded, nothing is written and nothing is logged.
          if (PersonManager.getPersonProfile() != null) {
            PreferencesController.getInstance()
                    .getUserPrefs()
                    .edit()
                    .putString(key, modelJsonString).apply();
          }
        } catch (Exception modelCacheException) {
            // Any failure, including a null store before preferences are initialized, is logged
            // rather than rethrown.
            Log.appError("Trying to save object to model cache (of type: ) " + classType.getSimpleName() + ", error occurred: " + modelCacheException.getMessage());
            Log.appStackTrace(modelCacheException);
        }
    }

  /**
   * Same as saveModel but without the profile check, so it can write before any person is loaded.
   */
  public <T extends BaseJsonClass> void saveSelectedSite(String key, BaseJsonClass model, Class<T> classType) {
    try {
      String modelJsonString = GsonService.getGsonObject().toJson(model, classType);
      if (modelJsonString == null || modelJsonString.isEmpty()) {
        Log.appWarning("Trying to save object to model cache, json was invalid.");
        return;
      }
      PreferencesController.getInstance()
              .getUserPrefs()
              .edit()
              .putString(key, modelJsonString).apply();
    } catch (Exception modelCacheException) {
      Log.appError("Trying to save object to model cache (of type: ) " + classType.getSimpleName() + ", error occurred: " + modelCacheException.getMessage());
      Log.appStackTrace(modelCacheException);
    }
  }


    public <T extends BaseJsonClass> T getModel(String key, Class<T> modelClass) {
        try {
            SharedPreferences userPrefs = PreferencesController.getInstance()
                    .getUserPrefs();
            // An absent key reads as the empty string, which is treated as a cache miss.
            String json = userPrefs.getString(key, "");
            if (json.isEmpty()) {
                Log.appWarning("Tried to get object from model cache, no cache of type: " + modelClass.getSimpleName());
                return null;
            }

            // Stored text "null" parses to null, so a saved null model also reads back as null.
            return GsonService.getGsonObject().fromJson(json, modelClass);
        } catch (Exception modelCacheException) {
            Log.appError("Trying to get object from model cache, error occurred: " + modelCacheException.getMessage());
            Log.appStackTrace(modelCacheException);
        }
        return null;
    }

    /**
     * Unlike the save and load methods, this is not wrapped in a try, so an uninitialized store
     * makes it throw.
     */
    public void removeCache(String key) {
        PreferencesController.getInstance()
                .getUserPrefs()
                .edit()
                .remove(key)
                .apply();
    }
}
