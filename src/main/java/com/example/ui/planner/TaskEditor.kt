/*
 * Runs the add and edit task bottom sheet. TaskEditorSheet seeds remembered form state once from
 * the request, using either the task being edited or a blank 09:00 task. It then recomputes share
 * mode, the alert time and the dirty flag on every composition, and wires the close and save
 * actions to that state. saveEditorForm checks the form and builds one TaskItem, or one per picked
 * person in share mode, before calling onSave. requestEditorClose either raises the discard
 * question or hides the sheet and then calls onDismiss. The discard, delete, date and time dialogs
 * are each driven by a boolean flag and drawn after the sheet.
 */
package com.example.ui.planner

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.Person
import com.example.data.model.Priority
import com.example.data.model.SubTask
import com.example.data.model.TaskItem
import com.example.notification.AlertSoundPlayer
import com.example.ui.common.Categories
import com.example.ui.common.DateFmt
import com.example.ui.viewmodel.EditorRequest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** How long before the task its alert rings, in minutes, with the label the chips show. */
private val AlertLeads = listOf(0 to "At time", 5 to "5 min before", 15 to "15 min before", 60 to "1 hour before")

/**
 * Adds or edits a task: title, notes, date and time, category, priority, alert, checklist steps,
 * "only me", and for whom among the people of a shared plan (one task each).
 */
