package com.example.ui.planner

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import com.example.data.model.Person
import com.example.data.model.Priority
import com.example.data.model.SubTask
import com.example.data.model.TaskItem
import com.example.ui.viewmodel.EditorRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** TODO(#3): placeholder; the task editor sheet is not written yet and shows nothing. */
@Composable
fun TaskEditorSheet(
    task: EditorRequest,
    people: List<Person>,
    mySelfId: String?,
    onDismiss: () -> Unit,
    onSave: (List<TaskItem>) -> Unit,
    onDelete: (TaskItem) -> Unit,
) {
}

/** Closes the sheet, or asks "Discard changes?" first when the form has changes. */
internal fun `TaskEditorSheet$requestClose`(
    scope: CoroutineScope,
    currentDirty: State<Boolean>,
    confirmDiscard: MutableState<Boolean>,
    sheetState: SheetState,
    onDismiss: () -> Unit,
) {
    if (currentDirty.value) {
        confirmDiscard.value = true
    } else {
        scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
    }
}

/** TODO(#3): placeholder; saving the editor's form is not written yet. */
internal fun `TaskEditorSheet$lambda$145$save`(
    titleFocus: FocusRequester,
    pickedPeople: List<Person>,
    onSave: (List<TaskItem>) -> Unit,
    title: MutableState<String>,
    titleError: MutableState<Boolean>,
    shareMode: MutableState<Boolean>,
    pickError: MutableState<Boolean>,
    checklist: SnapshotStateList<SubTask>,
    initial: TaskItem,
    alertInPast: Boolean,
    alertMillis: Long?,
    newItem: MutableState<String>,
    date: MutableState<String>,
    time: MutableState<String>,
    notes: MutableState<String>,
    category: MutableState<String>,
    priority: MutableState<Priority>,
    alertOn: MutableState<Boolean>,
): Unit = TODO("#3 save")
