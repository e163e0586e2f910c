/*
 * Sealed set of one-off planner events: a deleted task or a text message.
 */
package com.example.ui.viewmodel

import com.example.data.model.TaskItem

sealed interface PlannerEvent {
    data class TaskDeleted(val task: TaskItem) : PlannerEvent
    data class Message(val text: String) : PlannerEvent
}
