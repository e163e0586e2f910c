package com.example.ui.planner

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import com.example.data.model.Person
import com.example.data.model.Priority
import com.example.data.model.SubTask
import com.example.data.model.TaskItem

/** Saves the editor's form through saveEditorForm. */
internal class TaskEditorSaveAction(
    private val titleFocus: FocusRequester,
    private val pickedPeople: List<Person>,
    private val onSave: (List<TaskItem>) -> Unit,
    private val title: MutableState<String>,
    private val titleError: MutableState<Boolean>,
    private val shareMode: MutableState<Boolean>,
    private val pickError: MutableState<Boolean>,
    private val checklist: SnapshotStateList<SubTask>,
    private val initial: TaskItem,
    private val alertInPast: Boolean,
    private val alertMillis: Long?,
    private val newItem: MutableState<String>,
    private val date: MutableState<String>,
    private val time: MutableState<String>,
    private val notes: MutableState<String>,
    private val category: MutableState<String>,
    private val priority: MutableState<Priority>,
    private val alertOn: MutableState<Boolean>,
) : () -> Unit {
    /**
     * pickedPeople, initial, alertInPast and alertMillis are fixed when this action is built,
     * while the MutableState fields and checklist go in as holders, so save sees their values at
     * call time. The argument order must match saveEditorForm's parameter list.
     */
    override fun invoke() {
        saveEditorForm(
            titleFocus, pickedPeople, onSave, title, titleError, shareMode, pickError, checklist, initial,
            alertInPast, alertMillis, newItem, date, time, notes, category, priority, alertOn
        )
    }
}
