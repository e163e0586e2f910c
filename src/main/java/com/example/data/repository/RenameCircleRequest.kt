/*
 * Calls dp_rename_circle for one circle and returns the raw reply text.
 */
package com.example.data.repository

import org.json.JSONObject

internal suspend fun CloudRepository.renameCircleRequest(
    circleId: String,
    name: String,
    token: String,
): String {
    val body = JSONObject()
        .put("p_circle_id", circleId)
        .put("p_name", name.trim())
    return api.rpc("dp_rename_circle", body, token)
}
