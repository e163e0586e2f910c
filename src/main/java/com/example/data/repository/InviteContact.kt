/*
 * Invites a phone contact to a circle through dp_invite_contact, builds an Invite from the first
 * response row, and puts it at the front of the local _invites cache.
 */
package com.example.data.repository

import com.example.data.model.Invite
import org.json.JSONArray
import org.json.JSONObject

suspend fun CloudRepository.inviteContact(circleId: String, phone: String, userId: String?, token: String): Invite {
    // JSONObject.NULL keeps p_user_id in the payload, whereas putting a Kotlin null would drop the
    // key.
    val params = JSONObject()
        .put("p_circle_id", circleId)
        .put("p_phone", phone)
        .put("p_user_id", userId ?: JSONObject.NULL)

    val rpcResponse = api.rpc("dp_invite_contact", params, token)
    val arr = JSONArray(rpcResponse)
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
        createdBy = session.currentUserId ?: "",
        invitedPhone = phone,
        invitedUserId = userId ?: "",
        invitedName = obj.optNullableString("invitee_name").orEmpty()
    )

    // Update local cache list
    val current = _invites.value.toMutableList()
    // Dropping any entry with the same id first keeps the invite listed once.
    current.removeIf { i -> i.id == invite.id }
    current.add(0, invite)
    _invites.value = current

    return invite
}
