/*
 * Holds planner screen state; counts and progress are recomputed from the pending and completed
 * lists on every read.
 */
package com.example.ui.viewmodel

import com.example.data.model.Person
import com.example.data.model.TaskItem
import com.example.ui.common.DateFmt

/** UI snapshot for the planner screen. */
data class PlannerUi(
    val date: String = DateFmt.today(),
    val pending: List<TaskItem> = emptyList(),
    val completed: List<TaskItem> = emptyList(),
    val nextUp: TaskItem? = null,
    val alertsCount: Int = 0,
    val people: List<Person> = emptyList(),
    val filter: PersonFilter = PersonFilter.Everyone,
    val myId: String? = null,
    val isLoaded: Boolean = false,
) {
    val total: Int get() = pending.size + completed.size
    val done: Int get() = completed.size
    /**
     * Zero tasks yields 0 rather than dividing by zero; 3 completed of 4 total gives 0.75.
     */
    val progress: Float get() = if (total == 0) 0f else done.toFloat() / total
    /**
     * Needs two or more people.
     */
    val isShared: Boolean get() = people.size > 1
}
