package com.example.notification

/** Whether an activity of the app is started, as MainActivity reports it. */
object AppVisibility {
    @Volatile
    private var foreground = false

    fun setForeground(value: Boolean) { foreground = value }

    fun isForeground(): Boolean = foreground
}
