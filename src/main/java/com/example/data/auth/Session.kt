package com.example.data.auth

/** A signed-in Supabase Auth session. */
data class Session(
    val userId: String,
    val email: String,
    val displayName: String,
    val accessToken: String,
    val refreshToken: String,
    /** Epoch millis at which the access token should be considered expired. */
    val expiresAtMillis: Long
)
