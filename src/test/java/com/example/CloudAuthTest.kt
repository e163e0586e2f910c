/*
 * Drives the account flows through MainActivity's screens and checks the results both in
 * app.session and on the server reached by SupabaseApi. Each test starts from an emptied database
 * with the intro skipped. Every message the activity's AccountViewModel emits is gathered into
 * messages, so a test can wait for one. Helpers reach the account screen or a settings row through
 * the Settings list, and waitUntil keeps the Robolectric main looper running so main-thread
 * coroutine work completes while it polls. Several tests rewrite the dp_session preferences and
 * build fresh SessionManager instances that act as a restarted app.
 */
package com.example

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.auth.AuthResult
import com.example.data.auth.SessionManager
import com.example.data.model.TaskItem
import com.example.data.remote.ApiException
import com.example.data.remote.SupabaseApi
import com.example.ui.viewmodel.AccountViewModel
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Account jobs against the running Supabase stand-in (stubs/supabase/start.sh). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1000dp")
class CloudAuthTest {
    /**
     * Order 0 makes this the outer rule: it starts before the compose rule launches the activity
     * and ends after it.
     */
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<DayPlannerApplication>()
    /**
     * A fresh address for each test instance, so repeated runs against the same server never
     * collide on an account that already exists.
     */
    private val email = "ann.${UUID.randomUUID()}@example.com"
    /**
     * Filled by the collector started in start(). Tests poll it with waitUntil and may count
     * repeats, as savesAndRemovesTheMobileNumber does.
     */
    private val messages = mutableListOf<String>()

    @Before fun start() {
        // Clears the tables on a separate thread, as Room requires for database work. join() holds
        // the test until the tables are empty.
        thread { app.database.clearAllTables() }.join()
        // Skips the intro animation so the navigation bar is ready to click.
        rule.mainClock.advanceTimeBy(10_000)
        // Fetched from the activity's ViewModelProvider, so this is the same instance the screens
        // post their messages to; a newly built AccountViewModel would never see them.
        val account = ViewModelProvider(rule.activity)[AccountViewModel::class.java]
        // Main.immediate starts collecting at once on the test's main thread, so no message
        // emitted after this line is missed.
        CoroutineScope(Dispatchers.Main.immediate).launch { account.messages.collect { messages += it } }
    }

    /**
     * Each poll idles the Robolectric main looper first, so coroutine continuations posted to the
     * main thread run. The wait fails after 10,000 ms.
     */
    private fun waitUntil(check: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        check()
    }

    /**
     * Matches a substring across all nodes, so a message is found even when it is part of a longer
     * line of text.
     */
    private fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun openAccountScreen() {
        // While signed out, the Settings list offers this row, and it opens the account form.
        openAccountRow("Sign in or create account")
        rule.waitForIdle()
    }

    private fun fill(vararg fields: Pair<String, String>) =
        fields.forEach { (tag, text) -> rule.onNodeWithTag(tag).performTextInput(text) }

    /**
     * Signs up straight through the session manager, skipping the form, for tests that only need
     * an account to exist. It uses this instance's unique email.
     */
    private fun signUp(name: String = "Ann Lee", password: String = "secret123"): AuthResult =
        runBlocking { app.session.signUp(name, email, "+447700900123", password) }

    @Test fun createsAnAccountAndIsSignedIn() {
        openAccountScreen()
        fill("auth_name" to "Ann Lee", "auth_email" to email, "auth_phone" to "+44 7700 900123", "auth_password" to "secret123")
        rule.onNodeWithTag("auth_submit").performClick()
        // The welcome text uses the first word of the display name.
        waitUntil { "Welcome, Ann! Your planner is synced." in messages }
        assertEquals(email, app.session.session.value?.email)
        assertEquals("Ann Lee", app.session.session.value?.displayName)
        // A successful sign-up closes the account screen.
        rule.onNodeWithTag("auth_screen").assertDoesNotExist()
    }

