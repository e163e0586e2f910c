package com.example.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.DayPlannerApplication

/**
 * Background cloud sync. Runs one sync via [com.example.data.repository.CloudRepository.sync].
 * No-ops (success) when signed out. Retries while offline, with bounded attempts so a
 * persistent failure doesn't loop forever; any other failure ends as success.
 */
class SyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as DayPlannerApplication
        // Signed out counts as success, so no retries pile up.
        if (app.session.session.value == null) return Result.success()

        val ok = app.cloud.sync()
        return if (ok) {
            Result.success()
        } else {
            val status = app.cloud.status.value
            // runAttemptCount starts at 0, so an offline failure is retried at most five times.
            // Other failures finish as success.
            if (status.isOffline && runAttemptCount < 5) Result.retry() else Result.success()
        }
    }
}
