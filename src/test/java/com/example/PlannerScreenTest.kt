package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.TaskItem
import com.example.ui.common.DateFmt
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlannerScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<DayPlannerApplication>()

    @Test fun showsTheDaysTasksAndMovesBetweenDays() {
        thread { app.database.clearAllTables() }.join()
        val today = DateFmt.today()
        val tomorrow = DateFmt.shift(today, 1)
        runBlocking {
            app.tasks.saveTask(TaskItem(title = "Buy milk", date = today, time = "08:00"))
            app.tasks.saveTask(TaskItem(title = "Read", date = today, time = "21:00", isCompleted = true))
            app.tasks.saveTask(TaskItem(title = "Dentist", date = tomorrow, time = "10:00"))
        }
        rule.mainClock.advanceTimeBy(10_000)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Buy milk").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("1 of 2 done").assertExists()
        rule.onNodeWithText("Completed").assertExists()
        rule.onNodeWithText("Dentist").assertDoesNotExist()

        rule.onNodeWithTag("day_$tomorrow").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Dentist").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Buy milk").assertDoesNotExist()
        rule.onNodeWithTag("day_$today").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Buy milk").fetchSemanticsNodes().isNotEmpty() }
    }
}