    /**
     * Each submit is made with one more field corrected, and the next error is awaited.
     */
    @Test fun theFormsOwnErrors() {
        openAccountScreen()
        // The form is empty, so the name error comes first.
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("Please tell us your name.")
        fill("auth_name" to "Ann", "auth_email" to "not-an-email")
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("Please enter a valid email address.")
        fill("auth_email" to "@example.com", "auth_phone" to "12")
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("Please enter a valid mobile number")
        // After the append the phone reads 123 4567 8901. The password short has five characters,
        // below the eight required.
        fill("auth_phone" to "3 4567 8901", "auth_password" to "short")
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("Use at least 8 characters for your password.")
        // No submission got past validation, so nobody is signed in.
        assertNull(app.session.session.value)
    }

    @Test fun signsInOnAFreshInstall_andShowsTheServersMessageForAWrongPassword() {
        // The account exists on the server. clear() then drops only the local session, as on a
        // fresh install.
        signUp()
        app.session.clear()
        openAccountScreen()
        rule.onNodeWithText("Sign in").performClick()
        fill("auth_email" to email, "auth_password" to "wrong-password")
        rule.onNodeWithTag("auth_submit").performClick()
        // This text comes from the server's reply, not from the form's own checks.
        waitFor("Invalid login credentials")
        assertNull(app.session.session.value)

        rule.onNodeWithTag("auth_password").performTextInput("")
        // Clears the wrong password so the next fill does not append to it.
        rule.onNodeWithTag("auth_password").performTextClearance()
        fill("auth_password" to "secret123")
        rule.onNodeWithTag("auth_submit").performClick()
        waitUntil { app.session.session.value != null }
        assertEquals(email, app.session.session.value!!.email)
    }

    @Test fun sendsAPasswordReset() {
        openAccountScreen()
        rule.onNodeWithText("Sign in").performClick()
        rule.onNodeWithText("Forgot password?").performClick()
        // This address was never signed up in this test, yet the same confirmation is awaited.
        fill("auth_email" to email)
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("a reset link is on its way")
    }

    @Test fun signsOut_andARestartedAppKeepsItsSession() {
        signUp()
        val userId = app.session.session.value!!.userId
        // A second SessionManager over the same storage acts as a restarted app and reads the
        // saved session back.
        assertEquals(userId, SessionManager(app, SupabaseApi()).session.value?.userId)

        openAccountRow("Sign out")
        waitUntil { app.session.session.value == null }
        // After sign-out the saved session is gone too, not only the in-memory one.
        assertNull(SessionManager(app, SupabaseApi()).session.value)
    }

    @Test fun anExpiredAccessTokenIsRefreshedWithoutSigningOut() = runBlocking {
        signUp()
        val old = app.session.session.value!!
        // Marks the saved token as expired one millisecond ago. apply() updates the in-memory
        // preferences at once, so the next SessionManager reads the new value.
        prefs().edit().putLong("expires_at", System.currentTimeMillis() - 1).apply()
        val restarted = SessionManager(app, SupabaseApi())
        // The restarted manager sees the past expiry and refreshes with the saved refresh token,
        // keeping the same user.
        val token = restarted.accessToken()
        assertNotNull(token)
        assertNotEquals(old.accessToken, token)
        assertEquals(old.userId, restarted.session.value?.userId)
        // The server must accept the refreshed token for an authenticated call.
        SupabaseApi().rpc("dp_bootstrap", org.json.JSONObject(), token!!)
        // Makes runBlocking return Unit, since a JUnit test method has to return void.
        Unit
    }

    /**
     * Mode 0 is MODE_PRIVATE. The name has to match the file the session manager writes.
     */
    private fun prefs() = app.getSharedPreferences("dp_session", 0)

