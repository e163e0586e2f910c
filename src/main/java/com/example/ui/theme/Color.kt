package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ── Ocean — primary brand colors ──────────────────────────────────────────────
val Ocean = Color(0xFF2563EB)
val OceanLight = Color(0xFF60A5FA)
val OceanDeep = Color(0xFF1E3A8A)

// ── Lagoon — secondary brand accent ───────────────────────────────────────────
val Lagoon = Color(0xFF0891B2)
val LagoonDeep = Color(0xFF0E7490)

// ── Accents ───────────────────────────────────────────────────────────────────
val Ember = Color(0xFFEA580C)
/**
 * Each accent comes as a base plus a Light variant; keep the pair together when adding one.
 */
val EmberLight = Color(0xFFFB923C)
val Mint = Color(0xFF16A34A)
val MintLight = Color(0xFF4ADE80)
val Amber = Color(0xFFD97706)
val AmberLight = Color(0xFFFBBF24)
val Rose = Color(0xFFE11D48)
val RoseLight = Color(0xFFFB7185)
val Sky = Color(0xFF0284C7)
val SkyLight = Color(0xFF38BDF8)

// ── Neutrals — Light ──────────────────────────────────────────────────────────
val LightBackground = Color(0xFFF4F7FC)
/**
 * Each Light neutral has a Dark counterpart with the same role suffix below, so add or rename both
 * sets together.
 */
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceContainer = Color(0xFFEEF2F9)
val LightSurfaceContainerHigh = Color(0xFFE5EBF5)
val LightOnSurface = Color(0xFF0B1324)
val LightOnSurfaceVariant = Color(0xFF526075)
val LightOutline = Color(0xFFCBD5E3)
val LightOutlineVariant = Color(0xFFE2E8F2)

// ── Neutrals — Dark ───────────────────────────────────────────────────────────
val DarkBackground = Color(0xFF060A14)
/**
 * The Dark surfaces step from Surface to SurfaceContainer to SurfaceContainerHigh, matching the
 * order of the Light set.
 */
val DarkSurface = Color(0xFF0E1525)
val DarkSurfaceContainer = Color(0xFF141D31)
val DarkSurfaceContainerHigh = Color(0xFF1B263E)
val DarkOnSurface = Color(0xFFEDF2FB)
val DarkOnSurfaceVariant = Color(0xFF9CA8C0)
val DarkOutline = Color(0xFF2E3B57)
val DarkOutlineVariant = Color(0xFF1D2840)

// ── Channels ──────────────────────────────────────────────────────────────────
/** WhatsApp accent color. */
val WhatsAppGreen = Color(0xFF25D366)

// ── Person palette ────────────────────────────────────────────────────────────
val PersonPalette: List<Color> = listOf(
    Color(0xFF2563EB), Color(0xFFEC4899),
    Color(0xFF0EA5E9), Color(0xFFF59E0B),
    Color(0xFF10B981), Color(0xFF8B5CF6),
    Color(0xFFEF4444), Color(0xFF14B8A6),
)
