package com.example.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules background cloud sync with WorkManager.
 *
 *  - [requestSync] enqueues a one-shot, network-constrained sync after a small initial
 *    delay, with exponential backoff for retries. `REPLACE` means the most recently
 *    scheduled request wins, so rapid requests don't flood the queue.
 *  - [schedulePeriodic] keeps a ~15-minute periodic sync running; `KEEP` leaves an
 *    already scheduled one in place.
 *
 * Both are network-constrained.
 */
object SyncScheduler {

    /**
     * These unique names tie enqueue and cancel together. Renaming one leaves work queued under
     * the old name that cancelAll no longer reaches.
     */
    private const val WORK_NOW = "dp_sync_now"
    private const val WORK_PERIODIC = "dp_sync_periodic"

    private val networkConstraint = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    fun requestSync(context: Context, delaySeconds: Long = 2) {
        // Exponential backoff from 30 s spaces retries at about 30, 60, 120 s and so on.
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
            .setConstraints(networkConstraint)
            .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // REPLACE cancels a pending request of the same name. A burst of calls yields one sync,
        // delaySeconds after the last call.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NOW, ExistingWorkPolicy.REPLACE, request)
    }

    fun schedulePeriodic(context: Context) {
        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        val request = PeriodicWorkRequest.Builder(SyncWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(networkConstraint)
            .build()
        // KEEP lets this be called on every start without resetting the current period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_PERIODIC,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    fun cancelAll(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NOW)
        WorkManager.getInstance(context).cancelUniqueWork(WORK_PERIODIC)
    }
}
