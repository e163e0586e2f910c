/*
 * Holds the signed-in account state for the UI. It passes through the session and cloud repository
 * flows, derives the people list and the caller's own phone number from them, and keeps four
 * pieces of dialog state in MutableStateFlows: the auth form, the join dialog, the phone invite
 * dialog and the shown invite. Each action checks its input on the spot, then launches a coroutine
 * in viewModelScope that calls SessionManager, CloudRepository or the backup helper, and writes
 * the result back into that state. One-off texts go out through the messages SharedFlow. Most
 * cloud writes go through launchAction, which toggles busy and turns exceptions into messages.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.net.Uri
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.DayPlannerApplication
import com.example.data.auth.AuthResult
import com.example.data.auth.Session
import com.example.data.auth.SessionManager
import com.example.data.model.Circle
import com.example.data.model.Invitation
import com.example.data.model.Invite
import com.example.data.model.Person
import com.example.data.model.PhoneCountry
import com.example.data.model.PhoneMatch
import com.example.data.model.Phones
import com.example.data.model.normalizeInviteCode
import com.example.data.remote.ApiException
import com.example.data.repository.CloudRepository
import com.example.data.repository.SyncStatus
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Everything about the signed-in account: authentication, the cloud sync
 * status, groups, invitations, invites and phone-based discovery.
 */
class AccountViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast runs at construction, so the view model can only be created when the Application is
     * a DayPlannerApplication; any other type throws ClassCastException.
     */
    private val app = application as DayPlannerApplication
    private val session: SessionManager = app.session

    internal val cloud: CloudRepository = app.cloud

    /**
     * Read once when the view model is created; unlike the flows below, it does not change during
     * the view model's life.
     */
    val isCloudConfigured: Boolean = session.isConfigured
    val currentSession: StateFlow<Session?> = session.session

    // ----- Sync state -----

    val syncStatus: StateFlow<SyncStatus> = cloud.status
    /**
     * These flows are the repository's own flows, passed through without any mapping.
     */
    val circles: StateFlow<List<Circle>> = cloud.circles
    val invites: StateFlow<List<Invite>> = cloud.invites
    val invitations: StateFlow<List<Invitation>> = cloud.invitations

    /** People across the caller's circles. */
    val people: StateFlow<List<Person>> = combine(cloud.circles, session.session) { circles, current ->
        cloud.peopleFrom(circles, current?.userId)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The caller's own phone number for the settings field ("" if unset). */
    val myPhone: StateFlow<String> = people
        .map { list -> list.firstOrNull { it.isMe }?.phone.orEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /**
     * Null means the phone invite dialog is closed; findByPhone and sendPhoneInvite return early
     * while it is null.
     */
    private val _phoneInvite = MutableStateFlow<PhoneInviteUi?>(null)
    val phoneInvite = _phoneInvite.asStateFlow()

    /**
     * Written by the auth methods here and by authError; finishAuth receives the block that
     * runAuth launches.
     */
    internal val _auth = MutableStateFlow(AuthUi())
    val auth = _auth.asStateFlow()

    /**
     * Null means the join dialog is closed. onJoinCodeChanged and the start of previewInvite
     * create a fresh JoinUi when it is null, while the updates after a server call use it?.copy
     * and leave a closed dialog closed.
     */
    internal val _join = MutableStateFlow<JoinUi?>(null)
    val join = _join.asStateFlow()

    /** The invite currently shown to its owner. */
    private val _newInvite = MutableStateFlow<Invite?>(null)
    val newInvite = _newInvite.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy = _busy.asStateFlow()

    /**
     * tryEmit never suspends. The 8-slot buffer holds messages only while a collector is slow, and
     * with no subscriber at all an emitted message is dropped.
     */
    internal val _messages = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val messages = _messages.asSharedFlow()

    // ----- Authentication -----

    fun setAuthMode(mode: AuthMode) {
        // Clearing error and resetSentTo on a mode switch stops a message from one mode from
        // showing in the other.
        _auth.update { it.copy(mode = mode, error = null, resetSentTo = null) }
    }

    /** Resets the auth form; the mode depends on whether a display name is pending. */
    fun resetAuthUi() {
        // Replaces the whole state, which also drops isLoading, error and resetSentTo.
        _auth.value = AuthUi(
            mode = if (session.pendingDisplayName != null) AuthMode.SignIn else AuthMode.SignUp,
        )
    }

    fun signIn(email: String, password: String) {
        // Checks run in order and stop at the first failure, so only one error shows at a time.
        // The password is only checked for being empty.
        if (!validEmail(email)) {
            authError("Please enter a valid email address.")
            return
        }
        if (password.isEmpty()) {
            authError("Please enter your password.")
            return
        }
        runAuth { session.signIn(email, password) }
    }

    /**
     * The checks run in the order name, email, phone, password, each returning at the first
     * failure.
     */
    fun signUp(name: String, email: String, phone: String, country: PhoneCountry, password: String) {
        if (name.isBlank()) {
            authError("Please tell us your name.")
            return
        }
        if (!validEmail(email)) {
            authError("Please enter a valid email address.")
            return
        }
        // Normalize yields null for a number it rejects; the normalized e164 value, not the raw
        // input, is what reaches session.signUp.
        val e164 = Phones.normalize(phone, country)
        if (e164 == null) {
            authError("Please enter a valid mobile number, like ${country.examplePlaceholder}.")
            return
        }
        // A 7-character password is rejected and an 8-character one is accepted.
        if (password.length < 8) {
            authError("Use at least 8 characters for your password.")
            return
        }
        runAuth { session.signUp(name, email, e164, password) }
    }

    /** Emails a password reset link. */
    fun sendReset(email: String) {
        if (!validEmail(email)) {
            authError("Please enter a valid email address.")
            return
        }
        // isLoading is set before the coroutine starts, so the form shows as loading at once.
        _auth.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // A null result means the reset was sent; any non-null value is shown as the error.
            val error = session.sendPasswordReset(email)
            _auth.update {
                if (error == null) {
                    it.copy(isLoading = false, resetSentTo = email.trim())
                } else {
                    it.copy(isLoading = false, error = error)
                }
            }
        }
    }

    /** Runs an auth call and ends it through finishAuth. */
    private fun runAuth(block: suspend () -> AuthResult) {
        // Loading is set and the old error cleared before launching, so the form shows progress
        // while the call runs.
        _auth.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch { finishAuth(block) }
    }

    /**
     * Also clears isLoading so a failed validation never leaves the form locked.
     */
    internal fun authError(message: String) {
        _auth.update { it.copy(isLoading = false, error = message) }
    }

    /**
     * Surrounding whitespace is ignored for this check only.
     */
    private fun validEmail(email: String) =
        Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    // ----- Signed-in: account -----

    fun signOut() = viewModelScope.launch {
        _busy.value = true
        cloud.signOutAndClear()
        _busy.value = false
        // This message is only emitted after signOutAndClear has returned.
        _messages.tryEmit("Signed out. Your shared tasks stay safe in the cloud.")
    }

    /**
     * The success message shows only when deleteAccount returns without throwing.
     */
    fun deleteAccount() = launchAction("Your account was deleted.") {
        cloud.deleteAccount()
    }

    /** True while local writes have not reached the server. */
    suspend fun hasUnsyncedChanges(): Boolean = cloud.hasUnsyncedChanges()

    /** Syncs now and reports the outcome when [showResult] is set. */
    fun syncNow(showResult: Boolean = true) = viewModelScope.launch {
        // The status is read after sync returns, so the message reflects that attempt. The order
        // is: a true result means up to date; otherwise offline beats a stored error, and the
        // generic text is the last fallback.
        val changed = cloud.sync()
        if (showResult) {
            val status = cloud.status.value
            _messages.tryEmit(
                when {
                    changed -> "Everything is up to date"
                    status.isOffline -> "You're offline. We'll sync when you're back online."
                    else -> status.error ?: "Couldn't sync right now"
                },
            )
        }
    }

    // ----- Signed-in: groups -----

    fun createInvite(circleId: String) = launchAction {
        // When createInvite throws, launchAction reports it and the shown invite stays as it was.
        _newInvite.value = cloud.createInvite(circleId)
    }

    /** Shows an existing invite. */
    fun showInvite(invite: Invite) {
        _newInvite.value = invite
    }

    fun closeInvite() {
        _newInvite.value = null
    }

    fun revokeInvite(invite: Invite) = launchAction("Invite cancelled") {
        cloud.revokeInvite(invite.id)
        // The shown invite is only cleared when it is the one revoked, matched by id; any other
        // shown invite stays open.
        if (_newInvite.value?.id == invite.id) _newInvite.value = null
    }

    fun renameCircle(circle: Circle, name: String) = launchAction("Group renamed") {
        cloud.renameCircle(circle.id, name)
    }

    fun removeMember(circle: Circle, person: Person) =
        launchAction("${person.shortName} was removed") {
            cloud.removeMember(circle.id, person.userId)
        }

    fun leaveCircle(circle: Circle) = launchAction("You left ${circle.name}") {
        cloud.leaveCircle(circle.id)
    }

    fun updateName(name: String) {
        // A blank name returns with no message and no server call.
        if (name.isBlank()) return
        launchAction("Name updated") { cloud.updateDisplayName(name) }
    }

    fun savePhone(raw: String, country: PhoneCountry, onDone: () -> Unit = {}) {
        // Blank input means removal: "" is saved and the message reads "Mobile number removed".
        // Other input must normalize, or null triggers the error below.
        val e164 = if (raw.isBlank()) "" else Phones.normalize(raw, country)
        if (e164 == null) {
            _messages.tryEmit("Please enter a valid mobile number, like ${country.examplePlaceholder}.")
            return
        }
        launchAction(if (e164.isBlank()) "Mobile number removed" else "Mobile number saved") {
            cloud.setPhone(e164)
            // onDone runs inside the action, so it only runs after setPhone succeeds.
            onDone()
        }
    }

    // ----- Signed-in: invite by phone number -----

    fun openPhoneInvite(circleId: String) {
        // Each open starts a new state, discarding any earlier search for another circle.
        _phoneInvite.value = PhoneInviteUi(circleId = circleId)
    }

    fun closePhoneInvite() {
        _phoneInvite.value = null
    }

    /** Go back to entering a different number. */
    fun editPhoneInvite() {
        // Keeps circleId and phone but clears the results, error and sent outcome.
        _phoneInvite.update { it?.copy(matches = null, error = null, sent = null) }
    }

    fun findByPhone(raw: String, country: PhoneCountry) {
        val current = _phoneInvite.value ?: return
        val e164 = Phones.normalize(raw, country)
        if (e164 == null) {
            _phoneInvite.value = current.copy(
                error = "That doesn't look like a mobile number. Check it, including the country code.",
            )
            return
        }
        // Both sides are in normalized form, so the same number typed in another format is still
        // caught.
        if (e164 == myPhone.value) {
            _phoneInvite.value = current.copy(error = "That's your own number.")
            return
        }
        // Previous matches, errors and sent results are cleared before the search starts.
        _phoneInvite.value = current.copy(phone = e164, isSearching = true, matches = null, error = null, sent = null)
        viewModelScope.launch {
            try {
                val matches = cloud.findByPhone(e164, current.circleId)
                // it?.copy leaves a dialog that was closed during the search closed.
                _phoneInvite.update { it?.copy(isSearching = false, matches = matches) }
            } catch (error: ApiException) {
                // Only ApiException is caught here; any other exception leaves isSearching true.
                _phoneInvite.update { it?.copy(isSearching = false, error = error.message) }
            }
        }
    }

    fun sendPhoneInvite(match: PhoneMatch?) {
        val current = _phoneInvite.value ?: return
        // The phone field is only filled by a successful findByPhone, so sending requires a search
        // first.
        if (current.phone.isBlank()) return
        // Marks which match is being invited ("" when inviting the number itself).
        _phoneInvite.value = current.copy(sendingTo = match?.userId ?: "", error = null)
        viewModelScope.launch {
            try {
                // current was captured before launching, so the circle and phone are those at tap
                // time, even if the dialog changes meanwhile.
                val result = cloud.inviteContact(current.circleId, current.phone, match?.userId)
                // Clearing sendingTo to null ends the in-progress marker on both success and
                // failure.
                _phoneInvite.update { it?.copy(sendingTo = null, sent = result) }
            } catch (error: ApiException) {
                _phoneInvite.update { it?.copy(sendingTo = null, error = error.message) }
            }
        }
    }

    // ----- Signed-in: invitations addressed to the caller -----

    fun respondInvitation(invitation: Invitation, accept: Boolean) =
        launchAction(if (accept) "You joined ${invitation.circleName}" else "Invitation declined") {
            // The message is chosen from accept before the call and is shown only if
            // respondInvitation succeeds.
            cloud.respondInvitation(invitation.id, accept)
        }

    /** Refreshes invites, then syncs. */
    fun refreshFamily() = viewModelScope.launch {
        // A failed refresh does not stop the sync that follows it.
        try {
            // An ApiException here is swallowed silently; the sync below still runs.
            cloud.refreshInvites()
        } catch (_: ApiException) {
        }
        cloud.sync()
    }

    // ----- Joining -----

    fun openJoin(prefill: String = "") {
        // Replaces any earlier join state, including a preview or error.
        _join.value = JoinUi(code = prefill)
        // Look up a prefilled code right away when signed in.
        if (prefill.isNotBlank() && session.session.value != null) {
            // Signed out, the code is only prefilled and no lookup runs.
            previewInvite(prefill)
        }
    }

    fun closeJoin() {
        _join.value = null
    }

    fun onJoinCodeChanged(raw: String) {
        // Input is normalized, then cut to 8 characters. The preview fires exactly when the
        // normalized code reaches 8, and each edit clears the old preview and error.
        val code = normalizeInviteCode(raw).take(8)
        _join.update { (it ?: JoinUi()).copy(code = code, preview = null, error = null) }
        if (code.length == 8) previewInvite(code)
    }

    fun previewInvite(code: String) {
        val normalized = normalizeInviteCode(code)
        if (normalized.length != 8) {
            // it?.copy means that when no dialog is open, the length error is not recorded.
            _join.update { it?.copy(error = "Invite codes have 8 characters, like ABCD-EFGH.") }
            return
        }
        // The normalized code is stored, so the field shows the form that was looked up.
        _join.update { (it ?: JoinUi()).copy(code = normalized, isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val preview = cloud.previewInvite(normalized)
                _join.update {
                    it?.copy(
                        isLoading = false,
                        preview = preview,
                        error = if (preview == null) {
                            "We couldn't find that invite. Check the code and try again."
                        } else {
                            // A found invite can still set an error through its problem field, for
                            // example alongside a preview that is shown.
                            preview.problem
                        },
                    )
                }
            } catch (error: ApiException) {
                _join.update { it?.copy(isLoading = false, error = error.message) }
            }
        }
    }

    fun acceptInvite() {
        val current = _join.value ?: return
        val preview = current.preview ?: return
        // Already a member: no server call is made, and the dialog goes straight to its joined
        // state.
        if (preview.alreadyMember) {
            _join.value = current.copy(joinedCircleName = preview.circleName)
            return
        }
        // This sets isLoading and clears the error before the call.
        _join.value = current.copy(isLoading = true, error = null)
        viewModelScope.launch {
            try {
                // It sends the stored code, the one previewed, not any later text.
                cloud.acceptInvite(current.code)
                // Updates the dialog as it is now, so one closed during the call stays closed.
                _join.update { it?.copy(isLoading = false, joinedCircleName = preview.circleName) }
            } catch (error: ApiException) {
                _join.update { it?.copy(isLoading = false, error = error.message) }
            }
        }
    }

    // ----- Backup and restore -----

    /** Exports a backup to [uri]. */
    fun exportBackup(uri: Uri) = viewModelScope.launch {
        // Each outcome of the Result becomes one message, and the failure's own message is
        // preferred.
        app.backup.exportToUri(uri)
            .onSuccess { _messages.tryEmit("Backup saved") }
            .onFailure { _messages.tryEmit(it.message ?: "Couldn't save the backup") }
    }

    /** Imports a backup from [uri] and reports how many tasks were restored. */
    fun importBackup(uri: Uri) = viewModelScope.launch {
        app.backup.importFromUri(uri)
            .onSuccess { result ->
                _messages.tryEmit(
                    when {
                        // Examples: added 0 and skipped 3 gives "Everything in that backup is
                        // already here"; added 0 and skipped 0 gives "No tasks found"; added 5 and
                        // skipped 2 gives "Restored 5 tasks (2 already here)".
                        result.added == 0 && result.skipped > 0 -> "Everything in that backup is already here"
                        result.added == 0 -> "No tasks found in that backup"
                        result.skipped > 0 ->
                            "Restored ${result.added} tasks (${result.skipped} already here)"
                        else -> "Restored ${result.added} tasks"
                    },
                )
            }
            .onFailure { _messages.tryEmit(it.message ?: "Couldn't read that backup") }
    }

    // ----- Internals -----

    private fun launchAction(
        successMessage: String? = null,
        block: suspend () -> Unit,
    ) = viewModelScope.launch {
        // busy is set at the start and reset in finally, so it returns to false whether the block
        // succeeds or throws.
        _busy.value = true
        try {
            block()
            // The success message is only emitted when the block completes without throwing.
            successMessage?.let { _messages.tryEmit(it) }
        } catch (error: ApiException) {
            // For an ApiException its own message is shown, and any other Exception gets the
            // generic retry text.
            _messages.tryEmit(error.message ?: "Something went wrong")
        } catch (error: Exception) {
            _messages.tryEmit("Something went wrong. Please try again.")
        } finally {
            _busy.value = false
        }
    }
}
