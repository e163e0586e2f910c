/*
 * Calls dp_leave_circle for the given circle and returns the response text unparsed.
 */
package com.example.data.repository

import org.json.JSONObject

suspend fun CloudRepository.leaveCircle(circleId: String, token: String): String {
    val params = JSONObject()
        .put("p_circle_id", circleId)
    
    return api.rpc("dp_leave_circle", params, token)
}
