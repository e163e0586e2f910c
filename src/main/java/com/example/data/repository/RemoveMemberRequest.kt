/*
 * Sends the circle and user ids to dp_remove_member with the token and returns the raw response
 * string.
 */
package com.example.data.repository

import org.json.JSONObject

internal suspend fun CloudRepository.removeMemberRequest(
    circleId: String,
    userId: String,
    token: String,
): String {
    val body = JSONObject().put("p_circle_id", circleId).put("p_user_id", userId)
    return api.rpc("dp_remove_member", body, token)
}
