/*
 * Drives MainActivity's family tab as Ann, while other accounts, each a Phone, act on the same
 * server through SupabaseApi RPCs with their own tokens. Setup empties the database, signs Ann up
 * with a number derived from this run's tag, syncs, opens the family tab and waits for the sync
 * that opening the tab starts. Checks go three ways: text on screen through waitFor, Ann's state
 * in app.cloud's flows, and what the other accounts read back from the server. refresh syncs on a
 * separate thread, so the main looper keeps running while it waits.
 */
package com.example

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isDialog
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
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.InvitePreview
import com.example.data.remote.ApiException
import com.example.data.remote.SupabaseApi
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Family jobs on the running stand-in: Ann uses this app, Bob and Carol use their own phones.
 * 320dp wide: on wider screens Robolectric measures a dialog at two widths, and a dialog whose text
 * wraps differently at each never gets idle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1200dp")
class FamilyScreenTest {
    /**
     * Order 0 puts the host rule outside the compose rule, so it is set up before the activity
     * starts.
     */
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<DayPlannerApplication>()
    private val api = SupabaseApi()
    private val tag = UUID.randomUUID().toString().take(8)
    /**
     * Builds a UK mobile number from the tag. The hash's sign bit is cleared so the remainder is
     * never negative, the remainder is padded to four digits, and the seed is appended. For
     * example, a remainder of 42 with seed 1 gives +447700900421.
     */
    private val number = { seed: Int -> "+4477009%04d$seed".format((tag.hashCode() and 0x7fffffff) % 10_000) }
    private lateinit var ann: String

    /** Another phone's account, by the same HTTP the app speaks. */
    private inner class Phone(val name: String, val phone: String) {
        val token: String
        val id: String
        init {
            val res = runBlocking {
                api.auth("signup", JSONObject().put("email", "${name.lowercase().substringBefore(' ')}.$tag@example.com")
                    .put("password", "secret123").put("data", JSONObject().put("display_name", name).put("phone", phone)))
            }
            token = res.getString("access_token")
            id = res.getJSONObject("user").getString("id")
            // Bootstrap gives the new account its own group, which circleId looks up.
            call("dp_bootstrap")
        }
        /**
         * Blocks the calling thread until the RPC answers, and returns the raw body.
         */
        fun call(fn: String, params: JSONObject = JSONObject()): String = runBlocking { api.rpc(fn, params, token) }
        /**
         * Parses the body as a JSON array into a list of objects.
         */
        fun rows(fn: String, params: JSONObject = JSONObject()) =
            JSONArray(call(fn, params)).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        /**
         * A getter, so each read asks the server again. owner_id picks this account's own group
         * from any it has joined.
         */
        val circleId get() = rows("dp_my_circles").first { it.getString("owner_id") == id }.getString("id")
        /**
         * Creates an invite, returned as a single row, and gives back its code. The default group
         * is this account's own.
         */
        fun newCode(circle: String = circleId) = rows("dp_create_invite", JSONObject().put("p_circle_id", circle)).single().getString("invite_code")
        fun accept(code: String) = call("dp_accept_invite", JSONObject().put("p_code", code))
    }

    @Before fun annSignsIn() {
        thread { app.database.clearAllTables() }.join()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rule.mainClock.advanceTimeBy(10_000)
        // number(0) is Ann's number; the other phones take seeds 1, 2 and 9.
        runBlocking { app.session.signUp("Ann Lee", "ann.$tag@example.com", number(0), "secret123") }
        ann = app.session.currentUserId!!
        refresh()
        val synced = app.cloud.status.value.lastSyncedAt
        rule.onNodeWithTag("nav_family").performClick()
        // The tab refreshes on opening; a test starts once that is done, so it can't undo the test's steps.
        waitUntil { app.cloud.status.value.lastSyncedAt > synced }
        // Once loaded, the tab shows Ann's group by name.
        waitFor("Ann's family")
    }

    /**
     * Each poll idles the Robolectric main looper first, so main-thread coroutine work runs. The
     * wait fails after 10,000 ms.
     */
    private fun waitUntil(check: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        check()
    }

    private fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Syncs off the main thread, which keeps running the view models' own syncs meanwhile. */
    private fun refresh() {
        // Set by the worker thread and polled here; null means the sync has not returned yet.
        var synced: Boolean? = null
        thread { synced = runBlocking { app.cloud.sync() } }
        waitUntil { synced != null }
        // The status string is the failure message, so a failed sync shows why.
        assertEquals(app.cloud.status.value.toString(), true, synced)
    }

