package com.example.ui.planner

import androidx.compose.material3.SheetState

/** Shows the editor sheet again after "Keep editing". */
internal suspend fun reshowTaskEditorSheet(sheetState: SheetState) = sheetState.show()