    @Test fun sessionRules_refreshWindow_rejectedRefresh_andNetworkFailure() = runBlocking {
        signUp()
        val fresh = app.session.session.value!!
        // With five minutes left, the stored token is returned unchanged.
        prefs().edit().putLong("expires_at", System.currentTimeMillis() + 5 * 60_000).apply()
        assertEquals(fresh.accessToken, SessionManager(app, SupabaseApi()).accessToken())
        // With 45 seconds left the token is refreshed. So the refresh window starts somewhere
        // between 45 seconds and five minutes before expiry.
        prefs().edit().putLong("expires_at", System.currentTimeMillis() + 45_000).apply()
        val refreshed = SessionManager(app, SupabaseApi())
        val newToken = refreshed.accessToken()
        assertNotEquals(fresh.accessToken, newToken)

        // Unreachable server: an unexpired token is still handed out, an expired one is an error.
        System.setProperty("supabase.url", "http://127.0.0.1:9")
        // SupabaseApi objects built while supabase.url points at this local port cannot connect.
        // The finally block removes the property again for later tests.
        try {
            prefs().edit().putLong("expires_at", System.currentTimeMillis() + 5 * 60_000).apply()
            // forceRefresh cannot reach the server, but the token still has five minutes left. So
            // the previously refreshed token comes back instead of an error.
            assertEquals(newToken, SessionManager(app, SupabaseApi()).accessToken(forceRefresh = true))
            // An expiry of 0 is long past, so a token could only come from a refresh, and the
            // refresh cannot connect.
            prefs().edit().putLong("expires_at", 0L).apply()
            try {
                SessionManager(app, SupabaseApi()).accessToken()
                fail("expected a network error")
            } catch (e: ApiException) {
                // isNetwork separates a connection failure from a refusal by the server.
                assertTrue(e.isNetwork)
            }
        } finally {
            System.clearProperty("supabase.url")
        }

        // A refresh token the server does not know, paired with an expired token, forces a refresh
        // that the server rejects.
        prefs().edit().putString("refresh_token", "revoked").putLong("expires_at", 0L).apply()
        val rejected = SessionManager(app, SupabaseApi())
        // A rejected refresh yields null rather than an exception, and the session is dropped.
        assertNull(rejected.accessToken())
        assertNull(rejected.session.value)
    }

