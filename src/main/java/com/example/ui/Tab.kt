/*
 * A tab's label, with one icon for its normal state and one for its selected state.
 */
package com.example.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Tab(
    val label: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
)
