/*
 * Defines the app's light and dark Material 3 color schemes, extra semantic colors and corner
 * shapes, and applies them through DayPlannerTheme. On each composition the theme picks the light
 * or dark pair and passes every animated role through fade. A mode switch therefore eases toward
 * the new values instead of jumping. The faded ColorScheme goes to MaterialTheme and the faded
 * ExtendedColors go out through LocalExtendedColors, so both sets move in step. The helpers at the
 * end map a Priority or a user id to a color.
 */
package com.example.ui.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.model.Priority
import kotlin.math.abs

/**
 * Light-mode roles. A role set here but not passed through fade in animatedScheme, such as scrim,
 * switches at once on a mode change.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = ocean,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDBEAFE),
    onPrimaryContainer = oceanDeep,
    secondary = ember,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFDBEAFE),
    onSecondaryContainer = oceanDeep,
    tertiary = mint,
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFDCFCE7),
    onTertiaryContainer = Color(0xFF14532D),
    background = lightBackground,
    onBackground = lightOnSurface,
    surface = lightSurface,
    onSurface = lightOnSurface,
    surfaceVariant = lightSurfaceContainer,
    onSurfaceVariant = lightOnSurfaceVariant,
    inverseSurface = Color(0xFF111A2C),
    inverseOnSurface = Color(0xFFEDF2FB),
    error = rose,
    onError = Color.White,
    errorContainer = Color(0xFFFFE4E8),
    onErrorContainer = Color(0xFF881337),
    outline = lightOutline,
    outlineVariant = lightOutlineVariant,
    scrim = Color(0x99000000),
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color(0xFFF9FBFE),
    surfaceContainer = lightSurfaceContainer,
    surfaceContainerHigh = lightSurfaceContainerHigh,
    surfaceContainerHighest = Color(0xFFDCE4F0),
)

/**
 * Dark counterpart of LightColors. Each animated role fades between the value this scheme holds
 * for it and the value LightColors holds, so both schemes should set the same roles.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = oceanLight,
    onPrimary = Color(0xFF04153A),
    primaryContainer = Color(0xFF1E3A8A),
    onPrimaryContainer = Color(0xFFDBEAFE),
    secondary = emberLight,
    onSecondary = Color(0xFF431407),
    secondaryContainer = Color(0xFF1E3A8A),
    onSecondaryContainer = Color(0xFFDBEAFE),
    tertiary = mintLight,
    onTertiary = Color(0xFF052E16),
    tertiaryContainer = Color(0xFF14532D),
    onTertiaryContainer = Color(0xFFDCFCE7),
    background = darkBackground,
    onBackground = darkOnSurface,
    surface = darkSurface,
    onSurface = darkOnSurface,
    surfaceVariant = darkSurfaceContainer,
    onSurfaceVariant = darkOnSurfaceVariant,
    inverseSurface = Color(0xFFEDF2FB),
    inverseOnSurface = Color(0xFF111A2C),
    error = roseLight,
    onError = Color(0xFF4C0519),
    errorContainer = Color(0xFF5F1225),
    onErrorContainer = Color(0xFFFFE4E8),
    outline = darkOutline,
    outlineVariant = darkOutlineVariant,
    scrim = Color(0xB3000000),
    surfaceContainerLowest = Color(0xFF080D19),
    surfaceContainerLow = Color(0xFF111A2C),
    surfaceContainer = darkSurfaceContainer,
    surfaceContainerHigh = darkSurfaceContainerHigh,
    surfaceContainerHighest = Color(0xFF24314C),
)

/**
 * The isDark field must match the scheme it is paired with; DarkExtended sets it to true.
 */
private val LightExtended = ExtendedColors(
    success = mint,
    warning = amber,
    danger = rose,
    info = sky,
    priorityUrgent = rose,
    priorityHigh = Color(0xFFEA580C),
    priorityMedium = ocean,
    priorityLow = Color(0xFF64748B),
    heroStart = ocean,
    heroEnd = lagoon,
    isDark = false,
)

/**
 * isDark is not passed through fade in animatedExtended, so it flips to true at once while the
 * colors are still easing.
 */
private val DarkExtended = ExtendedColors(
    success = mintLight,
    warning = amberLight,
    danger = roseLight,
    info = skyLight,
    priorityUrgent = roseLight,
    priorityHigh = Color(0xFFFB923C),
    priorityMedium = oceanLight,
    priorityLow = Color(0xFF94A3B8),
    heroStart = Color(0xFF1D4ED8),
    heroEnd = lagoonDeep,
    isDark = true,
)

/**
 * Falls back to LightExtended when no DayPlannerTheme sits above the reader. Because the local is
 * static, a newly provided value recomposes the whole content under the provider, not only the
 * readers. During a fade a new value arrives on each animation frame.
 */
val LocalExtendedColors: ProvidableCompositionLocal<ExtendedColors> =
    staticCompositionLocalOf { LightExtended }

