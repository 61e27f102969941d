/*
 * Receives the notification's play/stop button broadcasts and forwards them to PlayerService as
 * message codes. A "play" action sends code 20 and reposts notification 1488 with placeholder
 * text; any other action sends code 4. A null intent or context is ignored.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Message
import androidx.core.app.NotificationManagerCompat
import ru.talsaro.likefm.features.player.PlayerService

class PushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent != null) {
            if (context!=null) {
                val isPlaying = intent.action.equals("play")
                if (isPlaying) {
                    PlayerService.handleMessageS(Message.obtain(null,
                        20, 0, 0))
                    val builder = NotificationHelper.Companion.buildNotification2(
                        ctx = context,
                        artist = "LikeFM",
                        track = "Radio ",
                        isPlaying = !isPlaying,
                        bitmap = null)
                    with(NotificationManagerCompat.from(context))
                    {
                        builder?.build()?.let { notify(1488, it) }


                    }

                }


                else {
                    PlayerService.handleMessageS(Message.obtain(null,
                        4, 0, 0))



                }
            }
        }
    }
}
