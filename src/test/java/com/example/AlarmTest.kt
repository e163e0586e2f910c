/*
 * Runs under Robolectric and checks that saving, editing, completing and deleting tasks arm or
 * cancel their exact alarms, and that firing, snoozing, dismissing and booting behave as the app
 * expects. Each test starts from an empty database with notification and exact-alarm permission
 * granted. Tasks are saved through save(), which re-reads the stored row, and armed() inspects the
 * shadow AlarmManager. Receivers do background work, so tests poll with settle() or waitUntil
 * instead of asserting right after a broadcast. AlertStateHolder is shared state and is cleared
 * after every test.
 */
package com.example

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.TaskItem
import com.example.notification.AlertStateHolder
import com.example.notification.NotificationHelper
import com.example.receiver.BootReceiver
import com.example.receiver.NotificationActionReceiver
import com.example.receiver.TaskAlarmReceiver
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    /**
     * Order 0 makes AndroidHost the outer rule, so WorkManager and the ViewModel factory are reset
     * for this Application before the compose rule starts.
     */
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<DayPlannerApplication>()
    /**
     * These are getters, so each use asks for the system service and its shadow again instead of
     * keeping one captured at construction.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before fun setUp() {
        // The database outlives one test in the same sandbox, so each test starts it empty.
        thread { app.database.clearAllTables() }.join()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @After fun clear() = AlertStateHolder.dismissAlert()

    /**
     * alertTimeMillis is now plus inMinutes minutes. The default of 30 puts it 1,800,000 ms ahead,
     * and -60 puts it an hour in the past. The row is read back so the returned copy carries its
     * assigned id.
     */
    private fun save(title: String, inMinutes: Long = 30, ownerId: String = ""): TaskItem = runBlocking {
        val id = app.tasks.saveTask(
            TaskItem(
                title = title, date = "2030-01-01", time = "09:00", ownerId = ownerId,
                alertTimeMillis = System.currentTimeMillis() + inMinutes * 60_000,
            ),
        )
        app.tasks.getTaskById(id)!!
    }

    /**
     * Keys are the extra_task_id of each alarm's pending intent, or -1 when the intent lacks one.
     * associate keeps the last entry if two alarms share an id.
     */
    private fun armed(): Map<Long, Long> = alarms.scheduledAlarms.associate {
        shadowOf(it.operation).savedIntent.getLongExtra("extra_task_id", -1) to it.triggerAtMs
    }

    /** Waits for the receivers' background work. */
    private fun settle(done: () -> Boolean) {
        // settle makes at most 100 rounds of 20 ms, about two seconds, then returns without
        // failing. The assertion that follows reports any timeout.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun broadcast(intent: Intent) {
        // setPackage makes the broadcast explicit to this app. Idling the main looper then runs
        // the receiver's onReceive.
        app.sendBroadcast(intent.setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun savingArmsAndEditingCompletingDeletingRearmOrCancel() = runBlocking {
        val a = save("Call mum")
        val b = save("Water plants", inMinutes = 60)
        assertEquals(setOf(a.id, b.id), armed().keys)
        assertEquals(a.alertTimeMillis, armed()[a.id])

        // 3,600,000 ms is one hour. Re-saving the same id must move its single alarm, not add a
        // second one.
        val later = a.alertTimeMillis!! + 3_600_000
        app.tasks.saveTask(a.copy(alertTimeMillis = later))
        assertEquals(later, armed()[a.id])

        app.tasks.setCompleted(a, true)
        app.tasks.deleteTask(b)
        assertTrue(armed().isEmpty())
    }

    @Test fun firedAlarmNotifiesAndPostsThePopup_thenDoneCompletes() {
        val a = save("Take pills")
        // single() also fails unless exactly one alarm exists for the one saved task.
        val alarm = alarms.scheduledAlarms.single()
        alarms.fireAlarm(alarm)
        // The notification is looked up by the task id cast to Int.
        settle { notifications.getNotification(a.id.toInt()) != null }
        val shown = notifications.getNotification(a.id.toInt())
        assertEquals(listOf("Snooze 10 min", "Done", "Dismiss"), shown.actions.map { it.title.toString() })
        assertEquals(a.id, AlertStateHolder.activeAlertTask.value?.id)

        // actions[1] is Done, following the order checked just above.
        shown.actions[1].actionIntent.send()
        settle { runBlocking { app.tasks.getTaskById(a.id)!!.isCompleted } }
        assertNull(notifications.getNotification(a.id.toInt()))
        assertNull(AlertStateHolder.activeAlertTask.value)
    }

    @Test fun notificationSnoozeRearmsAndDismissKeepsTheTask() {
        val a = save("Stretch")
        val b = save("Tea", inMinutes = 5)
        broadcast(Intent(NotificationHelper.ACTION_SNOOZE).setClass(app, NotificationActionReceiver::class.java)
            .putExtra(NotificationHelper.EXTRA_TASK_ID, a.id).putExtra(NotificationHelper.EXTRA_SNOOZE_MINUTES, 10))
        // a was due in 30 minutes, so a 10-minute snooze from now gives an earlier trigger. The
        // wait ends once a's alarm is below the original time. Long.MAX_VALUE keeps it waiting
        // while no alarm for a exists.
        settle { (armed()[a.id] ?: Long.MAX_VALUE) < a.alertTimeMillis!! }
        val expected = System.currentTimeMillis() + 10 * 60_000
        // This allows 5 s of slack between the receiver's clock reading and the test's.
        assertTrue(Math.abs(armed()[a.id]!! - expected) < 5_000)

        broadcast(Intent(NotificationHelper.ACTION_DISMISS).setClass(app, NotificationActionReceiver::class.java)
            .putExtra(NotificationHelper.EXTRA_TASK_ID, b.id))
        val kept = runBlocking { app.tasks.getTaskById(b.id)!! }
        assertTrue(!kept.isCompleted && !kept.isDeleted)
    }

    @Test fun bootRearmsOnlyFutureAlerts() {
        val a = save("Gym")
        val b = save("Bins", inMinutes = 90)
        val past = save("Yesterday's", inMinutes = -60)
        // This clears every alarm armed by the saves, so only what BootReceiver schedules is
        // counted.
        ShadowAlarmManager.reset()
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver::class.java))
        settle { armed().size == 2 }
        assertEquals(setOf(a.id, b.id), armed().keys)
        assertTrue(past.id !in armed())
    }

    @Test fun othersCompletedAndDeletedTasksStaySilent() = runBlocking {
        // Saving a task whose ownerId is another user must not arm it. The loop below also checks
        // that firing the receiver for it directly stays silent.
        val theirs = save("Their task", ownerId = "someone-else")
        assertTrue(theirs.id !in armed())
        val done = save("Done already")
        val gone = save("Deleted")
        app.tasks.setCompleted(done, true)
        app.tasks.deleteTask(gone)
        for (id in listOf(theirs.id, done.id, gone.id)) {
            broadcast(Intent(app, TaskAlarmReceiver::class.java).putExtra("extra_task_id", id))
        }
        // Silent work sets no state that settle could wait for, so a fixed 300 ms wait precedes
        // the check that nothing was posted.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(AlertStateHolder.activeAlertTask.value)
    }

    @Test fun notificationIntentOpensThePopupAtOnce_andItsButtonsWork() {
        val a = save("Meds")
        val b = save("Walk", inMinutes = 45)
        // A 3 s alarm clip at an audible volume: it keeps ringing past its end until a button stops it.
        val players = mutableListOf<MediaPlayer>()
        // Every MediaPlayer created is collected, so the test can ask whether any of them is
        // playing.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // This registers the alarm sound URI with ShadowMediaPlayer as 3,000 ms long with no
        // preparation delay, so the shadow can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, NotificationHelper.getAlarmSoundUri()), ShadowMediaPlayer.MediaInfo(3_000, 0))
        app.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
        ActivityScenario.launch<MainActivity>(NotificationHelper.alertIntent(app, a.id)).use {
            compose.waitUntil(10_000) { AlertStateHolder.activeAlertTask.value != null }
            compose.onNodeWithText("Meds").assertExists()
            // This advances the looper clock 10 s, past the clip's end, before checking that a
            // player is still active.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertTrue(players.any { it.isPlaying })
            compose.onNodeWithText("Snooze 10 min").performClick()
            // Snoozing from the popup must re-arm a earlier than its original alert, close the
            // popup and stop every player.
            compose.waitUntil(10_000) { (armed()[a.id] ?: Long.MAX_VALUE) < a.alertTimeMillis!! }
            compose.onNodeWithText("Meds").assertDoesNotExist()
            assertTrue(players.none { it.isPlaying })

            // b is posted straight to AlertStateHolder, so the popup's Done button is tested
            // without an alarm or an intent.
            AlertStateHolder.postAlert(b)
            compose.onNodeWithText("Done").performClick()
            compose.waitUntil(10_000) { runBlocking { app.tasks.getTaskById(b.id)!!.isCompleted } }
        }
    }
}