@Composable
fun TaskEditorSheet(
    task: EditorRequest,
    people: List<Person>,
    mySelfId: String?,
    onDismiss: () -> Unit,
    onSave: (List<TaskItem>) -> Unit,
    onDelete: (TaskItem) -> Unit,
) {
    // A null editing value means the sheet is creating a new task.
    val editing = task.editing
    val start = editing ?: TaskItem(title = "", date = task.date, time = "09:00", ownerId = task.ownerId)
    // The starting lead is worked back from the saved alert as the minutes between the task time
    // and alertTimeMillis. It is kept only if it matches an AlertLeads entry, and otherwise falls
    // back to 0. Example: a task at 09:00 with an alert at 08:45 gives 900000 ms / 60000 = 15, a
    // listed lead. An alert at 08:50 gives 10, which is not listed, so the lead becomes 0.
    val startLead = editing?.alertTimeMillis?.let { at ->
        DateFmt.millisFor(start.date, start.time)?.let { ((it - at) / 60_000).toInt() }
    }?.takeIf { lead -> AlertLeads.any { it.first == lead } } ?: 0
    // The form fields are remembered with no keys, so they are seeded from start only once. A
    // different task argument while the sheet stays composed does not reset them.
    val title = remember { mutableStateOf(start.title) }
    val notes = remember { mutableStateOf(start.description) }
    val date = remember { mutableStateOf(start.date) }
    val time = remember { mutableStateOf(start.time) }
    val category = remember { mutableStateOf(start.category) }
    val priority = remember { mutableStateOf(start.priority) }
    // A new task starts with the alert on. An edited task starts with it on only if it was enabled
    // and has an alert time.
    val startAlertOn = editing?.let { it.isAlertEnabled && it.alertTimeMillis != null } ?: true
    val alertOn = remember { mutableStateOf(startAlertOn) }
    val lead = remember { mutableStateOf(startLead) }
    val onlyMe = remember { mutableStateOf(start.isPrivate) }
    val checklist = remember { mutableStateListOf<SubTask>().apply { addAll(start.parseChecklist()) } }
    val newItem = remember { mutableStateOf("") }
    val titleError = remember { mutableStateOf(false) }
    val pickError = remember { mutableStateOf(false) }
    // The starting pick is the task's owner, falling back to mySelfId when ownerId is blank. dirty
    // compares picked against this list.
    val startPicked = listOf(start.ownerId.ifBlank { mySelfId.orEmpty() })
    val picked = remember { mutableStateListOf<String>().apply { addAll(startPicked) } }
    val previewing = remember { mutableStateOf(false) }
    val confirmDiscard = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    val pickDate = remember { mutableStateOf(false) }
    val pickTime = remember { mutableStateOf(false) }
    val titleFocus = remember { FocusRequester() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // This is overwritten on every composition. Sharing applies only when there is more than one
    // person and Only me is off.
    val shareMode = remember { mutableStateOf(false) }
    shareMode.value = people.size > 1 && !onlyMe.value
    // The result follows people's order, not the order of taps, and drops picked ids that are not
    // in people. saveEditorForm treats the first entry specially.
    val pickedPeople = people.filter { it.userId in picked }
    // The alert time is the task time minus the lead. Example: a task at 09:00 with lead 15 gives
    // 15 * 60000 = 900000 ms earlier, which is 08:45. The value is null when millisFor gives no
    // time.
    val alertMillis = DateFmt.millisFor(date.value, time.value)?.minus(lead.value * 60_000L)
    // A null alert time counts as 0, so while the alert is on it is treated as in the past and
    // blocks saving.
    val alertInPast = alertOn.value && (alertMillis ?: 0L) <= System.currentTimeMillis()
    // initial carries the current Only me choice into the copy that saveEditorForm builds.
    val initial = start.copy(isPrivate = onlyMe.value)
    // The form is dirty when any field differs from start. Text still typed in the New step field,
    // but not yet added, also counts.
    val dirty = title.value != start.title || notes.value != start.description || date.value != start.date ||
        time.value != start.time || category.value != start.category || priority.value != start.priority ||
        onlyMe.value != start.isPrivate || checklist.toList() != start.parseChecklist() || newItem.value.isNotBlank() ||
        alertOn.value != startAlertOn || lead.value != startLead || picked.toList() != startPicked
    // Wrapping dirty in a State lets the close action read the value when it runs, not when it was
    // built.
    val currentDirty = rememberUpdatedState(dirty)
    // It is built from the same values, in the same order, that requestEditorClose takes. Both the
    // sheet's dismiss request and the close button use it.
    val requestClose = TaskEditorRequestCloseAction(scope, currentDirty, confirmDiscard, sheetState, onDismiss)
    // The arguments are listed in the order of saveEditorForm's parameters.
    val save = TaskEditorSaveAction(
        titleFocus, pickedPeople, onSave, title, titleError, shareMode, pickError, checklist, initial,
        alertInPast, alertMillis, newItem, date, time, notes, category, priority, alertOn,
    )

    // The Unit key runs this once, on first composition, to animate the sheet open. With
    // skipPartiallyExpanded set, it opens fully.
    LaunchedEffect(Unit) { showTaskEditorSheet(sheetState) }
    // When the sheet leaves composition, the previewing flag is handed to
    // TaskEditorPreviewDisposer, which pairs this cleanup with the sound preview toggle below.
    DisposableEffect(Unit) { onDispose { TaskEditorPreviewDisposer(previewing).dispose() } }

    // Swipe-down and outside-tap dismissals go through requestClose, so unsaved changes lead to
    // the discard question instead of closing silently.
    ModalBottomSheet(onDismissRequest = requestClose, sheetState = sheetState) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (editing == null) "New task" else "Edit task",
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.titleLarge,
                )
                IconButton(onClick = requestClose, content = ComposableSingletonsTaskEditorSheetKt.closeIcon)
            }
            Column {
                // Typing in the title clears titleError, so the error shows only until the next
                // edit.
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it; titleError.value = false },
                    label = { Text("Title") },
                    isError = titleError.value,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().focusRequester(titleFocus).testTag("editor_title"),
                )
                AnimatedVisibility(titleError.value, content = ComposableSingletonsTaskEditorSheetKt.titleErrorText)
            }
            OutlinedTextField(
                value = notes.value,
                onValueChange = { notes.value = it },
                label = { Text("Notes") },
                modifier = Modifier.fillMaxWidth().testTag("editor_notes"),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { pickDate.value = true }, Modifier.testTag("editor_date")) {
                    Text(DateFmt.relative(date.value))
                }
                OutlinedButton(onClick = { pickTime.value = true }, Modifier.testTag("editor_time")) {
                    Text(DateFmt.time(context, time.value))
                }
            }
            // Categories are selected by key and shown by label. Priority chips on the next line
            // use the enum value itself as the selection value.
            ChipRow(Categories.map { it.key to it.label }, category.value) { category.value = it }
            ChipRow(Priority.values().map { it to it.label }, priority.value) { priority.value = it }
            SwitchRow("Alert", alertOn.value, "editor_alert") { alertOn.value = it }
            // The lead chips, the past-alert warning and the sound preview are shown only while
            // the alert is on.
            if (alertOn.value) {
                ChipRow(AlertLeads, lead.value) { lead.value = it }
                // This warning is the only feedback when saving is refused for an alert in the
                // past, because saveEditorForm returns without setting any flag in that case.
                if (alertInPast) {
                    Text("That alert time has already passed", color = MaterialTheme.colorScheme.error)
                }
                // The flag is flipped after the call, so the label and the next tap both follow
                // whether a preview is playing.
                TextButton(onClick = {
                    if (previewing.value) AlertSoundPlayer.stopAlertSound() else AlertSoundPlayer.startAlertSound(context)
                    previewing.value = !previewing.value
                }) { Text(if (previewing.value) "Stop preview" else "Preview sound") }
            }
            Text("Steps", style = MaterialTheme.typography.titleSmall)
            // Each row captures index and step from this composition. Ticking the box writes a
            // copy back into the same slot, and that assignment to the SnapshotStateList is what
            // triggers recomposition. Remove shifts the later steps up, and the next composition
            // redraws them with new indices.
            checklist.forEachIndexed { index, step ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(step.isDone, { done -> checklist[index] = step.copy(isDone = done) })
                    Text(step.title, Modifier.weight(1f))
                    TextButton(onClick = { checklist.removeAt(index) }) { Text("Remove") }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newItem.value,
                    onValueChange = { newItem.value = it },
                    label = { Text("New step") },
                    singleLine = true,
                    modifier = Modifier.weight(1f).testTag("editor_step"),
                )
                // addStep ignores blank input, so tapping the button with an empty field changes
                // nothing.
                IconButton(
                    onClick = { addStep(checklist, newItem) },
                    content = ComposableSingletonsTaskEditorSheetKt.addStepIcon,
                )
            }
            // Turning Only me on hides the For whom section on the next composition, because
            // shareMode then becomes false.
            SwitchRow("Only me · keep this task on this phone", onlyMe.value, "editor_only_me") { onlyMe.value = it }
            if (shareMode.value) {
                Text("For whom", style = MaterialTheme.typography.titleSmall)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(people.size) { index ->
                        val person = people[index]
                        // Tapping toggles the person: remove returns false when the id was absent,
                        // and then it is added. Any pick error is cleared either way.
                        FilterChip(
                            selected = person.userId in picked,
                            onClick = {
                                if (!picked.remove(person.userId)) picked.add(person.userId)
                                pickError.value = false
                            },
                            label = { Text(if (person.isMe) "Me" else person.shortName) },
                            modifier = Modifier.testTag("editor_for_${person.userId}"),
                        )
                    }
                }
                if (pickError.value) Text("Pick at least one person", color = MaterialTheme.colorScheme.error)
            }
            // Save runs the validation in saveEditorForm. It does not close the sheet itself; it
            // calls onSave.
            Button(onClick = save, Modifier.fillMaxWidth().testTag("editor_save")) { Text("Save") }
            // Delete is offered only when an existing task is being edited.
            if (editing != null) {
                TextButton(
                    onClick = { confirmDelete.value = true },
                    content = ComposableSingletonsTaskEditorSheetKt.deleteTaskButtonContent,
                )
            }
        }
    }

    // requestEditorClose sets this flag when the form has changes. Keep editing calls show again,
    // so the sheet comes back if a swipe or an outside tap had already hidden it.
    if (confirmDiscard.value) {
        // Dismissing the question (Back, a tap outside) keeps editing, as "Keep editing" does.
        val keepEditing = {
            confirmDiscard.value = false
            scope.launch { reshowTaskEditorSheet(sheetState) }
        }
        // Discard clears the flag and calls onDismiss directly, without a hide animation.
        AlertDialog(
            onDismissRequest = { keepEditing() },
            title = ComposableSingletonsTaskEditorSheetKt.discardChangesTitle,
            confirmButton = {
                TextButton(onClick = { confirmDiscard.value = false; onDismiss() },
                    content = ComposableSingletonsTaskEditorSheetKt.discardButtonContent)
            },
            dismissButton = {
                TextButton(onClick = { keepEditing() }, content = ComposableSingletonsTaskEditorSheetKt.keepEditingButtonContent)
            },
        )
    }
    // Checking editing again lets onDelete receive a non-null task.
    if (confirmDelete.value && editing != null) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = ComposableSingletonsTaskEditorSheetKt.deleteTaskTitle,
            confirmButton = {
                TextButton(onClick = { confirmDelete.value = false; onDelete(editing) },
                    content = ComposableSingletonsTaskEditorSheetKt.deleteButtonContent)
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete.value = false },
                    content = ComposableSingletonsTaskEditorSheetKt.cancelDeleteButtonContent)
            },
        )
    }
    // The date picker works in UTC milliseconds. The stored ISO date string is turned into UTC
    // midnight, and the picked value is turned back at UTC, so the day does not shift with the
    // device's time zone. LocalDate.parse throws if date.value is not in ISO form.
    if (pickDate.value) {
        val state = rememberDatePickerState(
            LocalDate.parse(date.value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        )
        DatePickerDialog(
            onDismissRequest = { pickDate.value = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let {
                        // If selectedDateMillis is null, the date stays the same but the dialog
                        // still closes.
                        date.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString()
                    }
                    pickDate.value = false
                }, content = ComposableSingletonsTaskEditorSheetKt.dateOkButtonContent)
            },
            dismissButton = {
                TextButton(onClick = { pickDate.value = false },
                    content = ComposableSingletonsTaskEditorSheetKt.dateCancelButtonContent)
            },
        ) { DatePicker(state) }
    }
    if (pickTime.value) {
        // The stored HH:mm string is split into hour and minute. "09:30" gives 9 and 30, and a
        // part that is not a number becomes 0.
        val (h, m) = time.value.split(":").map { it.toIntOrNull() ?: 0 }
        val state = rememberTimePickerState(h, m)
        // OK writes the time back zero-padded, so hour 7 and minute 5 become "07:05", the same
        // form that is parsed above.
        AlertDialog(
            onDismissRequest = { pickTime.value = false },
            text = { TimePicker(state) },
            confirmButton = {
                TextButton(onClick = {
                    time.value = "%02d:%02d".format(state.hour, state.minute)
                    pickTime.value = false
                }, content = ComposableSingletonsTaskEditorSheetKt.timeOkButtonContent)
            },
            dismissButton = {
                TextButton(onClick = { pickTime.value = false },
                    content = ComposableSingletonsTaskEditorSheetKt.timeCancelButtonContent)
            },
        )
    }
}

