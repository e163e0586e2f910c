package com.example.data.model

/**
 * Ownership comes from ownerId alone, not from any member's role.
 */
data class Circle(
    val id: String,
    val name: String,
    val ownerId: String,
    val members: List<Member>
) {
    /** True when [userId] is this circle's owner; false for a null user. */
    fun isOwnedBy(userId: String?): Boolean = userId != null && ownerId == userId
}
