/*
 * One circle member's profile and role within that circle.
 */
package com.example.data.model

data class Member(
    val userId: String,
    val displayName: String,
    val email: String,
    val role: String,
    val joinedAt: String,
    val phone: String = "",
) {
    /**
     * Exact, case-sensitive match, so "Owner" is not an owner.
     */
    val isOwner: Boolean get() = role == "owner"
}
