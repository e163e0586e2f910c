/*
 * Revokes an invite by its id through dp_revoke_invite and returns the raw reply.
 */
package com.example.data.repository

import org.json.JSONObject

internal suspend fun CloudRepository.revokeInviteRequest(inviteId: String, token: String): String {
    val body = JSONObject().put("p_invite_id", inviteId)
    return api.rpc("dp_revoke_invite", body, token)
}
