/*
 * Normalizes the raw invite code, then fetches its preview through authed, which passes a token to
 * requestInvitePreview.
 */
package com.example.data.repository

import com.example.data.model.InvitePreview
import com.example.data.model.normalizeInviteCode

internal suspend fun CloudRepository.previewInviteFlow(rawCode: String): InvitePreview? {
    val code = normalizeInviteCode(rawCode)
    return authed { token -> requestInvitePreview(code, token) }
}
