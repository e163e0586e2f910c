package com.example.data.auth

import android.content.Context
import android.content.SharedPreferences
import com.example.data.remote.ApiException
import com.example.data.remote.SupabaseApi
import com.example.data.remote.SupabaseConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Holds the signed-in user's session and hands out valid access tokens, refreshing them
 * automatically against the Supabase auth REST API. An access token is a short-lived JWT;
 * the refresh token is what keeps the user signed in across launches. Both persist in
 * SharedPreferences.
 */
class SessionManager(
    context: Context,
    private val api: SupabaseApi,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("dp_session", Context.MODE_PRIVATE)

    /**
     * Serialises accessToken() so concurrent callers run one refresh; later callers then see the
     * rotated token instead of reusing the old refresh token.
     */
    private val refreshLock = Mutex()

    /**
     * load() reads prefs during construction, so prefs must stay declared above this line.
     */
    private val _session = MutableStateFlow(load())
    val session: StateFlow<Session?> = _session.asStateFlow()

    /** True once the Supabase project has been configured. */
    val isConfigured: Boolean get() = SupabaseConfig.isConfigured

    val currentUserId: String? get() = _session.value?.userId

    /** Display name captured at sign-up, used as a fallback when the auth response carries none. */
    var pendingDisplayName: String?
        get() = prefs.getString(KEY_PENDING_NAME, null)
        set(value) { prefs.edit().putString(KEY_PENDING_NAME, value).apply() }

    /** Phone number captured at sign-up. */
    var pendingPhone: String?
        get() = prefs.getString(KEY_PENDING_PHONE, null)
        set(value) { prefs.edit().putString(KEY_PENDING_PHONE, value).apply() }

    // region auth flows

    suspend fun signIn(email: String, password: String): AuthResult {
        return try {
            val body = JSONObject().put("email", email.trim()).put("password", password)
            val res = api.auth("token?grant_type=password", body)
            AuthResult.SignedIn(storeFrom(res))
        } catch (e: ApiException) {
            AuthResult.Failure(e.message ?: "Couldn't sign in")
        }
    }

    suspend fun signUp(name: String, email: String, phone: String, password: String): AuthResult {
        return try {
            // Saved before the request so a later sign-in after email confirmation can still use
            // them as fallbacks.
            pendingDisplayName = name.trim()
            pendingPhone = phone
            val body = JSONObject()
                .put("email", email.trim())
                .put("password", password)
                .put("data", JSONObject().put("display_name", name.trim()).put("phone", phone))
            val res = api.auth("signup?redirect_to=${ACCOUNT_PAGE}", body)
            // If the project requires email confirmation, signUp returns no access_token.
            if (res.optString("access_token").isNotBlank()) {
                AuthResult.SignedIn(storeFrom(res))
            } else {
                AuthResult.NeedsEmailConfirmation(email.trim())
            }
        } catch (e: ApiException) {
            AuthResult.Failure(e.message ?: "Couldn't create your account")
        }
    }

    /** Kicks off the Supabase reset email; the user sets a new password on the Account page. */
    suspend fun sendPasswordReset(email: String): String? {
        return try {
            val body = JSONObject().put("email", email.trim())
            api.auth("recover?redirect_to=$ACCOUNT_PAGE", body)
            // Null means the request succeeded; otherwise the error message is returned.
            null
        } catch (e: ApiException) {
            e.message
        }
    }

    suspend fun signOut() {
        // Captured before clear() nulls the session.
        val token = _session.value?.accessToken
        // Local sign-out happens first, so a failed revoke never leaves the user signed in.
        clear()
        // Best-effort server-side revoke; local state is already cleared.
        if (token != null) {
            try { api.auth("logout", JSONObject(), token) } catch (e: Exception) { }
        }
    }

    /** Clears local session state without contacting the server. */
    fun clear() {
        // Wipes every key in this file, including the pending sign-up name and phone.
        prefs.edit().clear().apply()
        _session.value = null
    }

    /** Applies a new display name to the local session. */
    fun updateLocalDisplayName(name: String) {
        // No-op when signed out.
        val current = _session.value ?: return
        val updated = current.copy(displayName = name)
        persist(updated)
        _session.value = updated
    }

    // endregion

    /**
     * Returns a currently-valid access token, refreshing it (and rotating the refresh token) when
     * it's within a minute of expiry. Returns null when there's no session or it can't be renewed —
     * callers surface that as "sign in required". On a transient refresh failure the still-unexpired
     * token is returned; [ApiException] is thrown only when no such token exists.
     */
    suspend fun accessToken(forceRefresh: Boolean = false): String? = refreshLock.withLock {
        val current = _session.value ?: return null
        // Sixty-second margin: a token expiring in 45 s counts as stale and is refreshed now.
        val stillFresh = current.expiresAtMillis - System.currentTimeMillis() > 60_000
        if (stillFresh && !forceRefresh) return current.accessToken
        return try {
            val body = JSONObject().put("refresh_token", current.refreshToken)
            val res = api.auth("token?grant_type=refresh_token", body)
            storeFrom(res, fallbackDisplayName = current.displayName).accessToken
        } catch (e: ApiException) {
            // Only sign out when the refresh is definitively rejected by auth, so a network blip
            // doesn't kick a user out of an otherwise viable session.
            if (e.isNetwork || e.status >= 500) {
                // stillFresh can only be true here under forceRefresh, so the unexpired token is
                // still usable; otherwise the caller gets the transient error.
                if (stillFresh) current.accessToken else throw e
            } else {
                // Any other auth rejection ends the session, and callers see null.
                clear()
                null
            }
        }
    }

    private fun storeFrom(res: JSONObject, fallbackDisplayName: String = ""): Session {
        val user = res.optJSONObject("user") ?: JSONObject()
        // user.id, access_token and refresh_token are required; getString throws JSONException
        // when any is absent.
        val userId = user.getString("id")
        val email = user.optString("email")
        val meta = user.optJSONObject("user_metadata") ?: JSONObject()
        val display = meta.optString("display_name")
            .ifBlank { fallbackDisplayName }
            .ifBlank { pendingDisplayName.orEmpty() }
            .ifBlank { email.substringBefore('@') }

        // Defaults to 3600 s, giving an expiry one hour (3,600,000 ms) from now.
        val expiresIn = res.optLong("expires_in", 3_600)
        val session = Session(
            userId = userId,
            email = email,
            displayName = display,
            accessToken = res.getString("access_token"),
            refreshToken = res.getString("refresh_token"),
            expiresAtMillis = System.currentTimeMillis() + expiresIn * 1_000,
        )
        // Persisted before publishing, so observers never see a session that a restart would lose.
        persist(session)
        _session.value = session
        return session
    }

    private fun persist(s: Session) {
        prefs.edit()
            .putString(KEY_USER_ID, s.userId)
            .putString(KEY_EMAIL, s.email)
            .putString(KEY_NAME, s.displayName)
            .putString(KEY_ACCESS, s.accessToken)
            .putString(KEY_REFRESH, s.refreshToken)
            .putLong(KEY_EXPIRES, s.expiresAtMillis)
            .apply()
    }

    private fun load(): Session? {
        val userId = prefs.getString(KEY_USER_ID, null) ?: return null
        // A session needs a user id and refresh token; a missing access token loads as "" with
        // expiry 0, so the first accessToken() call refreshes it.
        val refresh = prefs.getString(KEY_REFRESH, null) ?: return null
        return Session(
            userId = userId,
            email = prefs.getString(KEY_EMAIL, "") ?: "",
            displayName = prefs.getString(KEY_NAME, "") ?: "",
            accessToken = prefs.getString(KEY_ACCESS, "") ?: "",
            refreshToken = refresh,
            expiresAtMillis = prefs.getLong(KEY_EXPIRES, 0L),
        )
    }

    private companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_EMAIL = "email"
        const val KEY_NAME = "display_name"
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_EXPIRES = "expires_at"
        const val KEY_PENDING_NAME = "pending_display_name"
        const val KEY_PENDING_PHONE = "pending_phone"
        const val ACCOUNT_PAGE = "https://site.example/account/"
    }
}
