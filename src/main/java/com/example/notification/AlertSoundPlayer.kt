package com.example.notification

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager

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
            play()
        }
    }

    @Synchronized
    fun stopAlertSound() {
        ringtone?.stop()
        ringtone = null
    }
}
