/*
 * Exercises the app's sync engine, app.cloud, against a live server. Ann is signed in through the
 * app, while Bob acts as a second device that calls the same server's RPCs directly with his own
 * token. Before each test the local database is emptied, a task is saved while signed out, Ann
 * signs up and a first sync runs. So every test begins with Ann's group on the server and that
 * task claimed. Bob's helpers sign up, join through an invite Ann's app creates, and pull or push
 * raw task JSON; Ann's side is checked through her local database, sync status and posted
 * notifications.
 */
package com.example

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import androidx.work.WorkManager
import com.example.data.model.TaskItem
import com.example.data.remote.SupabaseApi
import com.example.notification.AppVisibility
import com.example.push.Push
import com.example.push.PushService
import com.example.sync.SyncWorker
import com.example.ui.viewmodel.AccountViewModel
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Sync with two accounts in one group on the running Supabase stand-in: Ann is this phone's app,
 * Bob is another phone, speaking to the same server through the app's own SupabaseApi.
 */
@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    /**
     * Only the host rule is used: there is no activity, and the app is driven through the
     * application object.
     */
    @get:Rule val host = AndroidHost()

    private val app = ApplicationProvider.getApplicationContext<DayPlannerApplication>()
    /**
     * Used for Bob's calls; Ann's app reaches the server through its own clients.
     */
    private val api = SupabaseApi()
    /**
     * Eight characters of a random UUID make both accounts' emails unique to this test.
     */
    private val tag = UUID.randomUUID().toString().take(8)
    private lateinit var ann: String
    private lateinit var bob: String
    private lateinit var bobToken: String

    /**
     * Reads the local database directly, without syncing, so assertions see exactly what the last
     * sync left.
     */
    private fun all(): List<TaskItem> = runBlocking { app.database.taskDao().getAllActive() }
    /**
     * sync() returns false on failure, and this helper fails the test at once.
     */
    private fun sync() = assertTrue(runBlocking { app.cloud.sync() })
    /**
     * single throws if no task or more than one task has the title, which also proves there is no
     * duplicate.
     */
    private fun task(title: String) = all().single { it.title == title }

    /** Bob's own phone: signs up, and joins Ann's group with an invite code Ann made. */
    private fun bobJoins() = runBlocking {
        // The phone number takes the digits of tag, padded with 1s and cut to four. For example,
        // tag a3f9c0d2 gives the digits 3902 and +447700903902, and for abcdef7b the lone 7
        // becomes 7111.
        val res = api.auth("signup", JSONObject().put("email", "bob.$tag@example.com").put("password", "secret123")
            .put("data", JSONObject().put("display_name", "Bob Ray").put("phone", "+44770090${tag.filter { it.isDigit() }.padEnd(4, '1').take(4)}")))
        // The user id and access token from the sign-up reply are all Bob's phone needs for later
        // RPCs.
        bob = res.getJSONObject("user").getString("id")
        bobToken = res.getString("access_token")
        // Bootstrap creates Bob's own server-side records before he joins another group.
        api.rpc("dp_bootstrap", JSONObject(), bobToken)
        // Ann's app creates the invite for her first group, as she would from the family screen.
        val invite = app.cloud.createInvite(app.cloud.circles.value.first().id)
        api.rpc("dp_accept_invite", JSONObject().put("p_code", invite.code), bobToken)
    }

    private fun bobPulls(): List<JSONObject> = runBlocking {
        // A p_since of 0 asks for every row. Each row's data field holds the task as the app
        // serialises it.
        val rows = JSONArray(api.rpc("dp_pull_tasks", JSONObject().put("p_since", 0), bobToken))
        (0 until rows.length()).map { rows.getJSONObject(it).getJSONObject("data") }
    }

    private fun bobPushes(vararg tasks: JSONObject): Int = runBlocking {
        // Returns how many rows the server answers with. Tests read this as the number of tasks
        // accepted: 2 for fresh edits, 0 for a stale one.
        JSONArray(api.rpc("dp_push_tasks", JSONObject().put("p_tasks", JSONArray(tasks.toList())), bobToken)).length()
    }

    /**
     * Each call uses a new uid, so the task is new to the server unless the JSON is reused. The
     * owner defaults to Bob.
     */
    private fun bobsTask(title: String, owner: String = bob, updatedAt: Long = System.currentTimeMillis()) = JSONObject()
        .put("uid", UUID.randomUUID().toString()).put("title", title).put("date", "2031-03-01").put("time", "08:00")
        .put("ownerId", owner).put("ownerName", "Bob Ray").put("updatedAtMillis", updatedAt).put("isAlertEnabled", false)

    /** Runs the main looper, where the view models' coroutines resume, until [check] holds. */
    private fun idleUntil(check: () -> Boolean) {
        // Up to 200 polls with 25 ms sleeps, roughly five seconds, before failing.
        repeat(200) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /**
     * android.title is the key of Notification.EXTRA_TITLE. The shadow NotificationManager lists
     * the notifications that have been posted.
     */
    private fun notificationTitles() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getCharSequence("android.title").toString() }

    @Before fun annSignsIn() {
        thread { app.database.clearAllTables() }.join()
        // Granted so the notification checks do not depend on a runtime permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runBlocking {
            // Saved while signed out, so the task has no owner yet and the first sync has to claim
            // it for Ann.
            app.tasks.saveTask(TaskItem(title = "Guest task", date = "2031-03-01", time = "07:00"))
            app.session.signUp("Ann Lee", "ann.$tag@example.com", "+447700900999", "secret123")
        }
        // Set by the sign-up above.
        ann = app.session.currentUserId!!
        sync()
    }

    @Test fun guestTasksAreClaimedAndReachTheOtherAccount_andChangesTravelBack() {
        // The guest task now carries Ann's id and is no longer dirty, so the setup sync uploaded
        // it.
        assertEquals(ann, task("Guest task").ownerId)
        assertFalse(task("Guest task").isDirty)
        bobJoins()
        // Once Bob is a member, he sees Ann's shared task on the server.
        assertTrue(bobPulls().any { it.getString("title") == "Guest task" })
        sync()
        // Ann's sync learns of the new member and posts a notice.
        assertTrue(notificationTitles().contains("Bob Ray joined your family"))

        // Bob edits Ann's task and adds one for her; Ann's next sync takes both, with a notification.
        val edited = bobPulls().single { it.getString("title") == "Guest task" }
            .put("title", "Guest task, edited").put("updatedAtMillis", System.currentTimeMillis() + 1_000)
        // The edit is stamped a second ahead so it wins over Ann's copy, and the server accepts
        // both rows.
        assertEquals(2, bobPushes(edited, bobsTask("Dentist for Ann", owner = ann)))
        sync()
        // The incoming edit records who made it, by display name.
        assertEquals("Bob Ray", task("Guest task, edited").lastEditedBy)
        assertEquals(ann, task("Dentist for Ann").ownerId)
        // The two incoming changes are summed in one notification.
        assertTrue(notificationTitles().contains("2 updates to your schedule"))

        // A stale copy from Bob never overwrites Ann's newer change.
        runBlocking { app.tasks.saveTask(task("Dentist for Ann").copy(title = "Dentist at 9")) }
        sync()
        val stale = bobPulls().single { it.getString("title") == "Dentist at 9" }
            .put("title", "Old title").put("updatedAtMillis", 1L)
        // An updatedAtMillis of 1 is older than the server's copy, so the server accepts nothing.
        assertEquals(0, bobPushes(stale))
        sync()
        // After another sync the server still has Ann's title.
        assertEquals("Dentist at 9", bobPulls().single { it.getString("uid") == stale.getString("uid") }.getString("title"))
    }

    @Test fun deletionsTravelAsTombstones_privateTasksStay_andNamesFollow() {
        bobJoins()
        runBlocking {
            // Private, so it must never reach the server.
            app.tasks.saveTask(TaskItem(title = "Only mine", date = "2031-03-01", time = "09:00", isPrivate = true))
            // Deleting a synced task leaves a tombstone to upload, which counts as an unsynced
            // change.
            app.tasks.deleteTask(task("Guest task"))
        }
        assertTrue(runBlocking { app.cloud.hasUnsyncedChanges() })
        sync()
        assertFalse(runBlocking { app.cloud.hasUnsyncedChanges() })
        // The tombstone is purged once the server has it; Bob sees the deletion.
        assertTrue(runBlocking { app.database.taskDao().getAllUids() }.size == 1)
        assertTrue(bobPulls().single { it.getString("title") == "Guest task" }.getBoolean("isDeleted"))
        // The private task never left the phone.
        assertFalse(bobPulls().any { it.getString("title") == "Only mine" })

        val swim = bobsTask("Bob's swim")
        bobPushes(swim, bobsTask("Bob's run"))
        sync()
        // ownerName comes from Bob's profile as it was at the time of the sync.
        assertEquals("Bob Ray", task("Bob's run").ownerName)
        // Renames Bob by updating his profile row directly, as his own app would.
        runBlocking { api.update("dp_profiles", "id=eq.$bob", JSONObject().put("display_name", "Robert Ray"), bobToken) }
        // A copy of the swim task, not the same object, is marked deleted and stamped 5 ms later,
        // so it is newer than the first push.
        bobPushes(JSONObject(swim.toString()).put("isDeleted", true).put("updatedAtMillis", System.currentTimeMillis() + 5))
        sync()
        // The next sync brings the new name onto Bob's remaining task and removes his deleted one.
        assertEquals("Robert Ray", task("Bob's run").ownerName)
        assertTrue(all().none { it.title == "Bob's swim" })
    }

    @Test fun statusShowsSyncOfflineAndError_andSignOutKeepsPrivateTasks() {
        // Set by the sync in annSignsIn.
        assertTrue(app.cloud.status.value.lastSyncedAt > 0)
        System.setProperty("supabase.url", "http://127.0.0.1:9")
        try {
            // With the server unreachable, sync reports failure and the status flags the app as
            // offline. The finally block removes the address again.
            assertFalse(runBlocking { app.cloud.sync() })
            assertTrue(app.cloud.status.value.isOffline)
        } finally {
            System.clearProperty("supabase.url")
        }
        sync()
        // A successful sync clears the offline flag.
        assertFalse(app.cloud.status.value.isOffline)

        runBlocking {
            app.tasks.saveTask(TaskItem(title = "Diary", date = "2031-03-02", time = "22:00", isPrivate = true))
            // Sign-out removes shared tasks but keeps private ones, so of Diary and Guest task
            // only Diary is left.
            app.cloud.signOutAndClear()
        }
        assertNull(app.session.session.value)
        assertEquals(listOf("Diary"), all().map { it.title })
    }

    @Test fun signInSchedulesPeriodicSync_andTheWorkerSyncs() {
        // Drops only the local session, so the view model's sign-in has to go through the server.
        app.session.clear()
        val before = app.cloud.status.value.lastSyncedAt
        // A new AccountViewModel built on the app, not tied to an activity. Its coroutines resume
        // on the main looper, which idleUntil keeps running.
        AccountViewModel(app).signIn("ann.$tag@example.com", "secret123")
        idleUntil { app.cloud.status.value.lastSyncedAt > before }
        val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork("dp_sync_periodic").get()
        // Sign-in leaves exactly one periodic sync job waiting.
        assertEquals(WorkInfo.State.ENQUEUED, periodic.single().state)

        runBlocking { app.tasks.saveTask(TaskItem(title = "Via worker", date = "2031-03-03", time = "10:00")) }
        // Saving a task enqueues a one-off sync under dp_sync_now.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("dp_sync_now").get().isNotEmpty())
        // WorkManager runs it once the network is up; here it runs it as WorkManager would.
        val wm = WorkManager.getInstance(app) as WorkManagerImpl
        // Assembles the parameters from WorkManagerImpl's database, executors and worker factory,
        // with a random id, no input, no tags, a run attempt of 0 and a generation of 0. This lets
        // SyncWorker be built outside WorkManager.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            Executors.newSingleThreadExecutor(), Dispatchers.Default, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor),
        )
        // Calls doWork directly. Success means the worker synced, and the new task is no longer
        // dirty.
        assertEquals(ListenableWorker.Result.success(), runBlocking { SyncWorker(app, params).doWork() })
        assertFalse(task("Via worker").isDirty)
    }

    @Test fun invitationsAndPushMessages() {
        bobJoins()
        // Bob, in a group of his own, invites Ann by her number.
        runBlocking {
            // By now Bob is in two groups, his own and Ann's, so owner_id picks his own.
            val bobsCircle = JSONArray(api.rpc("dp_my_circles", JSONObject(), bobToken))
                .let { rows -> (0 until rows.length()).map { rows.getJSONObject(it) } }
                .first { it.getString("owner_id") == bob }.getString("id")
            // Invites Ann by the number she signed up with, together with her user id.
            api.rpc("dp_invite_contact", JSONObject().put("p_circle_id", bobsCircle).put("p_phone", "+447700900999")
                .put("p_user_id", ann), bobToken)
        }
        sync()
        // Ann's sync lists the invitation under the group's name.
        assertEquals(listOf("Bob's family"), app.cloud.invitations.value.map { it.circleName })
        assertTrue(notificationTitles().contains("Bob invited you to join Bob's family"))

        // A push message syncs; it is shown only while the app is in the background.
        val service = Robolectric.setupService(PushService::class.java)
        AppVisibility.setForeground(true)
        // While the app is in the foreground, the push is not shown as a notification.
        service.onMessageReceived(RemoteMessage.Builder("x").addData("title", "Ann's plan changed").build())
        assertFalse(notificationTitles().contains("Ann's plan changed"))
        AppVisibility.setForeground(false)
        // In the background the same message is shown.
        service.onMessageReceived(RemoteMessage.Builder("x").addData("title", "Ann's plan changed").build())
        assertTrue(notificationTitles().contains("Ann's plan changed"))
        // The push also enqueues an immediate sync.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("dp_sync_now").get().isNotEmpty())

        // A new token clears the registration, so the next sync registers again.
        Push.markRegistered(app, "old-token", ann)
        service.onNewToken("new-token")
        // A new token drops the registration, so the next sync registers again.
        assertFalse(Push.isRegisteredFor(app, ann))
    }
}
