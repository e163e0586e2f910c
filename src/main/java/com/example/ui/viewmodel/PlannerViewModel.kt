package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.DayPlannerApplication
import com.example.data.model.Person
import com.example.data.model.SubTask
import com.example.data.model.TaskItem
import com.example.data.repository.CloudRepository
import com.example.data.repository.TaskRepository
import com.example.notification.AlertSoundPlayer
import com.example.notification.AlertStateHolder
import com.example.notification.NotificationHelper
import com.example.ui.common.DateFmt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PlannerViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application as DayPlannerApplication
    private val tasks: TaskRepository = app.tasks
    private val cloud: CloudRepository = app.cloud

    private val _selectedDate = MutableStateFlow(DateFmt.today())
    val selectedDate: StateFlow<String> = _selectedDate.asStateFlow()

    private val _filter = MutableStateFlow<PersonFilter>(PersonFilter.Everyone)

    private val _editor = MutableStateFlow<EditorRequest?>(null)
    val editor: StateFlow<EditorRequest?> = _editor.asStateFlow()

    /**
     * The extra buffer lets tryEmit succeed without suspending while up to 8 events wait for a
     * slow collector; beyond that an event is dropped. With no collector at all, events are not
     * kept for later.
     */
    private val _events = MutableSharedFlow<PlannerEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<PlannerEvent> = _events.asSharedFlow()

    /** The task whose alert is currently showing, if any. */
    val activeAlertTask: StateFlow<TaskItem?> = AlertStateHolder.activeAlertTask

    /** People from your circles, resolved against the signed-in user. */
    val people: StateFlow<List<Person>> = combine(cloud.circles, app.session.session) { circles, me ->
        cloud.peopleFrom(circles, me?.userId)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Dates (in a window around the selection) that have tasks — for week-dots. */
    val datesWithTasks: StateFlow<Set<String>> = _selectedDate
        .flatMapLatest { date ->
            tasks.observeDatesWithTasks(DateFmt.shift(date, -45), DateFmt.shift(date, 45))
        }
        .map { it.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    /**
     * WhileSubscribed(5000) keeps this pipeline running for 5 s after the last collector leaves,
     * so a quick resubscribe reuses it. Until the first combined value arrives, readers see the
     * default PlannerUi().
     */
    val ui: StateFlow<PlannerUi> = combine(
        _selectedDate.flatMapLatest { date -> tasks.observeTasksForDate(date).map { date to it } },
        _filter,
        people,
        app.session.session,
    ) { (date, dayTasks), filter, peopleList, me ->
        val myId = me?.userId
        // A filter for someone no longer among the people falls back to Everyone.
        val effectiveFilter = if (filter is PersonFilter.Only &&
            peopleList.none { it.userId == filter.userId }) PersonFilter.Everyone else filter

        val visible = when (val f = effectiveFilter) {
            PersonFilter.Everyone -> dayTasks
            // "You" also catches tasks without an owner.
            is PersonFilter.Only -> dayTasks.filter {
                it.ownerId == f.userId || (it.ownerId.isBlank() && f.userId == myId)
            }
        }
        // Tasks are ordered by time, then higher priority level first, then by title ignoring
        // case.
        val sorted = visible.sortedWith(
            compareBy<TaskItem> { it.time }.thenByDescending { it.priority.level }
                .thenBy { it.title.lowercase() },
        )
        val pending = sorted.filter { !it.isCompleted }
        val now = System.currentTimeMillis()
        // Most recently completed first. Tasks with no completion time sort last.
        val completed = sorted.filter { it.isCompleted }
            .sortedByDescending { it.completedAtMillis ?: 0L }
        // First pending task that is at most 15 minutes in the past.
        val next = pending.firstOrNull { (DateFmt.millisFor(it.date, it.time) ?: 0L) >= now - 15L * 60_000L }
        // Upcoming reminders of your own or ownerless pending tasks.
        val alerts = pending.count {
            // A missing alert time counts as 0, so it is never counted as upcoming.
            it.isAlertEnabled && (it.alertTimeMillis ?: 0L) > now &&
                (it.ownerId.isBlank() || it.ownerId == myId)
        }
        PlannerUi(
            date,
            pending,
            completed,
            next,
            alerts,
            peopleList,
            effectiveFilter,
            myId,
            true,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), PlannerUi())

    fun selectDate(date: String) { _selectedDate.value = date }

    fun setFilter(filter: PersonFilter) { _filter.value = filter }

    /**
     * Opens a fresh task for whoever the planner is filtered to, or for you
     * when no single person is selected.
     */
    fun openNewTask() {
        // This reads the effective filter, so a filter for someone no longer listed opens the task
        // for you.
        val onlyWhom = (ui.value.filter as? PersonFilter.Only)?.userId
        _editor.value = EditorRequest(editing = null, date = _selectedDate.value,
            ownerId = onlyWhom ?: app.session.currentUserId.orEmpty())
    }

    fun openEditTask(task: TaskItem) {
        _editor.value = EditorRequest(editing = task, date = task.date, ownerId = task.ownerId)
    }

    fun closeEditor() { _editor.value = null }

    fun saveTask(task: TaskItem): Job = saveTasks(listOf(task))

    /**
     * Saves one or several tasks, jumps to the first one's date and reports
     * the result as a message.
     */
    fun saveTasks(list: List<TaskItem>): Job = viewModelScope.launch {
        if (list.isEmpty()) return@launch
        val first = list.first()
        // Only the first task decides "added" versus "updated". Id 0 marks a task not yet stored.
        val isNew = first.id == 0L
        list.forEach { tasks.saveTask(it) }
        // Jump only after every save has finished, and only when the date differs, so the day flow
        // is not restarted for nothing.
        if (first.date != _selectedDate.value) _selectedDate.value = first.date
        // Each owner shows as the first word of their name, and a blank name shows as "you", e.g.
        // "Added for you, …".
        val msg = if (list.size > 1) "Added for " + list.joinToString {
            it.ownerName.substringBefore(' ').ifBlank { "you" }
        } else {
            if (first.isPrivate) {
                "${if (isNew) "Personal task added" else "Task updated"} · only on this phone"
            } else {
                val reminder = if (first.isAlertEnabled && first.alertTimeMillis != null) {
                    if (tasks.ringsOnThisDevice(first)) " · Reminder set"
                    else " · ${first.ownerName.substringBefore(' ').ifBlank { "They" }} " +
                        "will be reminded"
                } else ""
                "${if (isNew) "Task added" else "Task updated"}$reminder"
            }
        }
        _events.tryEmit(PlannerEvent.Message(msg))
    }

    fun toggleComplete(task: TaskItem): Job = viewModelScope.launch {
        // The new state is the opposite of the passed snapshot, not of the stored row.
        tasks.setCompleted(task, !task.isCompleted)
    }

    fun deleteTask(task: TaskItem): Job = viewModelScope.launch {
        tasks.deleteTask(task)
        // The event carries the whole task so undoDelete can restore it.
        _events.tryEmit(PlannerEvent.TaskDeleted(task))
    }

    fun undoDelete(task: TaskItem): Job = viewModelScope.launch { tasks.restoreTask(task) }

    fun updateChecklist(task: TaskItem, items: List<SubTask>): Job = viewModelScope.launch {
        tasks.updateChecklist(task, items)
    }

    /**
     * Re-reads the task and shows its alert if it is still pending; otherwise
     * clears its notification.
     */
    fun showAlertFor(taskId: Long): Job = viewModelScope.launch {
        val t = tasks.getTaskById(taskId)
        // The task is read again because it may have been completed or deleted since the alert was
        // scheduled.
        if (t != null && !t.isCompleted && !t.isDeleted) {
            AlertStateHolder.postAlert(t)
        } else {
            // Task since deleted/completed — make sure nothing lingers.
            NotificationHelper.cancelNotification(getApplication(), taskId)
        }
    }

    /** Stops the sound and clears the task's notification; the task stays pending. */
    fun silenceAlert(task: TaskItem) {
        AlertSoundPlayer.stopAlertSound()
        NotificationHelper.cancelNotification(getApplication(), task.id)
    }

    // Stops the sound and takes the banner away, but keeps the task.
    fun dismissAlert(task: TaskItem) { silenceAlert(task); AlertStateHolder.dismissAlert() }

    fun completeFromAlert(task: TaskItem): Job = viewModelScope.launch {
        // The sound and banner go away before the repository write, so a slow write does not keep
        // the alert ringing.
        dismissAlert(task)
        tasks.setCompleted(task, true)
    }

    fun snoozeFromAlert(task: TaskItem, minutes: Int): Job = viewModelScope.launch {
        dismissAlert(task)
        tasks.snoozeTask(task.id, minutes)
        _events.tryEmit(PlannerEvent.Message("Snoozed for $minutes minutes"))
    }
}
