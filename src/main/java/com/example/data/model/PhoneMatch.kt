package com.example.data.model

/**
 * Result of looking up a contact by phone number: a display name, an email
 * hint and membership state.
 */
data class PhoneMatch(
    val userId: String,
    val displayName: String,
    val emailHint: String,
    val alreadyMember: Boolean,
    val invitePending: Boolean,
)
