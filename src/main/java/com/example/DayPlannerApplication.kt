/*
 * Builds the app's shared objects once at process start and exposes them through read-only
 * properties for other components to use after onCreate. It then registers notification channels
 * and schedules periodic sync when a session already exists.
 */
package com.example

import android.app.Application

import com.example.data.auth.SessionManager
import com.example.data.local.AppDatabase
import com.example.data.remote.SupabaseApi
import com.example.data.repository.CloudRepository
import com.example.data.repository.TaskRepository
import com.example.notification.NotificationHelper
import com.example.sync.BackupManager
import com.example.sync.SyncScheduler

class DayPlannerApplication : Application() {

    lateinit var database: AppDatabase
        private set
    lateinit var session: SessionManager
        private set
    lateinit var tasks: TaskRepository
        private set
    lateinit var cloud: CloudRepository
        private set
    lateinit var backup: BackupManager
        private set

    override fun onCreate() {
        super.onCreate()

        // A single API client is shared by the session manager and the cloud repository.
        val api = SupabaseApi()
        database = AppDatabase.getDatabase(this)
        session = SessionManager(this, api)
        // Construction order matters: each constructor takes objects built on earlier lines, so
        // session must precede tasks, and tasks must precede cloud and backup.
        tasks = TaskRepository(database.taskDao(), this, session)
        cloud = CloudRepository(this, database.taskDao(), api, session, tasks)
        backup = BackupManager(this, tasks)

        // Initialize notification channels
        NotificationHelper.initNotificationChannels(this)

        // Register the background sync job for users who are already signed in.
        if (session.session.value != null) SyncScheduler.schedulePeriodic(this)
    }
}
