/*
 * Handles the play/stop broadcast from the notification button. For action "play" it sends message
 * 20 to PlayerService through the static handleMessageS and reposts notification 1488 with fixed
 * text; any other action only sends message 4.
 */
package ru.talsaro.likefm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Message

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import ru.talsaro.likefm.service.PlayerService

class PushReciever : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val isPlaying : Boolean = intent!!.action == "play"
        val serviceIntent = Intent(context!!, PlayerService::class.java)
        var builder : NotificationCompat.Builder?;
        var notificationManager :
                NotificationManagerCompat? = null
        if (isPlaying) {
            PlayerService.handleMessageS(Message.obtain(null, 20, 0, 0))
            // Here !isPlaying is false, so the rebuilt button shows the play icon and its next
            // broadcast carries "stop".
            builder = NotificationHelper.buildNotification2(context, "LikeFM", "Radio ", !isPlaying,null)
            notificationManager = NotificationManagerCompat.from(context)
            notificationManager!!.notify(1488, builder!!.build())

        } else {
            PlayerService.handleMessageS(Message.obtain(null, 4, 0, 0))
        }
    }


}
