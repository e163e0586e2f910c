package com.example.notification

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build

/** Plays the alarm sound on the alarm stream until it is stopped. */
object AlertSoundPlayer {
    private var ringtone: Ringtone? = null

    @Synchronized
    fun startAlertSound(context: Context) {
        if (ringtone?.isPlaying == true) return
        ringtone = RingtoneManager.getRingtone(context.applicationContext, NotificationHelper.getAlarmSoundUri())?.apply {
            audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            // The clip loops until stopAlertSound; looping a Ringtone needs API 28, below it plays once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isLooping = true
            play()
        }
    }

    @Synchronized
    fun stopAlertSound() {
        ringtone?.stop()
        ringtone = null
    }
}
