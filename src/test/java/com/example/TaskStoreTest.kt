/*
 * Saves one TaskItem with every field set through app.tasks and reads it back by the returned id.
 * Only three things may differ: the store trims the title, assigns the id and stamps
 * updatedAtMillis.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.data.model.Priority
import com.example.data.model.SubTask
import com.example.data.model.TaskItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskStoreTest {
    private val app = ApplicationProvider.getApplicationContext<DayPlannerApplication>()

    @Test fun savedTaskComesBackWithEveryField() = runBlocking {
        val task = TaskItem(
            title = "  Dentist  ",
            description = "Bring the forms",
            date = "2031-05-04",
            time = "09:30",
            alertTimeMillis = 1_900_000_000_000L,
            isAlertEnabled = false,
            category = "Health",
            priority = Priority.URGENT,
            isCompleted = true,
            completedAtMillis = 1_234L,
            checklistJson = TaskItem.serializeChecklist(listOf(SubTask("a", "Forms", true))),
            sharedWith = "x",
            collaborationStatus = "y",
            createdAtMillis = 42L,
            lastEditedBy = "me",
            isPrivate = true,
        )
        // Taken before the save, so the stamp must be at or after this moment.
        val before = System.currentTimeMillis()
        val id = app.tasks.saveTask(task)
        val stored = app.tasks.getTaskById(id)!!
        assertTrue(stored.updatedAtMillis >= before)
        // Only the id, the trimmed title and the stamp may change; every other field, including
        // completion, the checklist JSON and isPrivate, must come back as given.
        assertEquals(
            task.copy(id = id, title = "Dentist", updatedAtMillis = stored.updatedAtMillis),
            stored,
        )
    }
}
