package com.example.data.model

/** A teammate as seen in a group: identity plus display names. */
data class Person(
    val userId: String,
    val displayName: String,
    val email: String,
    val isMe: Boolean,
    val phone: String = "",
    /** Friendliest label that stays unique within the group. */
    val shortName: String = firstWord(displayName),
)
