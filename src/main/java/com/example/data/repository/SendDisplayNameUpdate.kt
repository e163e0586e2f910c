/*
 * Sends a single update that sets display_name on the profile row of the current session's user.
 */
package com.example.data.repository

import com.example.data.auth.Session
import org.json.JSONObject

internal suspend fun CloudRepository.sendDisplayNameUpdate(
    session: Session,
    accessToken: String,
    clean: String,
) {
    // The filter matches only rows whose id equals session.userId, so other users' profiles are
    // untouched.
    api.update(
        table = "dp_profiles",
        filter = "id=eq.${session.userId}",
        body = JSONObject().put("display_name", clean),
        accessToken = accessToken,
    )
}
