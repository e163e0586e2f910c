/*
 * Turns planner events from a flow into snackbars. Plain messages show briefly. A deleted task
 * gets a long snackbar with an Undo action, and tapping Undo asks the planner to restore that
 * task. Because emit waits for each snackbar to close, events are handled one at a time, in the
 * order they arrive.
 */
package com.example.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.example.ui.viewmodel.PlannerEvent
import com.example.ui.viewmodel.PlannerViewModel
import kotlinx.coroutines.flow.FlowCollector

/** Planner messages + “… deleted” snackbar with Undo. */
internal class PlannerEventCollector(
    private val snackbar: SnackbarHostState,
    private val planner: PlannerViewModel
) : FlowCollector<PlannerEvent> {
    override suspend fun emit(value: PlannerEvent) {
        when (value) {
            is PlannerEvent.Message -> snackbar.showSnackbar(
                message = value.text,
                duration = SnackbarDuration.Short,
            )
            is PlannerEvent.TaskDeleted -> {
                val result = snackbar.showSnackbar(
                    message = "“${value.task.title}” deleted",
                    actionLabel = "Undo",
                    duration = SnackbarDuration.Long
                )
                // A timeout or a swipe away gives Dismissed, which leaves the deletion in place.
                if (result == SnackbarResult.ActionPerformed) planner.undoDelete(value.task)
            }
        }
    }
}
