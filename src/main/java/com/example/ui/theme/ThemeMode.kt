package com.example.ui.theme

/**
 * The user's appearance preference.
 *
 * - [System]: follow the system setting (default)
 * - [Light]/[Dark]: force a fixed theme
 */
enum class ThemeMode(val label: String) {
    /**
     * Persisted by name, not label, so renaming an entry resets saved choices.
     */
    System("System"),
    Light("Light"),
    Dark("Dark"),
}
