/*
 * Accepts or declines an invitation through dp_respond_invite and returns the raw reply; accept is
 * sent as a JSON boolean.
 */
package com.example.data.repository

import org.json.JSONObject

internal suspend fun CloudRepository.respondInvitationRequest(
    invitationId: String,
    accept: Boolean,
    token: String,
): String {
    val body = JSONObject().put("p_invite_id", invitationId).put("p_accept", accept)
    return api.rpc("dp_respond_invite", body, token)
}
