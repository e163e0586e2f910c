package com.example.ui.viewmodel

/**
 * Account form state: which of the three forms is showing (sign in / sign up /
 * reset), whether an auth call is in flight, and what each form reports back.
 */
data class AuthUi(
    val mode: AuthMode = AuthMode.SignUp,
    val isLoading: Boolean = false,
    val error: String? = null,
    /** Set when signing in still requires email confirmation. */
    val confirmationSentTo: String? = null,
    /** Address a reset link was sent to. */
    val resetSentTo: String? = null,
)
