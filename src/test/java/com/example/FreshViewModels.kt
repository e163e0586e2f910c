package com.example

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

/**
 * Android has one Application per process, but Robolectric makes a new one for each test while
 * lifecycle's AndroidViewModelFactory keeps the first in a static. Clearing it before the activity
 * starts gives each test's view models that test's application.
 */
class FreshViewModels : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }
}
