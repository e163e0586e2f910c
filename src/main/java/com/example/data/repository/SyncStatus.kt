/*
 * Immutable sync state whose defaults mean idle, no error, online, with lastSyncedAt zero.
 */
package com.example.data.repository

data class SyncStatus(
    val isSyncing: Boolean = false,
    val lastSyncedAt: Long = 0L,
    val error: String? = null,
    val isOffline: Boolean = false,
)
