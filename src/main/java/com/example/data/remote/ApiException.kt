package com.example.data.remote

/**
 * A failed call: the server's own message and HTTP status, or [isNetwork] (status 0) when no
 * connection could be made.
 */
class ApiException(
    message: String,
    val status: Int,
    val isNetwork: Boolean = false,
) : Exception(message)
