package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Additional app colors that don't fit into Material's colorScheme roles, such as
 * semantic states, priority levels and gradient stops.
 *
 * Access: [LocalExtendedColors].
 */
data class ExtendedColors(
    // Semantic states
    val success: Color,
    val warning: Color,
    val danger: Color,
    val info: Color,
    // Priorities
    val priorityUrgent: Color,
    val priorityHigh: Color,
    val priorityMedium: Color,
    val priorityLow: Color,
    // Gradient stops
    val heroStart: Color,
    val heroEnd: Color,
    // Marker
    val isDark: Boolean,
)
