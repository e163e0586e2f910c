/*
 * Passes the token straight to refreshInvitesInternal and does nothing else.
 */
package com.example.data.repository

internal suspend fun CloudRepository.refreshInvitesFor(token: String) {
    refreshInvitesInternal(token)
}
