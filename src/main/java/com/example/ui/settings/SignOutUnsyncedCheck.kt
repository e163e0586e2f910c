/*
 * Suspends while asking the account for unsynced changes, then stores the answer in
 * confirmSignOut, setting or clearing it.
 */
package com.example.ui.settings

import androidx.compose.runtime.MutableState
import com.example.ui.viewmodel.AccountViewModel

internal suspend fun signOutUnsyncedCheck(account: AccountViewModel, confirmSignOut: MutableState<Boolean>) {
    val unsynced = account.hasUnsyncedChanges()
    confirmSignOut.value = unsynced
}
