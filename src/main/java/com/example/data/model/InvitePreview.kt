/*
 * Describes an invite as seen before joining, and turns its status and flags into one readable
 * problem message or null.
 */
package com.example.data.model

data class InvitePreview(
    val code: String,
    val circleId: String,
    val circleName: String,
    val inviterName: String,
    val memberCount: Int,
    val status: String,
    val isExpired: Boolean,
    val alreadyMember: Boolean,
) {
    /**
     * A short, human explanation when this invite can't be joined, or null.
     */
    val problem: String?
        get() = when {
            // Already being a member hides every other problem.
            alreadyMember -> null
            // The checks run in order, so an invite that is revoked and also expired reports the
            // cancelled message.
            status == "revoked" -> "This invite was cancelled. Ask for a new one."
            status == "accepted" -> "This invite has already been used. Ask for a new one."
            isExpired -> "This invite has expired. Ask for a new one."
            else -> null
        }
}
