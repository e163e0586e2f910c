package com.example.notification

import com.example.data.model.TaskItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The task whose alert is showing, shared by the receivers and the app's popup. */
object AlertStateHolder {
    private val _activeAlertTask = MutableStateFlow<TaskItem?>(null)
    val activeAlertTask: StateFlow<TaskItem?> = _activeAlertTask.asStateFlow()

    fun postAlert(task: TaskItem) { _activeAlertTask.value = task }

    fun dismissAlert() { _activeAlertTask.value = null }
}
