package com.example.data.repository

import com.example.data.model.Invite
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun CloudRepository.createInvite(circleId: String, token: String): Invite {
    val params = JSONObject().put("p_circle_id", circleId)
    val rpcResponse = api.rpc("dp_create_invite", params, token)
    
    val arr = JSONArray(rpcResponse)
    // Only the first row of the RPC result is read; an empty array throws here.
    val obj = arr.getJSONObject(0)
    
    val id = obj.getString("invite_id")
    val code = obj.getString("invite_code")
    val expStr = obj.optString("invite_expires_at")
    val expiresAt = parseTimestamp(expStr)
    
    val invite = Invite(
        id = id,
        circleId = circleId,
        code = code,
        expiresAtMillis = expiresAt,
        createdBy = session.currentUserId ?: ""
    )
    
    // Update local cache list
    // The new invite goes to the front of the cache, once: a refresh may have fetched it already.
    val current = _invites.value.filterNot { it.id == id }.toMutableList()
    current.add(0, invite)
    _invites.value = current
    
    return invite
}
