package com.example.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Empty row content slot. */
internal val emptyRowContent: @Composable RowScope.() -> Unit = {}
