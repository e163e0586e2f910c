/*
 * Read-only summary of an invitation to a circle, with its expiry time in milliseconds.
 */
package com.example.data.model

data class Invitation(
    val id: String,
    val circleId: String,
    val circleName: String,
    val inviterName: String,
    val memberCount: Int,
    val expiresAtMillis: Long,
)
