/*
 * Posts the code to dp_invite_preview and maps the first row of the JSON array reply to an
 * InvitePreview.
 */
package com.example.data.repository

import com.example.data.model.InvitePreview
import org.json.JSONArray
import org.json.JSONObject

// A blank response is treated as an empty result set.
internal suspend fun CloudRepository.requestInvitePreview(code: String, token: String): InvitePreview? {
    val body = JSONObject().put("p_code", code)
    val raw = api.rpc("dp_invite_preview", body, token).ifBlank { "[]" }
    val arr = JSONArray(raw)
    if (arr.length() == 0) return null
    val o = arr.getJSONObject(0)
    // Extra rows are ignored; circle_id must be present because getString throws without it, while
    // the other fields fall back to opt defaults such as empty string, 0 or false.
    return InvitePreview(
        code = code,
        circleId = o.getString("circle_id"),
        circleName = o.optString("circle_name"),
        inviterName = o.optString("inviter_name"),
        memberCount = o.optInt("member_count"),
        status = o.optString("invite_status"),
        isExpired = o.optBoolean("is_expired"),
        alreadyMember = o.optBoolean("already_member"),
    )
}
