/*
 * Wraps Firebase Cloud Messaging token lookup and keeps a SharedPreferences record of which token
 * was last registered for which user. currentToken checks that Firebase is usable, then turns the
 * asynchronous token Task into a suspend result. Callers compare a fresh token and user with
 * needsRegistration, call markRegistered after registering, and call clear to force a later
 * re-registration.
 */
package com.example.push

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Firebase Cloud Messaging wrapper. Token lookups return null when Firebase
 * can't be initialised.
 */
object Push {

    /**
     * True when a FirebaseApp already exists; otherwise it tries to initialise one, and any
     * exception thrown while doing so gives false.
     */
    fun isAvailable(context: Context): Boolean = try {
        FirebaseApp.getApps(context).isNotEmpty() ||
                FirebaseApp.initializeApp(context) != null
    } catch (e: Exception) {
        false
    }

    /** Current FCM device token, or null when push isn't configured. */
    suspend fun currentToken(context: Context): String? {
        if (!isAvailable(context)) return null
        return suspendCancellableCoroutine { cont ->
            try {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->
                        if (cont.isActive) {
                            // The isActive check keeps a cancelled coroutine from being resumed. A
                            // failed task resumes with null instead of throwing.
                            cont.resume(if (task.isSuccessful) task.result else null)
                        }
                    }
            } catch (e: Exception) {
                Log.w(TAG, "No FCM token", e)
                // Covers exceptions thrown synchronously while getting the instance or its token,
                // so the caller still gets null.
                if (cont.isActive) cont.resume(null)
            }
        }
    }

    /** True when the stored registration belongs to [userId] and has a token. */
    fun isRegisteredFor(context: Context, userId: String?): Boolean {
        val prefs = prefs(context)
        return userId != null &&
            prefs.getString(KEY_USER, null) == userId &&
            prefs.getString(KEY_TOKEN, null) != null
    }

    fun registeredToken(context: Context): String? =
        prefs(context).getString(KEY_TOKEN, null)

    /**
     * Either value differing, or nothing stored yet, counts as needing registration. For example,
     * stored token "a" for user "u1" and a call with "a" and "u2" gives true.
     */
    fun needsRegistration(context: Context, token: String, userId: String): Boolean {
        val prefs = prefs(context)
        return prefs.getString(KEY_TOKEN, null) != token ||
                prefs.getString(KEY_USER, null) != userId
    }

    fun markRegistered(context: Context, token: String, userId: String) {
        prefs(context).edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_USER, userId)
            .apply()
    }

    /**
     * Removes both keys, so isRegisteredFor then gives false and needsRegistration gives true
     * until markRegistered runs again.
     */
    fun clear(context: Context) = prefs(context).edit().clear().apply()

    /**
     * The application context opens the same preferences file whichever context the caller passes
     * in.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private const val PREFS = "dp_push"
    private const val KEY_TOKEN = "registered_token"
    private const val KEY_USER = "registered_user"
    private const val TAG = "Push"
}
