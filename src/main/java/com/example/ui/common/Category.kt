package com.example.ui.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A category with its key, display label, icon and tint. */
data class Category(val key: String, val label: String, val icon: ImageVector, val tint: Color)