    /**
     * Titles of the posted notifications that announce a new member.
     */
    private fun joinedNotices() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }.filter { it.endsWith("joined your family") }

    /**
     * The family list is lazy, so this scrolls until a node containing the text is composed.
     */
    private fun show(text: String) = rule.onNodeWithTag("family_list").performScrollToNode(hasText(text, substring = true))

    @Test fun createsAnInviteCodeAndSharesIt() {
        // Ann has no members yet, so the empty state's button opens the invite flow.
        rule.onNodeWithText("Invite your first family member").performClick()
        rule.onNodeWithText("Or use an invite code").performScrollTo().performClick()
        // Choosing the code path creates an invite on the server; the test waits for it to appear
        // in app.cloud.invites.
        waitUntil { app.cloud.invites.value.isNotEmpty() }
        val code = app.cloud.invites.value.single().code
        // Only the first four characters are matched rather than the whole code, so a grouped
        // display form still matches.
        waitFor(code.take(4))
        rule.onNodeWithText("Other apps").performClick()
        // Sharing starts a chooser, and the shared text sits in the intent it wraps under
        // EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code.take(4)))
        val bob = Phone("Bob Ray", number(1))
        // Another account previews the code and sees Ann's group name.
        assertEquals("Ann's family", bob.rows("dp_invite_preview", JSONObject().put("p_code", code)).single().getString("circle_name"))
    }

    @Test fun acceptsAndDeclinesInvitations() {
        val bob = Phone("Bob Ray", number(1))
        val carol = Phone("Carol Day", number(2))
        // Bob and Carol each invite Ann's number into their own group.
        for (who in listOf(bob, carol)) {
            who.call("dp_invite_contact", JSONObject().put("p_circle_id", who.circleId).put("p_phone", number(0)).put("p_user_id", ann))
        }
        refresh()
        show("Invitations for you")
        waitFor("Bob invited you to Bob's family")
        // Takes the first Accept button of the two invitations.
        rule.onAllNodes(hasText("Accept") and hasClickAction())[0].performClick()
        waitFor("You joined")
        // The group Ann joined is listed already, without waiting for the next sync.
        assertEquals(2, app.cloud.circles.value.size)
        waitUntil { app.cloud.invitations.value.size == 1 }
        // Declines the invitation that is left.
        rule.onAllNodes(hasText("Decline") and hasClickAction())[0].performClick()
        waitUntil { app.cloud.invitations.value.isEmpty() }
        refresh()
        // Ann joined another's group; nobody joined hers.
        assertEquals(emptyList<String>(), joinedNotices())
        // Of Bob's and Carol's groups, exactly one now lists Ann as a member.
        assertEquals(1, listOf(bob, carol).count { p -> p.rows("dp_my_circles").any { it.getJSONArray("members").toString().contains(ann) } })
    }

    @Test fun joinsWithACode() {
        val bob = Phone("Bob Ray", number(1))
        val carol = Phone("Carol Day", number(2))
        // Carol uses the first code, so it is a spent code for the paste check.
        val used = bob.newCode().also { carol.accept(it) }
        val code = bob.newCode()
        show("Join with code")
        rule.onNodeWithText("Join with code").performClick()
        // A code the server does not know.
        rule.onNodeWithTag("join_code").performTextReplacement("ZZZZZZZZ")
        waitFor("We couldn't find that invite")
        // Paste reads the system clipboard, so the used code is put there first.
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("code", used))
        rule.onNodeWithContentDescription("Paste code").performClick()
        waitFor("This invite has already been used")
        // Seven characters are typed first and then the eighth, and the preview is awaited once
        // the code is complete. Bob and Carol make the two members.
        rule.onNodeWithTag("join_code").performTextReplacement(code.take(7))
        rule.onNodeWithTag("join_code").performTextInput(code.takeLast(1))
        waitFor("Bob's family · 2 members")
        rule.onNodeWithText("Join").performClick()
        waitFor("You joined Bob's family")
        // Done closes the join flow, and the group then appears in the list.
        rule.onNodeWithText("Done").performClick()
        show("Bob's family")
        refresh()
        // Joining someone else's group posts no joined notice on Ann's phone.
        assertEquals(emptyList<String>(), joinedNotices())
        assertTrue(bob.rows("dp_my_circles").single().getJSONArray("members").toString().contains(ann))
    }

    @Test fun invitesByMobileNumber() {
        val bob = Phone("Bob Ray", number(1))
        rule.onNodeWithText("Invite your first family member").performClick()
        // Ann's own number is refused.
        find(number(0))
        waitFor("That's your own number.")
        find(number(1))
        // Bob's number belongs to an account, so the invite can go to him in the app.
        waitFor("On Day Planner")
        rule.onNodeWithTag("phone_invite_send").performClick()
        waitFor("Invite sent to")
        // Bob sees the invitation on his side.
        assertEquals("Ann's family", bob.rows("dp_my_invitations").single().getString("circle_name"))
        rule.onNodeWithText("Try another number").performClick()
        // Seed 9 has no account, so the flow offers a code to text instead.
        find(number(9))
        waitFor("isn't on Day Planner yet")
        rule.onNodeWithTag("phone_invite_code").performClick()
        waitFor("Invite code for")
        rule.onNodeWithTag("phone_invite_sms").performClick()
        val sms = shadowOf(app).nextStartedActivity
        // The SMS intent targets smsto: with the number URI-encoded, so the + is not left raw in
        // the URI.
        assertEquals("smsto:" + Uri.encode(number(9)), sms.dataString)
        // The invite is found by its invited phone, and its display form must appear in the
        // message body.
        val code = app.cloud.invites.value.single { it.invitedPhone == number(9) }.displayCode
        assertTrue(sms.getStringExtra("sms_body")!!.contains(code))
    }

    private fun find(phone: String) {
        // Replaces rather than appends, so the field holds only the new number.
        rule.onNodeWithTag("phone_invite_number").performTextReplacement(phone)
        rule.onNodeWithTag("phone_invite_find").performClick()
    }

    /** Bob is in Ann's group and Ann in Bob's; Ann has one open invite. */
    private fun twoGroups(): Phone {
        val bob = Phone("Bob Ray", number(1))
        val mine = app.cloud.circles.value.single().id
        // Runs on another thread so runBlocking does not block the main looper. Bob accepts an
        // invite of Ann's, Ann creates a second invite that stays open, and Ann accepts a code for
        // Bob's own group.
        thread { runBlocking { bob.accept(app.cloud.createInvite(mine).code); app.cloud.createInvite(mine); app.cloud.acceptInvite(bob.newCode()) } }.join()
        // Syncs so the screen and app.cloud hold both groups.
        refresh()
        return bob
    }

    private fun groupMenu(circleName: String, item: String) {
        val circle = app.cloud.circles.value.single { it.name == circleName }
        show(circleName)
        // Each group card is tagged circle_ plus its id. The options button is picked inside that
        // card because both groups have one.
        rule.onNode(hasContentDescription("Group options") and hasAnyAncestor(hasTestTag("circle_${circle.id}"))).performClick()
        rule.onNodeWithText(item).performClick()
    }

    /**
     * Only clickable nodes inside a dialog match, so the dialog's button is clicked rather than a
     * row with the same text.
     */
    private fun confirm(button: String) = rule.onNode(hasText(button) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    @Test fun renamesAGroup() {
        val bob = twoGroups()
        groupMenu("Ann's family", "Rename group")
        rule.onNodeWithTag("rename_field").performTextReplacement("The Lees")
        confirm("Save")
        waitFor("The Lees")
        // Bob, a member of Ann's group, sees the new name on the server.
        assertTrue(bob.rows("dp_my_circles").any { it.getString("name") == "The Lees" })
    }

    @Test fun removesAMember() {
        val bob = twoGroups()
        show("Ann's family")
        // Remove Bob Ray is the content description of the remove control on his row.
        rule.onNodeWithContentDescription("Remove Bob Ray").performClick()
        waitFor("Remove Bob Ray?")
        confirm("Remove")
        // Only Ann is left as a member of her own group.
        waitUntil { app.cloud.circles.value.single { it.ownerId == ann }.members.size == 1 }
        // Bob is no longer in any group owned by Ann.
        assertTrue(bob.rows("dp_my_circles").none { it.getString("owner_id") == ann })
    }

    @Test fun leavesAGroup() {
        val bob = twoGroups()
        groupMenu("Bob's family", "Leave group")
        waitFor("Leave Bob's family?")
        confirm("Leave")
        // Bob's group leaves Ann's list, and on the server Ann is gone from its members.
        waitUntil { app.cloud.circles.value.none { it.ownerId == bob.id } }
        assertTrue(bob.rows("dp_my_circles").single { it.getString("owner_id") == bob.id }.getJSONArray("members").toString().contains(ann).not())
    }

    @Test fun cancelsAnOpenInvite() {
        val carol = Phone("Carol Day", number(2))
        // twoGroups leaves exactly one open invite, so single() finds it; the returned Phone is
        // not needed.
        val invite = twoGroups().let { app.cloud.invites.value.single() }
        // The display code labels the invite's row.
        show(invite.displayCode)
        rule.onNode(hasText("Cancel") and hasClickAction()).performClick()
        waitFor("Cancel invite ${invite.displayCode}?")
        confirm("Cancel invite")
        waitUntil { app.cloud.invites.value.isEmpty() }
        // Carol, a third account, previews the code and sees it revoked.
        assertEquals("revoked", carol.rows("dp_invite_preview", JSONObject().put("p_code", invite.code)).single().getString("invite_status"))
    }

    @Test fun inviteRules_aCodeWorksOnce_membersAreTold_andExpiryIsExplained() {
        val bob = Phone("Bob Ray", number(1))
        val carol = Phone("Carol Day", number(2))
        val code = bob.newCode()
        carol.accept(code)
        // After accepting, the preview tells Carol she is already a member.
        assertTrue(carol.rows("dp_invite_preview", JSONObject().put("p_code", code)).single().getBoolean("already_member"))
        try {
            // A code that has been accepted once is refused for Ann, with a message meant for the
            // user.
            runBlocking { app.cloud.acceptInvite(code) }
            fail("a used code was accepted again")
        } catch (e: ApiException) {
            assertEquals("This invite has already been used. Ask for a new one.", e.message)
        }
        // Built locally with isExpired set; problem turns this state into the message the user
        // sees.
        val expired = InvitePreview(code, "c", "Bob's family", "Bob", 2, "pending", isExpired = true, alreadyMember = false)
        assertEquals("This invite has expired. Ask for a new one.", expired.problem)
        // With alreadyMember set, problem is null even though the invite is expired.
        assertEquals(null, expired.copy(alreadyMember = true).problem)
    }
}
