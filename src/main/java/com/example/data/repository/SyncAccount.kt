package com.example.data.repository

import com.example.data.auth.Session

internal suspend fun CloudRepository.syncAccount(session: Session, accessToken: String) {
    val me = session.userId
    bootstrapIfNeeded(me, accessToken)
    registerPushIfNeeded(me, accessToken)
    // Bind any guest tasks to this account.
    dao.claimLocalTasks(me, session.displayName)

    val circles = fetchCircles(accessToken)

    // Diff the member set against the previous sync to spot people who joined
    // one of the user's circles.
    val previousMembers = _circles.value
        .flatMap { c -> c.members.map { it.userId } }.toSet()
    val currentMembers = circles
        .flatMap { c -> c.members.map { it.userId } }.toSet()
    val isFirstSync = prefs.getLong("cursor", 0L) == 0L
    // A stable fingerprint of who's in the circles; when it changes (or on the
    // first sync) the pull is told to fetch everything again.
    val memberSignature = currentMembers.sorted().joinToString(",")
    val knownSignature = prefs.getString("member_signature", null)
    val membershipUnchanged = !isFirstSync && memberSignature == knownSignature

    // With an empty cache there is nothing to diff against, so nobody is announced.
    if (previousMembers.isNotEmpty()) {
        announceNewMembers(circles, previousMembers, session.userId)
    }

    setCircles(circles)
    refreshNamesFrom(circles, me)

    push(accessToken)
    pull(accessToken, me, firstSync = !membershipUnchanged)
    // Saved only after pull returns, so a failed pull forces a full pull next time.
    prefs.edit().putString("member_signature", memberSignature).apply()

    refreshInvitesInternal(accessToken)
}