/**
 * Selection uses ==, so T needs value equality for the right chip to show as selected.
 */
@Composable
private fun <T> ChipRow(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(options.size) { index ->
            val (value, label) = options[index]
            FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

/**
 * The test tag is on the Switch, not the row, so tests toggle the control directly.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onChange, Modifier.testTag(tag))
    }
}

/** Moves the typed step into the checklist. */
private fun addStep(checklist: SnapshotStateList<SubTask>, newItem: MutableState<String>) {
    // The text is trimmed first. Blank input returns early and leaves the field as typed.
    val text = newItem.value.trim()
    if (text.isBlank()) return
    // Each step gets a random UUID as its id, so two steps with the same title stay distinct.
    checklist.add(SubTask(UUID.randomUUID().toString(), text))
    newItem.value = ""
}

/** Closes the sheet, or asks "Discard changes?" first when the form has changes. */
internal fun requestEditorClose(
    scope: CoroutineScope,
    currentDirty: State<Boolean>,
    confirmDiscard: MutableState<Boolean>,
    sheetState: SheetState,
    onDismiss: () -> Unit,
) {
    // currentDirty is read when the close is requested, so it reflects the latest composition.
    if (currentDirty.value) {
        confirmDiscard.value = true
    } else {
        // onDismiss runs from invokeOnCompletion, so it follows the hide animation and also runs
        // if the hide job is cancelled.
        scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
    }
}

/**
 * Checks the form and hands the task to onSave: a blank title or an alert in the past is refused,
 * and in share mode one task goes to each picked person (the first keeps the edited task's row).
 */
internal fun saveEditorForm(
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
) {
    // A blank title is refused by setting the error flag and moving focus to the title field.
    if (title.value.isBlank()) {
        titleError.value = true
        titleFocus.requestFocus()
        return
    }
    // alertInPast already includes alertOn, so checking alertOn again does not change the result
    // here.
    if (alertOn.value && alertInPast) return
    // In share mode, saving with no one picked shows the Pick at least one person message.
    if (shareMode.value && pickedPeople.isEmpty()) {
        pickError.value = true
        return
    }
    // A step still typed in New step is added before the checklist is serialized, so it is kept.
    // This also adds it to the live list and clears the field.
    addStep(checklist, newItem)
    // Fields are copied from initial, so the id, uid, owner and Only me choice come from there.
    // When the alert is off, the earlier alertTimeMillis is kept and only isAlertEnabled changes.
    val task = initial.copy(
        title = title.value.trim(),
        description = notes.value.trim(),
        date = date.value,
        time = time.value,
        category = category.value,
        priority = priority.value,
        isAlertEnabled = alertOn.value,
        alertTimeMillis = if (alertOn.value) alertMillis else initial.alertTimeMillis,
        checklistJson = TaskItem.serializeChecklist(checklist.toList()),
    )
    // Outside share mode, a single task goes out with initial's owner.
    if (!shareMode.value) {
        onSave(listOf(task))
        return
    }
    // Each picked person, in people order, gets a copy with their userId and displayName. Only
    // index 0 keeps initial's id and uid; the rest get id 0 and a new uid. Example: editing with
    // two people picked sends the edited task for the first person and a new task for the second.
    onSave(
        pickedPeople.mapIndexed { index, person ->
            val owned = task.copy(ownerId = person.userId, ownerName = person.displayName)
            if (index == 0) owned else owned.copy(id = 0, uid = UUID.randomUUID().toString())
        },
    )
}
