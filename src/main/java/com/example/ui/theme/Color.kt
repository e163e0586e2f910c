/*
 * Defines the app's fixed palette as top-level Color values built from ARGB hex literals, where
 * the leading 0xFF byte makes every color fully opaque. The values fall into brand blues, a
 * secondary accent, paired accents, light and dark neutral sets, one channel color and an
 * eight-entry person list. The values are plain constants with no theme logic, so light or dark
 * selection happens wherever they are read.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ── Ocean — primary brand colors ──────────────────────────────────────────────
val ocean = Color(0xFF2563EB)
/**
 * Ocean variants share the base name and add a Light or Deep suffix.
 */
val oceanLight = Color(0xFF60A5FA)
val oceanDeep = Color(0xFF1E3A8A)

// ── Lagoon — secondary brand accent ───────────────────────────────────────────
val lagoon = Color(0xFF0891B2)
val lagoonDeep = Color(0xFF0E7490)

// ── Accents ───────────────────────────────────────────────────────────────────
val ember = Color(0xFFEA580C)
/**
 * Each accent is followed by a Light variant with the same base name.
 */
val emberLight = Color(0xFFFB923C)
val mint = Color(0xFF16A34A)
val mintLight = Color(0xFF4ADE80)
val amber = Color(0xFFD97706)
val amberLight = Color(0xFFFBBF24)
val rose = Color(0xFFE11D48)
val roseLight = Color(0xFFFB7185)
val sky = Color(0xFF0284C7)
val skyLight = Color(0xFF38BDF8)

// ── Neutrals — Light ──────────────────────────────────────────────────────────
val lightBackground = Color(0xFFF4F7FC)
/**
 * The eight light neutrals and the eight dark neutrals below use the same suffixes, one per role
 * from Background to OutlineVariant.
 */
val lightSurface = Color(0xFFFFFFFF)
val lightSurfaceContainer = Color(0xFFEEF2F9)
val lightSurfaceContainerHigh = Color(0xFFE5EBF5)
val lightOnSurface = Color(0xFF0B1324)
val lightOnSurfaceVariant = Color(0xFF526075)
val lightOutline = Color(0xFFCBD5E3)
val lightOutlineVariant = Color(0xFFE2E8F2)

// ── Neutrals — Dark ───────────────────────────────────────────────────────────
val darkBackground = Color(0xFF060A14)
val darkSurface = Color(0xFF0E1525)
val darkSurfaceContainer = Color(0xFF141D31)
val darkSurfaceContainerHigh = Color(0xFF1B263E)
val darkOnSurface = Color(0xFFEDF2FB)
val darkOnSurfaceVariant = Color(0xFF9CA8C0)
val darkOutline = Color(0xFF2E3B57)
val darkOutlineVariant = Color(0xFF1D2840)

// ── Channels ──────────────────────────────────────────────────────────────────
/** WhatsApp accent color. */
val WhatsAppGreen = Color(0xFF25D366)

// ── Person palette ────────────────────────────────────────────────────────────
val personPalette: List<Color> = listOf(
    Color(0xFF2563EB), Color(0xFFEC4899),
    Color(0xFF0EA5E9), Color(0xFFF59E0B),
    Color(0xFF10B981), Color(0xFF8B5CF6),
    Color(0xFFEF4444), Color(0xFF14B8A6),
)
