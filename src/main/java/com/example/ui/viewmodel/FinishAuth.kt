/*
 * Runs an auth call and routes its result into account state: a sign-in resets the forms,
 * schedules periodic sync, syncs once and reports the outcome; a pending confirmation switches to
 * the sign-in form; a failure goes to authError.
 */
package com.example.ui.viewmodel

import android.app.Application
import com.example.data.auth.AuthResult
import com.example.sync.SyncScheduler
import kotlinx.coroutines.flow.update

internal suspend fun AccountViewModel.finishAuth(block: suspend () -> AuthResult) {
    when (val result = block()) {
        is AuthResult.SignedIn -> {
            // A fresh AuthUi clears loading, errors and sent-to addresses, and returns mode to the
            // default SignUp.
            _auth.value = AuthUi()
            SyncScheduler.schedulePeriodic(getApplication<Application>())
            val synced = cloud.sync()
            // The greeting uses the first word of the display name, so "Ada Lovelace" gives
            // "Welcome, Ada!".
            _messages.tryEmit(
                if (synced) "Welcome, ${result.session.displayName.substringBefore(' ')}! Your planner is synced."
                else "Signed in. We'll finish syncing in the background.",
            )
            // Resume a pending invite preview, if a code was entered.
            _join.value?.code?.takeIf { it.isNotBlank() }?.let { previewInvite(it) }
        }
        is AuthResult.NeedsEmailConfirmation ->
            _auth.update {
                it.copy(
                    isLoading = false,
                    mode = AuthMode.SignIn,
                    confirmationSentTo = result.email,
                )
            }
        is AuthResult.Failure -> authError(result.message)
    }
}
