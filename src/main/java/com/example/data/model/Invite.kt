/*
 * Holds an invite code for a circle, with who created it and an optional invited person.
 */
package com.example.data.model

data class Invite(
    val id: String,
    val circleId: String,
    val code: String,
    val expiresAtMillis: Long,
    val createdBy: String,
    val invitedPhone: String = "",
    val invitedUserId: String = "",
    val invitedName: String = "",
) {
    /** The code formatted for display. */
    val displayCode: String get() = formatInviteCode(code)
    /**
     * Invites built without an invitedUserId keep its blank default, so they are not direct.
     */
    val isDirect: Boolean get() = invitedUserId.isNotBlank()
}
