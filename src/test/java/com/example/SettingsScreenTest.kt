/*
 * Opens the settings screen of MainActivity and checks the theme choice, backup export and import
 * through the document picker, permission rows, About links and the sign-in entry. Setup empties
 * the database, navigates to settings and starts collecting AccountViewModel's messages into a
 * list. waitFor polls that list while idling the main looper, so tests see the same messages the
 * snackbar shows. Document picks are answered through the activity shadow with a file Uri. The
 * import rules are also exercised directly on app.tasks and app.backup.
 */
package com.example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.ui.viewmodel.AccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.example.data.model.TaskItem
import com.example.data.repository.ImportResult
import com.example.ui.theme.ThemeMode
import com.example.ui.theme.ThemeSettings
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class SettingsScreenTest {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<DayPlannerApplication>()

    @Before fun openSettings() {
        // Room forbids clearAllTables on the main thread, so it runs on a worker thread and is
        // joined.
        thread { app.database.clearAllTables() }.join()
        rule.mainClock.advanceTimeBy(10_000)
        rule.onNodeWithTag("nav_settings").performClick()
        rule.waitForIdle()
        val account = ViewModelProvider(rule.activity)[AccountViewModel::class.java]
        // Main.immediate starts the collector at once on the main thread, so messages sent later
        // in the test are appended to the list.
        CoroutineScope(Dispatchers.Main.immediate).launch { account.messages.collect { messages += it } }
    }

    private fun all(): List<TaskItem> = runBlocking { app.database.taskDao().getAllActive() }

    private fun show(text: String) {
        // Scrolls the lazy settings list until a node with the text is composed, so clicks and
        // asserts on it can find it.
        rule.onNodeWithTag("settings_list").performScrollToNode(hasText(text))
    }

    private val messages = mutableListOf<String>()

    /** Waits for the account's message [text], the one its snackbar shows. */
    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        text in messages
    }

    /** Answers the document picker the screen just opened with [uri]. */
    private fun pick(uri: Uri, expectedAction: String) {
        val activity = shadowOf(rule.activity)
        // Takes the intent the screen last started for a result; the test fails if the screen
        // started none or used another action.
        val started = activity.nextStartedActivityForResult
        assertEquals(expectedAction, started.intent.action)
        // Returns RESULT_OK with the Uri as data, as a real document picker would.
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test fun themeChoiceIsKept() {
        rule.onNodeWithText("Dark").performClick()
        rule.waitForIdle()
        assertEquals(ThemeMode.Dark, ThemeSettings.mode(app).value)
        // The choice is stored as the string "Dark" in the dp_appearance preferences.
        val stored = app.getSharedPreferences("dp_appearance", 0).all.values
        assertTrue(stored.contains("Dark"))
        // Tapping System returns the theme to its system setting.
        rule.onNodeWithText("System").performClick()
    }

    @Test fun exportsAndImportsABackup() {
        runBlocking {
            app.tasks.saveTask(TaskItem(title = "Swim", date = "2031-02-03", time = "07:00"))
            app.tasks.saveTask(TaskItem(title = "Read", date = "2031-02-04", time = "21:00"))
        }
        val file = File(app.cacheDir, "backup.json")
        show("Export backup")
        rule.onNodeWithText("Export backup").performClick()
        // Export goes through ACTION_CREATE_DOCUMENT and writes into a file in the cache
        // directory.
        pick(Uri.fromFile(file), Intent.ACTION_CREATE_DOCUMENT)
        waitFor("Backup saved")

        // Emptying the database between export and import means the import must add both tasks
        // back.
        thread { app.database.clearAllTables() }.join()
        rule.onNodeWithText("Import backup").performClick()
        pick(Uri.fromFile(file), Intent.ACTION_OPEN_DOCUMENT)
        waitFor("Restored 2 tasks")
        assertEquals(setOf("Swim", "Read"), all().map { it.title }.toSet())

        // A second import of the same file finds every task already present and adds nothing.
        rule.onNodeWithText("Import backup").performClick()
        pick(Uri.fromFile(file), Intent.ACTION_OPEN_DOCUMENT)
        waitFor("Everything in that backup is already here")

        // Plain text is refused with the "isn't a backup" message, and the task count stays at
        // two.
        val notBackup = File(app.cacheDir, "notes.txt").apply { writeText("shopping list") }
        rule.onNodeWithText("Import backup").performClick()
        pick(Uri.fromFile(notBackup), Intent.ACTION_OPEN_DOCUMENT)
        waitFor("That file isn't a Day Planner backup.")
        assertEquals(2, all().size)
    }

    private fun resume() {
        // Dropping to STARTED and back to RESUMED triggers a resume, after which the rows show the
        // changed permission state.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
    }

    @Test fun permissionRowsShowTheirStateAndAllowAsks() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        resume()
        show("Full-screen alerts")
        rule.onNodeWithText("Exact alarms").assertExists()
        // With exact alarms off and notifications denied, three rows read "Not allowed".
        assertEquals(3, rule.onAllNodesWithText("Not allowed").fetchSemanticsNodes().size)
        rule.onAllNodesWithText("Allow").onFirst().performClick()
        // The first Allow asks for the notification permission through the request-permissions
        // activity.
        assertTrue(shadowOf(rule.activity).nextStartedActivityForResult.intent.action!!.contains("REQUEST_PERMISSIONS"))

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        resume()
        // Once notifications are granted, one row reads "Allowed", and the first remaining Allow
        // opens the exact-alarm settings page.
        assertEquals(1, rule.onAllNodesWithText("Allowed").fetchSemanticsNodes().size)
        rule.onAllNodesWithText("Allow").onFirst().performClick()
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).nextStartedActivity.action)
    }

    @Test fun importSkipsKnownBlankAndDatelessEntries_andRefusesHugeFiles() = runBlocking {
        val known = TaskItem(title = "Known", date = "2031-01-01", time = "08:00")
        app.tasks.saveTask(known)
        // The known uid, the blank title and the entry with no date are each skipped, so only
        // "New" is added.
        val json = """{"tasks": [
            {"uid": "${known.uid}", "title": "Known", "date": "2031-01-01"},
            {"title": "  ", "date": "2031-01-02"},
            {"title": "No date"},
            {"title": "New", "date": "2031-01-03", "time": "7pm"}
        ]}"""
        assertEquals(ImportResult(added = 1, skipped = 3), app.tasks.importTasksFromJson(json))
        // The unparseable "7pm" is stored as 09:00.
        assertEquals("09:00", all().single { it.title == "New" }.time)

        // A 10,000,001-character file is refused with the size message and an error result, not
        // imported.
        val huge = File(app.cacheDir, "huge.json").apply { writeText("x".repeat(10_000_001)) }
        val result = app.backup.importFromUri(Uri.fromFile(huge))
        assertEquals("That file is too large to be a Day Planner backup.", result.exceptionOrNull()?.message)
    }

    @Test fun aboutLinksOpenTheirPages() {
        show("Tell a friend")
        rule.onNodeWithText("Website").performClick()
        // Each About row starts an activity, and the test reads back the data or action of the
        // last one started.
        assertEquals(Uri.parse("https://planner-maker.example/"), shadowOf(app).nextStartedActivity.data)
        rule.onNodeWithText("Privacy policy").performClick()
        assertEquals(Uri.parse("https://planner-maker.example/privacy-policy/"), shadowOf(app).nextStartedActivity.data)
        rule.onNodeWithText("Email Sample Studio").performClick()
        // The email row uses ACTION_SENDTO, and "Tell a friend" wraps its share in a chooser.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).nextStartedActivity.action)
        rule.onNodeWithText("Tell a friend").performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
    }

    @Test fun signedOutAccountOpensTheAccountScreen() {
        show("Sign in or create account")
        rule.onNodeWithText("Sign in or create account").performClick()
        // The account screen is recognised by its auth_submit button.
        rule.onNodeWithTag("auth_submit").assertExists()
    }
}
