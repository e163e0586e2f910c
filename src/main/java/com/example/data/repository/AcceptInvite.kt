/*
 * Sends the invite code, passed through normalizeInviteCode, to dp_accept_invite with the token
 * and returns the raw response text.
 */
package com.example.data.repository

import com.example.data.model.normalizeInviteCode
import org.json.JSONObject

suspend fun CloudRepository.acceptInvite(rawCode: String, token: String): String {
    val params = JSONObject()
        .put("p_code", normalizeInviteCode(rawCode))
    
    return api.rpc("dp_accept_invite", params, token)
}
