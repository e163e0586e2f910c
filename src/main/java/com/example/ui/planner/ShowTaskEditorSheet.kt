package com.example.ui.planner

import androidx.compose.material3.SheetState

/** Shows the editor sheet. */
internal suspend fun showTaskEditorSheet(sheetState: SheetState) = sheetState.show()
