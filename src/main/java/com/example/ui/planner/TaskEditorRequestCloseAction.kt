/*
 * Wraps requestEditorClose as a no-argument callback over the scope, dirty flag, discard-confirm
 * state, sheet state and dismiss callback given when it is built.
 */
package com.example.ui.planner

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Closes the editor through requestEditorClose. */
internal class TaskEditorRequestCloseAction(
    private val scope: CoroutineScope,
    private val currentDirty: State<Boolean>,
    private val confirmDiscard: MutableState<Boolean>,
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // currentDirty goes in as its State holder, not as its value at construction.
        requestEditorClose(scope, currentDirty, confirmDiscard, sheetState, onDismiss)
    }
}
