/*
 * Queries dp_find_by_phone for a phone number within a circle and maps each returned JSON object
 * to a PhoneMatch, in response order.
 */
package com.example.data.repository

import com.example.data.model.PhoneMatch
import org.json.JSONArray
import org.json.JSONObject

suspend fun CloudRepository.findByPhone(phone: String, circleId: String, token: String): List<PhoneMatch> {
    val params = JSONObject()
        .put("p_phone", phone)
        .put("p_circle_id", circleId)

    val rpcResponse = api.rpc("dp_find_by_phone", params, token)
    // A blank response becomes an empty array, so the result is an empty list rather than a parse
    // error.
    val responseArr = JSONArray(if (rpcResponse.isBlank()) "[]" else rpcResponse)

    val out = mutableListOf<PhoneMatch>()
    for (i in 0 until responseArr.length()) {
        val obj = responseArr.getJSONObject(i)
        // Only user_id is required; the other missing fields default to empty strings or false.
        out.add(PhoneMatch(
            userId = obj.getString("user_id"),
            displayName = obj.optString("display_name"),
            emailHint = obj.optString("email_hint"),
            alreadyMember = obj.optBoolean("already_member"),
            invitePending = obj.optBoolean("invite_pending")
        ))
    }
    return out
}
