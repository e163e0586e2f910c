package com.example.data.auth

/** Result of an email-auth attempt. */
sealed interface AuthResult {
    /**
     * Only this outcome carries a Session; the other two carry none.
     */
    data class SignedIn(val session: Session) : AuthResult
    /** sign-up succeeded but the project requires email confirmation. */
    data class NeedsEmailConfirmation(val email: String) : AuthResult
    data class Failure(val message: String) : AuthResult
}
