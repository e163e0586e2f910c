package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.data.auth.SessionManager
import com.example.data.local.TaskDao
import com.example.data.model.Circle
import com.example.data.model.Invitation
import com.example.data.model.Member
import com.example.data.model.Priority
import com.example.data.model.TaskItem
import com.example.data.model.Invite
import com.example.data.model.InvitePreview
import com.example.data.model.Person
import com.example.data.model.PhoneMatch
import com.example.data.model.withShortNames
import com.example.data.remote.ApiException
import com.example.data.remote.SupabaseApi
import com.example.notification.AlarmScheduler
import com.example.notification.NotificationHelper
import com.example.push.Push
import com.example.sync.SyncScheduler
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Joins the local tasks, the cloud account and the family data. Each account call goes through
 * its extension file with a token from [authed].
 */
class CloudRepository(
    private val context: Context,
    internal val dao: TaskDao,
    internal val api: SupabaseApi,
    internal val session: SessionManager,
    private val tasks: TaskRepository,
) {
    internal val prefs: SharedPreferences =
        context.getSharedPreferences("dp_cloud", Context.MODE_PRIVATE)

    private val _status = MutableStateFlow(SyncStatus())
    val status: StateFlow<SyncStatus> = _status.asStateFlow()

    internal val _circles = MutableStateFlow<List<Circle>>(emptyList())
    val circles: StateFlow<List<Circle>> = _circles.asStateFlow()

    internal val _invites = MutableStateFlow<List<Invite>>(emptyList())
    val invites: StateFlow<List<Invite>> = _invites.asStateFlow()

    private val _invitations = MutableStateFlow<List<Invitation>>(emptyList())
    val invitations: StateFlow<List<Invitation>> = _invitations.asStateFlow()

    /** Runs [block] with a valid access token; throws when nobody is signed in. */
    internal suspend fun <T> authed(block: suspend (token: String) -> T): T {
        val token = session.accessToken() ?: throw ApiException("Please sign in again.", 401)
        return block(token)
    }

    private val syncLock = Mutex()

    /**
     * Pushes local changes and pulls the others', with the status showing progress, the last sync,
     * being offline or an error. False when nobody is signed in or the sync failed.
     */
    suspend fun sync(): Boolean = syncLock.withLock {
        val me = session.session.value ?: return false
        _status.value = _status.value.copy(isSyncing = true)
        try {
            authed { token -> syncAccount(me, token) }
            _status.value = SyncStatus(lastSyncedAt = System.currentTimeMillis())
            true
        } catch (e: ApiException) {
            _status.value = _status.value.copy(
                isSyncing = false,
                isOffline = e.isNetwork,
                error = if (e.isNetwork) null else e.message,
            )
            false
        } catch (e: Exception) {
            Log.e("CloudRepository", "Sync failed", e)
            _status.value = _status.value.copy(isSyncing = false, isOffline = false, error = "Couldn't sync right now")
            false
        }
    }

    suspend fun createInvite(circleId: String): Invite = authed { createInvite(circleId, it) }

    suspend fun revokeInvite(inviteId: String) {
        authed { revokeInviteRequest(inviteId, it) }
        _invites.value = _invites.value.filterNot { it.id == inviteId }
    }

    /** Changes to a group or to your number sync at once, so the screens show them straight away. */
    suspend fun renameCircle(circleId: String, name: String) {
        authed { renameCircleRequest(circleId, name, it) }
        sync()
    }

    suspend fun removeMember(circleId: String, userId: String) {
        authed { removeMemberRequest(circleId, userId, it) }
        sync()
    }

    suspend fun leaveCircle(circleId: String) {
        authed { leaveCircle(circleId, it) }
        sync()
    }

    suspend fun updateDisplayName(name: String) {
        val me = session.session.value ?: return
        authed { sendDisplayNameUpdate(me, it, name.trim()) }
        session.updateLocalDisplayName(name.trim())
    }

    suspend fun setPhone(phone: String) {
        authed { setPhoneRequest(phone, it) }
        sync()
    }

    suspend fun findByPhone(phone: String, circleId: String): List<PhoneMatch> =
        authed { findByPhone(phone, circleId, it) }

    suspend fun inviteContact(circleId: String, phone: String, userId: String?): Invite =
        authed { inviteContact(circleId, phone, userId, it) }

    suspend fun respondInvitation(invitationId: String, accept: Boolean) {
        authed { respondInvitationRequest(invitationId, accept, it) }
        _invitations.value = _invitations.value.filterNot { it.id == invitationId }
        if (accept) sync()
    }

    suspend fun refreshInvites() = authed { refreshInvitesFor(it) }

    suspend fun previewInvite(code: String): InvitePreview? = previewInviteFlow(code)

    /** A group joined syncs at once too, so it shows straight away. */
    suspend fun acceptInvite(code: String) {
        authed { acceptInvite(code, it) }
        sync()
    }

    suspend fun deleteAccount() {
        authed { deleteAccount(it) }
        signOutAndClear()
    }

    /** Signs out and drops the cloud's tasks and family data from the phone; private tasks stay. */
    suspend fun signOutAndClear() {
        dao.getCloudLinked().forEach { AlarmScheduler.cancelTaskAlert(context, it.id) }
        dao.deleteCloudLinked()
        session.signOut()
        _circles.value = emptyList()
        _invites.value = emptyList()
        _invitations.value = emptyList()
        _status.value = SyncStatus()
        prefs.edit().clear().apply()
        Push.clear(context)
        SyncScheduler.cancelAll(context)
    }

    /** True while local writes to shared tasks have not reached the server. */
    suspend fun hasUnsyncedChanges(): Boolean = dao.getDirty().any { it.ownerId.isNotBlank() }

    /** Everyone across [circles], once each, you first, then by name. */
    fun peopleFrom(circles: List<Circle>, myId: String?): List<Person> =
        circles.flatMap { it.members }
            .distinctBy { it.userId }
            .map { Person(it.userId, it.displayName, it.email, it.userId == myId, it.phone) }
            .sortedWith(DisplayNameTieBreakComparator(MeFirstComparator()))
            .withShortNames()

    internal fun setCircles(circles: List<Circle>) { _circles.value = circles }

    /** Makes sure the account has its own group, once per account on this phone. */
    internal suspend fun bootstrapIfNeeded(me: String, token: String) {
        if (prefs.getString("bootstrapped", null) == me) return
        api.rpc("dp_bootstrap", JSONObject(), token)
        prefs.edit().putString("bootstrapped", me).apply()
    }

    /** Registers the Firebase token for [me] when it is new; without Firebase there is none. */
    internal suspend fun registerPushIfNeeded(me: String, token: String) {
        val pushToken = Push.currentToken(context) ?: return
        if (!Push.needsRegistration(context, pushToken, me)) return
        api.rpc("dp_register_push", JSONObject().put("p_token", pushToken), token)
        Push.markRegistered(context, pushToken, me)
    }

    internal suspend fun fetchCircles(token: String): List<Circle> {
        val rows = JSONArray(api.rpc("dp_my_circles", JSONObject(), token).ifBlank { "[]" })
        return (0 until rows.length()).map { i ->
            val c = rows.getJSONObject(i)
            val members = c.optJSONArray("members") ?: JSONArray()
            Circle(
                id = c.getString("id"),
                name = c.optString("name"),
                ownerId = c.optString("owner_id"),
                members = (0 until members.length()).map { j ->
                    val m = members.getJSONObject(j)
                    Member(
                        userId = m.getString("user_id"),
                        displayName = m.optString("display_name"),
                        email = m.optString("email"),
                        role = m.optString("role"),
                        joinedAt = m.optString("joined_at"),
                        phone = m.optString("phone"),
                    )
                },
            )
        }
    }

    /**
     * Notifies about people who joined one of [me]'s groups since [previous] was seen. Called before
     * setCircles, so a group [me] has just joined is not among the known ones and is not announced.
     */
    internal fun announceNewMembers(circles: List<Circle>, previous: Set<String>, me: String) {
        val known = _circles.value.map { it.id }.toSet()
        val joined = circles.filter { it.id in known }.flatMap { it.members }
            .filter { it.userId != me && it.userId !in previous }
            .distinctBy { it.userId }
            .map { it.displayName.ifBlank { it.email } }
        if (joined.isNotEmpty()) NotificationHelper.showMembersJoinedNotification(context, joined)
    }

    /** Brings the owner names on stored tasks up to date with the members' display names. */
    internal suspend fun refreshNamesFrom(circles: List<Circle>, me: String) {
        circles.flatMap { it.members }.distinctBy { it.userId }.forEach { member ->
            if (member.displayName.isNotBlank()) dao.updateOwnerName(member.userId, member.displayName)
            // Only a changed name is written, so a sync does not rewrite the stored session.
            if (member.userId == me && member.displayName.isNotBlank() &&
                member.displayName != session.session.value?.displayName
            ) session.updateLocalDisplayName(member.displayName)
        }
    }

    /**
     * Sends the changed shared tasks. Those the server stored are clean again, and a tombstone the
     * server has is purged; a change the server refused (it holds a newer one) waits for the pull.
     */
    internal suspend fun push(token: String) {
        val dirty = dao.getDirty().filter { it.ownerId.isNotBlank() && !it.isPrivate }
        if (dirty.isEmpty()) return
        val body = JSONObject().put("p_tasks", JSONArray(dirty.map { toJson(it) }))
        val stored = JSONArray(api.rpc("dp_push_tasks", body, token).ifBlank { "[]" })
        for (i in 0 until stored.length()) {
            val row = stored.getJSONObject(i)
            val uid = row.getString("uid")
            val updatedAt = row.getLong("updated_at")
            if (dirty.first { it.uid == uid }.isDeleted) dao.purgeTombstone(uid, updatedAt)
            else dao.markClean(uid, updatedAt)
        }
    }

    /**
     * Takes in the changes since the last pull (or everything, on a first or full pull); the newer
     * copy of a task wins by updatedAt. Others' changes to [me]'s schedule are notified.
     */
    internal suspend fun pull(token: String, me: String, firstSync: Boolean) {
        val since = if (firstSync) 0L else prefs.getLong("cursor", 0L)
        val rows = JSONArray(api.rpc("dp_pull_tasks", JSONObject().put("p_since", since), token).ifBlank { "[]" })
        val names = _circles.value.flatMap { it.members }.associate { it.userId to it.displayName }
        val seen = mutableSetOf<String>()
        val changes = mutableListOf<String>()
        var cursor = since
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            cursor = maxOf(cursor, row.getLong("seq"))
            val editor = row.optString("edited_by")
            val remote = fromJson(row.getJSONObject("data"))
            seen += remote.uid
            val local = dao.getByUid(remote.uid)
            if (local != null && local.updatedAtMillis >= remote.updatedAtMillis) continue
            if (remote.isDeleted) {
                if (local != null) {
                    AlarmScheduler.cancelTaskAlert(context, local.id)
                    NotificationHelper.cancelNotification(context, local.id)
                    dao.deleteTaskById(local.id)
                }
            } else {
                val copy = remote.copy(
                    id = local?.id ?: 0L,
                    isDirty = false,
                    lastEditedBy = if (editor != remote.ownerId) names[editor].orEmpty() else "",
                )
                val id = dao.insertTask(copy)
                tasks.syncAlarm(copy.copy(id = id))
            }
            if (!firstSync && editor != me && remote.ownerId == me) {
                val who = names[editor].orEmpty().substringBefore(' ').ifBlank { "Someone" }
                val what = when {
                    remote.isDeleted -> "deleted"
                    local == null -> "added"
                    else -> "changed"
                }
                changes += "$who $what “${remote.title}”"
            }
        }
        // A full pull also drops shared tasks that are no longer anyone's in your groups.
        if (firstSync) {
            dao.getCloudLinked().filter { !it.isDirty && it.uid !in seen }.forEach { gone ->
                AlarmScheduler.cancelTaskAlert(context, gone.id)
                dao.deleteTaskById(gone.id)
            }
        }
        prefs.edit().putLong("cursor", cursor).apply()
        if (changes.isNotEmpty()) NotificationHelper.showFamilyUpdateNotification(context, changes)
    }

    /** Reloads your open invites and the invitations for you, notifying new invitations. */
    internal suspend fun refreshInvitesInternal(token: String) {
        val sent = JSONArray(api.rpc("dp_my_invites", JSONObject(), token).ifBlank { "[]" })
        _invites.value = (0 until sent.length()).map { i ->
            val o = sent.getJSONObject(i)
            Invite(
                id = o.getString("id"),
                circleId = o.getString("circle_id"),
                code = o.getString("code"),
                expiresAtMillis = parseTimestamp(o.optString("expires_at")),
                createdBy = o.optString("created_by"),
                invitedPhone = o.optString("invited_phone"),
                invitedUserId = o.optNullableString("invited_user_id").orEmpty(),
                invitedName = o.optString("invited_name"),
            )
        }
        val received = JSONArray(api.rpc("dp_my_invitations", JSONObject(), token).ifBlank { "[]" })
        val invitations = (0 until received.length()).map { i ->
            val o = received.getJSONObject(i)
            Invitation(
                id = o.getString("id"),
                circleId = o.getString("circle_id"),
                circleName = o.optString("circle_name"),
                inviterName = o.optString("inviter_name"),
                memberCount = o.optInt("member_count"),
                expiresAtMillis = parseTimestamp(o.optString("expires_at")),
            )
        }
        val known = prefs.getStringSet("seen_invitations", emptySet()).orEmpty()
        NotificationHelper.showInvitationNotification(
            context,
            invitations.filter { it.id !in known }.map { it.inviterName to it.circleName },
        )
        prefs.edit().putStringSet("seen_invitations", invitations.map { it.id }.toSet()).apply()
        _invitations.value = invitations
    }

    private fun toJson(t: TaskItem): JSONObject = JSONObject()
        .put("uid", t.uid)
        .put("title", t.title)
        .put("description", t.description)
        .put("date", t.date)
        .put("time", t.time)
        .put("alertTimeMillis", t.alertTimeMillis ?: JSONObject.NULL)
        .put("isAlertEnabled", t.isAlertEnabled)
        .put("category", t.category)
        .put("priority", t.priority.name)
        .put("isCompleted", t.isCompleted)
        .put("completedAtMillis", t.completedAtMillis ?: JSONObject.NULL)
        .put("checklistJson", t.checklistJson)
        .put("createdAtMillis", t.createdAtMillis)
        .put("updatedAtMillis", t.updatedAtMillis)
        .put("ownerId", t.ownerId)
        .put("ownerName", t.ownerName)
        .put("isDeleted", t.isDeleted)

    private fun fromJson(o: JSONObject): TaskItem = TaskItem(
        uid = o.getString("uid"),
        title = o.optString("title"),
        description = o.optString("description"),
        date = o.optString("date"),
        time = o.optString("time"),
        alertTimeMillis = if (o.isNull("alertTimeMillis")) null else o.optLong("alertTimeMillis"),
        isAlertEnabled = o.optBoolean("isAlertEnabled", true),
        category = o.optString("category", "Focus"),
        priority = Priority.fromName(o.optString("priority")),
        isCompleted = o.optBoolean("isCompleted"),
        completedAtMillis = if (o.isNull("completedAtMillis")) null else o.optLong("completedAtMillis"),
        checklistJson = o.optString("checklistJson", "[]"),
        createdAtMillis = o.optLong("createdAtMillis"),
        updatedAtMillis = o.optLong("updatedAtMillis"),
        ownerId = o.optString("ownerId"),
        ownerName = o.optString("ownerName"),
        isDeleted = o.optBoolean("isDeleted"),
    )

    /** Epoch millis of a server timestamp; 0 when blank or unreadable. */
    internal fun parseTimestamp(value: String?): Long = try {
        OffsetDateTime.parse(value.orEmpty().replace(' ', 'T')).toInstant().toEpochMilli()
    } catch (e: Exception) {
        0L
    }

    /** The string at [key], or null when it is missing or JSON null. */
    internal fun JSONObject.optNullableString(key: String): String? =
        if (isNull(key)) null else optString(key)
}
