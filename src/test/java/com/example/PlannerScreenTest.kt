/*
 * Drives MainActivity's planner screen under Robolectric and checks both what the Compose UI shows
 * and what reaches the task store and the alarm shadow. Each test starts from an empty database,
 * then acts through test tags, texts and gestures. It confirms results by reading tasks back with
 * runBlocking, through app.tasks or the DAO. Saves and view-model updates finish on the main
 * looper after the gesture returns, so checks go through helpers that poll for up to five seconds.
 * The last test reaches PlannerViewModel directly to pin down ordering, the filter fallback and
 * the private-move rule.
 */
package com.example

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.example.data.model.Circle
import com.example.data.model.Member
import com.example.data.model.Priority
import com.example.data.model.SubTask
import com.example.data.model.TaskItem
import com.example.ui.common.DateFmt
import com.example.ui.viewmodel.PersonFilter
import com.example.ui.viewmodel.PlannerViewModel
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The w400dp-h1000dp qualifier gives every run the same window size, so scrolling and the bounds
 * comparison in the undo test behave the same each time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class PlannerScreenTest {
    /**
     * AndroidHost has rule order 0 and the compose rule has order 1, so whatever AndroidHost sets
     * up is in place before MainActivity launches.
     */
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<DayPlannerApplication>()
    /**
     * Both dates are the strings the week strip uses in its day_<date> tags, and tomorrow is today
     * shifted by one day through DateFmt.
     */
    private val today = DateFmt.today()
    private val tomorrow = DateFmt.shift(today, 1)

    @Before fun setUp() {
        // Room refuses clearAllTables on the main thread, so it runs on a worker thread and join
        // blocks until the tables are empty.
        thread { app.database.clearAllTables() }.join()
        // Exact alarms are allowed so that saving a task with an alert can schedule one, which the
        // first test reads back.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Moving the Compose clock ten seconds ahead lets any time-based startup effects finish
        // before a test touches the screen.
        rule.mainClock.advanceTimeBy(10_000)
        rule.waitForIdle()
    }

    /**
     * Saves through the repository and reads back by the returned id, so the result carries the
     * assigned id; !! fails the test if the read finds nothing.
     */
    private fun save(task: TaskItem): TaskItem = runBlocking { app.tasks.getTaskById(app.tasks.saveTask(task))!! }
    private fun stored(id: Long): TaskItem? = runBlocking { app.tasks.getTaskById(id) }
    /**
     * Reads straight from the DAO rather than app.tasks; tests poll its size to learn when an
     * asynchronous save has landed.
     */
    private fun all(): List<TaskItem> = runBlocking { app.database.taskDao().getAllActive() }

    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for [check], letting the main looper run the view models' coroutines meanwhile. */
    private fun waitUntil(check: () -> Boolean) = rule.waitUntil(5_000) {
        // Idling the looper on each poll runs the coroutine work posted there, so state backed by
        // the database can change between checks.
        shadowOf(Looper.getMainLooper()).idle()
        check()
    }

    /** Waits until the row of [id] shows the completion state [done]. */
    private fun waitForRow(id: Long, done: Boolean) = rule.waitUntil(5_000) {
        // Requires the tag and the content description on the same node, so it passes only once
        // that row's checkbox reports the expected state.
        rule.onAllNodes(hasTestTag("task_check_$id") and hasContentDescription(if (done) "Completed" else "Not completed"))
            .fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun addsAndEditsATask_andRefusesABlankTitle() {
        // Selecting tomorrow first makes the new task take that date, which the assertion on
        // task.date confirms.
        rule.onNodeWithTag("day_$tomorrow").performClick()
        rule.onNodeWithTag("add_task").performClick()
        // Saving with no title must show the message and write nothing, as the empty all() checks.
        rule.onNodeWithTag("editor_save").performScrollTo().performClick()
        waitFor("Give your task a name first")
        assertTrue(all().isEmpty())

        rule.onNodeWithTag("editor_title").performTextInput("Pay rent")
        rule.onNodeWithTag("editor_notes").performTextInput("Transfer before noon")
        rule.onNodeWithText("Work").performClick()
        rule.onNodeWithText("High").performClick()
        rule.onNodeWithText("15 min before").performScrollTo().performClick()
        for (step in listOf("Log in", "Send")) {
            // Each step is typed into the step field, then committed with "Add step"; the stored
            // checklist keeps the typed order.
            rule.onNodeWithTag("editor_step").performScrollTo().performTextInput(step)
            rule.onNodeWithContentDescription("Add step").performScrollTo().performClick()
        }
        rule.onNodeWithTag("editor_save").performScrollTo().performClick()
        waitUntil { all().size == 1 }
        val task = all().single()
        assertEquals(listOf("Pay rent", "Transfer before noon", tomorrow, "Work"),
            listOf(task.title, task.description, task.date, task.category))
        assertEquals(Priority.HIGH, task.priority)
        // No time is picked, so the expected alert is 09:00 tomorrow minus 15 × 60_000 = 900_000
        // ms, which is 08:45.
        assertEquals(DateFmt.millisFor(tomorrow, "09:00")!! - 15 * 60_000, task.alertTimeMillis)
        assertEquals(listOf("Log in", "Send"), task.parseChecklist().map { it.title })
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        // single() also requires exactly one scheduled alarm, and its PendingIntent must carry
        // this task's id in extra_task_id.
        assertEquals(task.id, alarms.scheduledAlarms
            .map { shadowOf(it.operation).savedIntent.getLongExtra("extra_task_id", -1) }.single())

        waitFor("Pay rent")
        rule.onNodeWithTag("task_card_${task.id}").performClick()
        rule.onNodeWithText("Edit task").assertExists()
        // Turning the alert off is a change, so Back asks first; dismissing that question keeps editing.
        rule.onNodeWithTag("editor_alert").performScrollTo().performClick()
        // The first Back raises the discard question and the second only dismisses it, leaving the
        // editor open.
        Espresso.pressBack()
        waitFor("Discard changes?")
        Espresso.pressBack()
        rule.onNodeWithTag("editor_title").assertIsDisplayed()
        rule.onNodeWithTag("editor_title").performTextReplacement("Pay rent today")
        rule.onNodeWithTag("editor_save").performScrollTo().performClick()
        // The title change is written to the same id, and the count stays at one, so editing
        // replaces the row and adds none.
        waitUntil { stored(task.id)!!.title == "Pay rent today" }
        assertEquals(1, all().size)
    }

    @Test fun completesReopensDeletesWithUndo_andTicksAStep() {
        // One unticked step makes this row show a "0/1" step counter, which the test taps later.
        val a = save(TaskItem(title = "Buy milk", date = today, time = "08:00",
            checklistJson = TaskItem.serializeChecklist(listOf(SubTask("s1", "Oat milk")))))
        val b = save(TaskItem(title = "Call Ann", date = today, time = "10:00"))
        waitFor("Buy milk")

        // Tapping the check and swiping the card right both toggle completion, and each toggle is
        // made twice so both tasks end up not completed.
        rule.onNodeWithTag("task_check_${a.id}").performClick()
        waitForRow(a.id, done = true)
        rule.onNodeWithTag("task_check_${a.id}").performClick()
        waitForRow(a.id, done = false)
        rule.onNodeWithTag("task_card_${b.id}").performTouchInput { swipeRight() }
        waitForRow(b.id, done = true)
        rule.onNodeWithTag("task_card_${b.id}").performTouchInput { swipeRight() }
        waitForRow(b.id, done = false)
        assertTrue(!stored(a.id)!!.isCompleted && !stored(b.id)!!.isCompleted)

        // Tapping the counter opens the steps, and ticking "Oat milk" saves the step as done.
        rule.onNodeWithText("0/1").performClick()
        rule.onNodeWithText("Oat milk").performClick()
        waitUntil { stored(a.id)!!.parseChecklist().single().isDone }

        // One swipe deletes once; Undo brings the row back as it was (its step ticked) and at rest,
        // so a tap opens it.
        waitFor("1/1")
        // The swipe's animation runs to its end before the list drops the row, as on a slow phone.
        rule.mainClock.autoAdvance = false
        // With autoAdvance off, the swipe is followed by exactly 1000 ms of animation time before
        // the list may react.
        rule.onNodeWithTag("task_card_${a.id}").performTouchInput { swipeLeft() }
        rule.mainClock.advanceTimeBy(1_000)
        rule.mainClock.autoAdvance = true
        waitUntil { stored(a.id) == null }
        waitFor("Undo")
        rule.onNodeWithText("Undo").performClick()
        // Waits until a row with the original uid is back; the next line reads it under the
        // original id with its step still ticked.
        waitUntil { all().any { it.uid == a.uid } }
        assertTrue(stored(a.id)!!.parseChecklist().single().isDone)
        // The Undo snackbar must be gone once Undo has run.
        rule.onNodeWithText("Undo").assertDoesNotExist()
        val left = { id: Long -> rule.onNodeWithTag("task_card_$id").fetchSemanticsNode().boundsInRoot.left }
        // The restored card's left edge must equal the untouched card's, so it is not left shifted
        // by the swipe.
        assertEquals(left(b.id), left(a.id))

        rule.onNodeWithTag("task_card_${a.id}").performClick()
        rule.onNodeWithText("Delete task").performScrollTo().performClick()
        rule.onNodeWithText("Delete this task?").assertExists()
        // Matching text together with a click action targets the tappable Delete node in the
        // confirmation dialog.
        rule.onNode(hasText("Delete") and hasClickAction()).performClick()
        waitUntil { stored(a.id) == null }
    }

    @Test fun rowMenuDeletesAndShares() {
        val a = save(TaskItem(title = "Water plants", date = today, time = "07:00"))
        waitFor("Water plants")
        rule.onNodeWithContentDescription("More options").performClick()
        rule.onNodeWithText("Share on WhatsApp").performClick()
        val shared = shadowOf(app).nextStartedActivity
        // The share intent may be wrapped in a chooser, so EXTRA_INTENT is unwrapped when present;
        // otherwise the started intent itself carries the text.
        val text = (shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: shared).getStringExtra(Intent.EXTRA_TEXT)
        assertTrue(text!!.contains("Water plants"))

        rule.onNodeWithContentDescription("More options").performClick()
        // Deleting from the row menu removes the task with no confirmation step.
        rule.onNode(hasText("Delete")).performClick()
        waitUntil { stored(a.id) == null }
    }

    @Test fun weekStripMovesBetweenDays_andFilterShowsOnePerson() {
        // Circles are set before tasks are added so the person filter has members to show.
        shareWithAnnAndBob()
        save(TaskItem(title = "Ann's run", date = today, time = "07:00", ownerId = "ann", ownerName = "Ann Lee"))
        save(TaskItem(title = "Bob's swim", date = today, time = "08:00", ownerId = "bob", ownerName = "Bob Ray"))
        save(TaskItem(title = "Dentist", date = tomorrow, time = "10:00"))
        waitFor("Ann's run")
        // Only the selected day, today by default, is listed, so tomorrow's task is absent.
        rule.onNodeWithText("Dentist").assertDoesNotExist()
        waitFor("Bob")

        rule.onNodeWithText("Bob").performClick()
        // After picking one member, the other member's task must disappear and the picked member's
        // must stay.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Ann's run").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Bob's swim").assertExists()
        rule.onNodeWithText("Everyone").performClick()
        waitFor("Ann's run")

        rule.onNodeWithTag("day_$tomorrow").performClick()
        waitFor("Dentist")
        rule.onNodeWithText("Bob's swim").assertDoesNotExist()
        rule.onNodeWithTag("day_$today").performClick()
        waitFor("Bob's swim")
    }

    /**
     * Sets one circle with two members; their ids match the ownerId values saved in the tests.
     */
    private fun shareWithAnnAndBob() = app.cloud.setCircles(listOf(Circle("c1", "Home", "ann", listOf(
        Member("ann", "Ann Lee", "ann@example.com", "owner", ""),
        Member("bob", "Bob Ray", "bob@example.com", "member", ""),
    ))))

    @Test fun sharedPlanGivesOneTaskPerPickedPerson_andNeedsSomeonePicked() {
        shareWithAnnAndBob()
        rule.onNodeWithTag("day_$tomorrow").performClick()
        rule.onNodeWithTag("add_task").performClick()
        rule.onNodeWithTag("editor_title").performTextInput("Pack bags")
        rule.onNodeWithTag("editor_save").performScrollTo().performClick()
        // With a circle present, saving a task nobody is picked for is refused with this message.
        waitFor("Pick at least one person")
        rule.onNodeWithTag("editor_for_ann").performScrollTo().performClick()
        rule.onNodeWithTag("editor_for_bob").performScrollTo().performClick()
        rule.onNodeWithTag("editor_save").performScrollTo().performClick()
        // Picking both members yields two tasks, one per ownerId, with distinct uids.
        waitUntil { all().size == 2 }
        assertEquals(setOf("ann" to "Pack bags", "bob" to "Pack bags"), all().map { it.ownerId to it.title }.toSet())
        assertEquals(2, all().map { it.uid }.toSet().size)
    }

    @Test fun plannerRules_orderNextUpFilterFallbackAndPrivateMove() {
        // Scoped to the activity, this is the same view model the screen uses.
        val vm = ViewModelProvider(rule.activity)[PlannerViewModel::class.java]
        save(TaskItem(title = "b", date = tomorrow, time = "09:00", priority = Priority.LOW))
        save(TaskItem(title = "a", date = tomorrow, time = "09:00", priority = Priority.URGENT))
        save(TaskItem(title = "c", date = tomorrow, time = "08:00"))
        vm.selectDate(tomorrow)
        // The filter names an id that no task or circle has, and the check on ui.value.filter
        // shows it falls back to Everyone.
        vm.setFilter(PersonFilter.Only("nobody-here"))
        waitUntil { vm.ui.value.date == tomorrow && vm.ui.value.pending.size == 3 }
        // Earlier times come first; at the shared 09:00 URGENT comes before LOW, giving c, a, b.
        assertEquals(listOf("c", "a", "b"), vm.ui.value.pending.map { it.title })
        assertEquals("c", vm.ui.value.nextUp?.title)
        assertEquals(PersonFilter.Everyone, vm.ui.value.filter)

        val shared = save(TaskItem(title = "Shared", date = today, time = "10:00", ownerId = "ann", ownerName = "Ann"))
        // Saving a shared task as private returns a new id: the old row becomes a deleted
        // tombstone that keeps its owner, and the new row has an empty owner and a fresh uid.
        val movedId = runBlocking { app.tasks.saveTask(shared.copy(isPrivate = true)) }
        val tombstone = stored(shared.id)!!
        val moved = stored(movedId)!!
        assertTrue(tombstone.isDeleted && tombstone.ownerId == "ann")
        assertTrue(moved.isPrivate && moved.ownerId == "" && moved.uid != shared.uid && moved.id != shared.id)
    }
}
