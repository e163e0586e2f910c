package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.example.data.auth.SessionManager
import com.example.data.local.TaskDao
import com.example.data.model.Circle
import com.example.data.model.Invitation
import com.example.data.model.Invite
import com.example.data.model.InvitePreview
import com.example.data.model.Person
import com.example.data.model.PhoneMatch
import com.example.data.model.withShortNames
import com.example.data.remote.ApiException
import com.example.data.remote.SupabaseApi
import com.example.notification.AlarmScheduler
import com.example.push.Push
import com.example.sync.SyncScheduler
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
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

    // TODO(#6): push local changes, pull others' changes and report the status.
    suspend fun sync(): Boolean = TODO("#6 sync")

    suspend fun createInvite(circleId: String): Invite = authed { createInvite(circleId, it) }

    suspend fun revokeInvite(inviteId: String) {
        authed { revokeInviteRequest(inviteId, it) }
        _invites.value = _invites.value.filterNot { it.id == inviteId }
    }

    suspend fun renameCircle(circleId: String, name: String) {
        authed { renameCircleRequest(circleId, name, it) }
    }

    suspend fun removeMember(circleId: String, userId: String) {
        authed { removeMemberRequest(circleId, userId, it) }
    }

    suspend fun leaveCircle(circleId: String) {
        authed { leaveCircle(circleId, it) }
    }

    suspend fun updateDisplayName(name: String) {
        val me = session.session.value ?: return
        authed { sendDisplayNameUpdate(me, it, name.trim()) }
        session.updateLocalDisplayName(name.trim())
    }

    suspend fun setPhone(phone: String) {
        authed { setPhoneRequest(phone, it) }
    }

    suspend fun findByPhone(phone: String, circleId: String): List<PhoneMatch> =
        authed { findByPhone(phone, circleId, it) }

    suspend fun inviteContact(circleId: String, phone: String, userId: String?): Invite =
        authed { inviteContact(circleId, phone, userId, it) }

    suspend fun respondInvitation(invitationId: String, accept: Boolean) {
        authed { respondInvitationRequest(invitationId, accept, it) }
        _invitations.value = _invitations.value.filterNot { it.id == invitationId }
    }

    suspend fun refreshInvites() = authed { refreshInvitesFor(it) }

    suspend fun previewInvite(code: String): InvitePreview? = previewInviteFlow(code)

    suspend fun acceptInvite(code: String) {
        authed { acceptInvite(code, it) }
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
            .sortedWith(DisplayNameTieBreakComparator<Person>(MeFirstComparator<Person>()))
            .withShortNames()

    internal fun setCircles(circles: List<Circle>) { _circles.value = circles }

    // TODO(#6): the sync steps syncAccount runs.
    internal suspend fun bootstrapIfNeeded(me: String, token: String): Unit = TODO("#6 bootstrapIfNeeded")
    internal suspend fun registerPushIfNeeded(me: String, token: String): Unit = TODO("#6 registerPushIfNeeded")
    internal suspend fun fetchCircles(token: String): List<Circle> = TODO("#6 fetchCircles")
    internal fun announceNewMembers(circles: List<Circle>, previous: Set<String>, me: String): Unit = TODO("#6 announceNewMembers")
    internal suspend fun refreshNamesFrom(circles: List<Circle>, me: String): Unit = TODO("#6 refreshNamesFrom")
    internal suspend fun push(token: String): Unit = TODO("#6 push")
    internal suspend fun pull(token: String, me: String, firstSync: Boolean): Unit = TODO("#6 pull")
    internal suspend fun refreshInvitesInternal(token: String): Unit = TODO("#6 refreshInvitesInternal")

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
