package com.example.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Typed access to the app-specific colors from anywhere in the UI:
 *
 * ```
 * Text("...", color = AppTheme.colors.success)
 * ```
 */
object AppTheme {
    /**
     * Only callable during composition; returns the nearest provided LocalExtendedColors value.
     */
    val colors: ExtendedColors
        @Composable
        @ReadOnlyComposable
        get() = LocalExtendedColors.current
}
