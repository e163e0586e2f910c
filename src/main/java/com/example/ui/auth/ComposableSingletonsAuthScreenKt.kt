/*
 * Holds the auth screen's composable lambdas as fields of a singleton object. Each is built once
 * when the object initializes, and every caller reuses that same instance. They cover a close
 * icon, a header that changes with the auth mode, and the labels for the forgot-password and
 * back-to-sign-in actions.
 */
package com.example.ui.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.viewmodel.AuthMode

internal object ComposableSingletonsAuthScreenKt {

    /**
     * The content description lets screen readers announce this icon-only button.
     */
    @JvmField
    val closeIconLambda: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Close")
    }

    /**
     * The AnimatedContentScope receiver fits AnimatedContent's content slot, and the lambda gets
     * the target AuthMode to show. Both when expressions have no else branch, so adding a mode
     * won't compile until each of them covers it.
     */
    @JvmField
    val animatedHeaderLambda: @Composable AnimatedContentScope.(AuthMode) -> Unit = { mode ->
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = when (mode) {
                    AuthMode.SignUp -> "Create your account"
                    AuthMode.SignIn -> "Welcome back"
                    AuthMode.Reset -> "Reset your password"
                },
                style = MaterialTheme.typography.headlineMedium,
            )
            Spacer(Modifier.height(6.dp))
            // The subtitle uses onSurfaceVariant and a smaller style so it sits below the headline
            // in emphasis.
            Text(
                text = when (mode) {
                    AuthMode.SignUp -> "Sync your planner and share schedules with family and friends."
                    AuthMode.SignIn -> "Sign in to sync your planner and see your family's schedules."
                    AuthMode.Reset -> "We'll email you a link to choose a new password."
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    /**
     * The RowScope receiver fits slots typed RowScope.() -> Unit, such as a Material button's
     * content.
     */
    @JvmField
    val forgotPasswordLambda: @Composable RowScope.() -> Unit = {
        Text("Forgot password?")
    }

    @JvmField
    val backToSignInLambda: @Composable RowScope.() -> Unit = {
        Text("Back to sign in")
    }
}
