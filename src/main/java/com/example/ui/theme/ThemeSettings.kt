/*
 * Stores the chosen ThemeMode in private shared preferences and exposes it as one process-wide
 * StateFlow. The flow is created lazily on first use. A call to set writes the preference and then
 * pushes the value into the flow, so collectors update without reading the preferences again.
 */
package com.example.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persists and provides the [ThemeMode] in shared preferences.
 * Reactive via a [StateFlow] so the UI reacts to changes.
 */
object ThemeSettings {
    private const val PREFS = "dp_appearance"
    private const val KEY_MODE = "theme_mode"

    @Volatile
    private var state: MutableStateFlow<ThemeMode>? = null

    fun mode(context: Context): StateFlow<ThemeMode> = flow(context).asStateFlow()

    fun set(context: Context, mode: ThemeMode) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_MODE, mode.name).apply()
        // apply() saves asynchronously, and this update does not wait for it.
        flow(context).value = mode
    }

    /**
     * Double-checked locking creates a single flow, so preferences are read only once per process.
     */
    private fun flow(context: Context): MutableStateFlow<ThemeMode> =
        state ?: synchronized(this) { state ?: MutableStateFlow(read(context)).also { state = it } }

    private fun read(context: Context): ThemeMode {
        val stored = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_MODE, null)
        // A missing or unknown stored name falls back to System.
        return ThemeMode.entries.firstOrNull { it.name == stored } ?: ThemeMode.System
    }
}
