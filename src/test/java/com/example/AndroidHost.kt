package com.example

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.junit.rules.ExternalResource

/**
 * What a device does before the activity starts, which Robolectric leaves out: WorkManager is
 * initialized for this Application (the startup provider's job), and lifecycle's
 * AndroidViewModelFactory, which keeps the first Application in a static, is cleared. Robolectric
 * makes a new Application per test, while both statics would keep the first one.
 */
class AndroidHost : ExternalResource() {
    override fun before() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) clear(WorkManagerImpl::class.java, name)
        WorkManager.initialize(ApplicationProvider.getApplicationContext<Context>(), Configuration.Builder().build())
        clear(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance")
    }

    private fun clear(owner: Class<*>, field: String) =
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}