/**
 * Corner radii grow from 8dp to 28dp across the five Material size slots.
 */
val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(22.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

/**
 * Every fade call shares this spec, so all roles start and finish their transition together.
 */
private val ThemeFade = tween<Color>(durationMillis = 450)

/** App theme. Schemes crossfade on theme switches (a smooth flash over ~450ms). */
@Composable
fun DayPlannerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The target flips at once with darkTheme. The returned scheme holds in-between colors until
    // the 450ms fade settles.
    val scheme = animatedScheme(if (darkTheme) DarkColors else LightColors)
    // Built from the same darkTheme flag and the same ThemeFade as the scheme, so the extended
    // colors and Material roles stay in sync mid-transition.
    val extended = animatedExtended(if (darkTheme) DarkExtended else LightExtended)

    CompositionLocalProvider(LocalExtendedColors provides extended) {
        MaterialTheme(
            colorScheme = scheme,
            shapes = AppShapes,
            typography = Typography,
            content = content,
        )
    }
}

/**
 * Each call site keeps its own animation state, tied to its position in the composition. fade must
 * therefore be called the same number of times, in the same order, on every recomposition. The
 * calls below are unconditional, which keeps that order fixed.
 */
@Composable
private fun fade(target: Color): Color = animateColorAsState(target, ThemeFade, label = "theme").value

/**
 * copy starts from the target, so any role not listed here, such as scrim, takes the target value
 * at once without fading. Adding a role to this list adds one more running animation.
 */
@Composable
private fun animatedScheme(target: ColorScheme): ColorScheme = target.copy(
    primary = fade(target.primary),
    onPrimary = fade(target.onPrimary),
    primaryContainer = fade(target.primaryContainer),
    onPrimaryContainer = fade(target.onPrimaryContainer),
    secondary = fade(target.secondary),
    onSecondary = fade(target.onSecondary),
    secondaryContainer = fade(target.secondaryContainer),
    onSecondaryContainer = fade(target.onSecondaryContainer),
    tertiary = fade(target.tertiary),
    onTertiary = fade(target.onTertiary),
    tertiaryContainer = fade(target.tertiaryContainer),
    onTertiaryContainer = fade(target.onTertiaryContainer),
    background = fade(target.background),
    onBackground = fade(target.onBackground),
    surface = fade(target.surface),
    onSurface = fade(target.onSurface),
    surfaceVariant = fade(target.surfaceVariant),
    onSurfaceVariant = fade(target.onSurfaceVariant),
    surfaceContainerLowest = fade(target.surfaceContainerLowest),
    surfaceContainerLow = fade(target.surfaceContainerLow),
    surfaceContainer = fade(target.surfaceContainer),
    surfaceContainerHigh = fade(target.surfaceContainerHigh),
    surfaceContainerHighest = fade(target.surfaceContainerHighest),
    inverseSurface = fade(target.inverseSurface),
    inverseOnSurface = fade(target.inverseOnSurface),
    outline = fade(target.outline),
    outlineVariant = fade(target.outlineVariant),
    error = fade(target.error),
    onError = fade(target.onError),
    errorContainer = fade(target.errorContainer),
    onErrorContainer = fade(target.onErrorContainer),
)

/**
 * isDark is left to copy, so it takes the target's value immediately.
 */
@Composable
private fun animatedExtended(target: ExtendedColors): ExtendedColors = target.copy(
    success = fade(target.success),
    warning = fade(target.warning),
    danger = fade(target.danger),
    info = fade(target.info),
    priorityUrgent = fade(target.priorityUrgent),
    priorityHigh = fade(target.priorityHigh),
    priorityMedium = fade(target.priorityMedium),
    priorityLow = fade(target.priorityLow),
    heroStart = fade(target.heroStart),
    heroEnd = fade(target.heroEnd),
)

/** Priority color taken from the current theme's extended colors. */
@Composable
fun Priority.color(): Color = when (this) {
    // The when has no else branch, so a new Priority value will not compile until it gets a branch
    // here.
    Priority.URGENT -> AppTheme.colors.priorityUrgent
    Priority.HIGH -> AppTheme.colors.priorityHigh
    Priority.MEDIUM -> AppTheme.colors.priorityMedium
    Priority.LOW -> AppTheme.colors.priorityLow
}

/**
 * Maps a user id to a palette slot that stays the same across runs, because String.hashCode
 * depends only on the characters. Kotlin's % keeps the sign of the dividend, so the remainder lies
 * between -(size-1) and size-1, and abs folds it into range. For example, with 8 colors a hash of
 * -13 gives -13 % 8 = -5, which becomes index 5. Blank or whitespace-only ids all get slot 0, and
 * the palette must hold at least one color.
 */
fun personColor(userId: String): Color =
    if (userId.isBlank()) personPalette[0]
    else personPalette[abs(userId.hashCode() % personPalette.size)]