    private fun openAccountRow(text: String) {
        rule.onNodeWithTag("nav_settings").performClick()
        // performScrollToNode scrolls the lazy list until the row is composed. An off-screen row
        // may not exist as a node yet, so a direct click could miss it.
        rule.onNodeWithTag("settings_list").performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    /**
     * Only clickable nodes inside a dialog match, because the same words, such as Sign out, also
     * label a settings row behind the dialog.
     */
    private fun dialogButton(text: String) = rule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

    /** The account's own row on the server, as its groups show it. */
    private fun meOnServer() = runBlocking {
        // The !! throws if the user is signed out; every caller signs up first.
        val token = app.session.accessToken()!!
        val api = SupabaseApi()
        // dp_bootstrap runs first so the account's group exists before the groups are listed.
        api.rpc("dp_bootstrap", JSONObject(), token)
        // Relies on the account's own group being listed first, with the account as its first
        // member, as it is right after sign-up.
        val members = JSONArray(api.rpc("dp_my_circles", JSONObject(), token)).getJSONObject(0).getJSONArray("members")
        members.getJSONObject(0)
    }

    @Test fun signedOutFamilyTabLeadsToTheAccountScreen_andKeepsAnInviteCodeForAfter() {
        // While signed out, the family tab still offers joining with a code.
        rule.onNodeWithTag("nav_family").performClick()
        rule.onNodeWithText("I have an invite code").performClick()
        rule.onNodeWithTag("join_code").performTextInput("ABCD-EFGH")
        dialogButton("Sign in").performClick()
        rule.onNodeWithTag("auth_submit").assertExists()
        // The dash typed into the code field is dropped: ABCD-EFGH is kept as ABCDEFGH for use
        // after sign-in.
        assertEquals("ABCDEFGH", ViewModelProvider(rule.activity)[AccountViewModel::class.java].join.value!!.code)
    }

    @Test fun changesTheDisplayName() {
        signUp()
        openAccountRow("Display name")
        // performTextReplacement replaces the prefilled name instead of appending to it.
        rule.onNodeWithTag("display_name_field").performTextReplacement("Ann Shaw")
        dialogButton("Save").performClick()
        waitUntil { "Name updated" in messages }
        waitFor("Ann Shaw")
        // The new name must reach both the server profile and the saved session.
        assertEquals("Ann Shaw", meOnServer().getString("display_name"))
        assertEquals("Ann Shaw", SessionManager(app, SupabaseApi()).session.value!!.displayName)
    }

    @Test fun savesAndRemovesTheMobileNumber() {
        signUp()
        openAccountRow("Mobile number")
        // The number is already in plain international form and is stored as typed.
        rule.onNodeWithTag("edit_phone_field").performTextReplacement("+447700900456")
        rule.onNodeWithTag("edit_phone_save").performClick()
        waitUntil { "Mobile number saved" in messages }
        waitFor("+447700900456")
        assertEquals("+447700900456", meOnServer().getString("phone"))

        // An Italian landline keeps the 0 that belongs to its number.
        rule.onNodeWithText("+447700900456").performClick()
        // Spaces are removed and the 0 after +39 is kept, so +39 06 1234 5678 is saved as
        // +390612345678.
        rule.onNodeWithTag("edit_phone_field").performTextReplacement("+39 06 1234 5678")
        rule.onNodeWithTag("edit_phone_save").performClick()
        // messages keeps earlier entries, so the second save shows up as a count of two.
        waitUntil { messages.count { it == "Mobile number saved" } == 2 }
        waitFor("+390612345678")
        assertEquals("+390612345678", meOnServer().getString("phone"))

        rule.onNodeWithText("+390612345678").performClick()
        rule.onNodeWithTag("edit_phone_field").performTextReplacement("")
        // With the field empty the save button reads Remove, and the stored phone becomes an empty
        // string.
        rule.onNodeWithTag("edit_phone_save").assertTextEquals("Remove").performClick()
        waitFor("Add your mobile number")
        assertEquals("", meOnServer().getString("phone"))
    }

    @Test fun syncsNowAndShowsTheStatus() {
        signUp()
        openAccountRow("Sync now")
        // Sync now reports through the same message stream.
        waitUntil { "Everything is up to date" in messages }
        waitFor("Last synced")
    }

    @Test fun signOutAsksFirstOnlyWhenSharedChangesAreUnsynced() {
        signUp()
        // Points new clients at an unreachable address, so nothing can sync during this test.
        System.setProperty("supabase.url", "http://127.0.0.1:9")
        try {
            runBlocking { app.tasks.saveTask(TaskItem(title = "Mine alone", date = "2031-02-03", time = "07:00", isPrivate = true)) }
            // A private task alone leaves nothing unsynced.
            assertFalse(runBlocking { app.cloud.hasUnsyncedChanges() })
            // A shared task saved offline stays unsynced, which makes sign-out ask first.
            runBlocking { app.tasks.saveTask(TaskItem(title = "Swim", date = "2031-02-03", time = "07:00")) }
            openAccountRow("Sign out")
            waitFor("Sign out?")
            // Cancel leaves the account signed in.
            dialogButton("Cancel").performClick()
            assertNotNull(app.session.session.value)
            rule.onNodeWithText("Sign out").performClick()
            waitFor("Sign out?")
            // Confirming signs out even though the shared change was never uploaded.
            dialogButton("Sign out").performClick()
            waitUntil { app.session.session.value == null }
        } finally {
            System.clearProperty("supabase.url")
        }
    }

    @Test fun deletesTheAccountOnceDeleteIsTyped() {
        signUp()
        openAccountRow("Delete account")
        // The delete button stays disabled until the confirmation word is typed.
        dialogButton("Delete forever").assertIsNotEnabled()
        rule.onNodeWithTag("delete_confirm_field").performTextInput("DELETE")
        dialogButton("Delete forever").assertIsEnabled().performClick()
        waitUntil { "Your account was deleted." in messages }
        assertNull(app.session.session.value)
        // The deleted account can no longer sign in with its old password.
        assertTrue(runBlocking { app.session.signIn(email, "secret123") } is AuthResult.Failure)
    }
}
