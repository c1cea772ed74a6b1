package seltavan.app.pushnotifications

import android.os.Bundle
import com.google.gson.Gson
import seltavan.app.utility.Log

/**
 * One push from the push service, read from its data bundle. The data keys are:
 * "type" (InstantMessage, InternalMessage, or any other type for the notification list),
 * "id" (the id of the message or notification, a number; a push without it is not one of ours),
 * "text" (the server text), "loc_key" and "loc_args" (a localisation key and a JSON array of string
 * arguments for it), and "thread_id" (the instant message thread, for instant messages).
 *
 * The bundle is kept as given, not copied, so whatever the listener adds to it reaches the intent
 * that is built from it.
 */
class RemoteNotification private constructor(val bundle: Bundle, val id: Long, val loc_args: Array<String>) {
    val type: String? = bundle.getString(KEY_TYPE)
    val loc_key: String? = bundle.getString(KEY_LOC_KEY)
    var text: String? = bundle.getString(KEY_TEXT)

    /**
     * The thread of an instant message push, or null when the push carries none.
     */
    fun getInstantMessageThreadId(): Long? {
        // A missing or non-numeric thread_id gives null instead of throwing.
        return bundle.getString(KEY_THREAD_ID)?.toLongOrNull()
    }

    companion object {
        const val KEY_TYPE = "type"
        const val KEY_ID = "id"
        const val KEY_TEXT = "text"
        const val KEY_LOC_KEY = "loc_key"
        const val KEY_LOC_ARGS = "loc_args"
        const val KEY_THREAD_ID = "thread_id"

        /**
         * Returns null when the data has no numeric "id" or its "loc_args" is not a JSON array of
         * strings.
         */
        fun tryCreate(bundle: Bundle): RemoteNotification? {
            // toLongOrNull rejects blanks and non-numbers, so only a parsable id passes.
            val id = bundle.getString(KEY_ID)?.toLongOrNull()
            if (id == null) {
                Log.appError("Push notification without a valid id: " + bundle.getString(KEY_ID))
                return null
            }
            val locArgs: Array<String> = try {
                // A missing loc_args gives an empty array. Malformed JSON throws and is caught
                // below, which drops the whole push.
                bundle.getString(KEY_LOC_ARGS)?.let { Gson().fromJson(it, Array<String>::class.java) } ?: arrayOf()
            } catch (e: Exception) {
                Log.appError("Push notification with invalid loc_args: " + e.message)
                return null
            }
            return RemoteNotification(bundle, id, locArgs)
        }
    }
}
