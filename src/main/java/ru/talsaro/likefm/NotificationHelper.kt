/*
 * Builds and manages the app's playback notifications. createNotificationChannel registers the
 * silent, low-importance channel whose id every builder here uses, so on Android O and later it
 * has to run before a notification is posted. buildNotification2 makes an ongoing notification
 * with a custom layout whose play/stop button sends a broadcast to PushReceiver. buildNotification
 * makes a plain notification that opens MainActivity, and cancelNotification removes every
 * notification the app has posted.
 */
package ru.talsaro.likefm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity
import ru.talsaro.likefm.ru.talsaro.likefm.features.notification.PushReceiver

class NotificationHelper {
    companion object {
        const val notifyChannelID = "LikeFM"
        fun createNotificationChannel(ctx:Context) {


            // Channels do not exist below Android O, so nothing is done there; registering an id
            // that already exists does not create a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel(notifyChannelID, notifyChannelID, importance)
                channel.description = notifyChannelID
                channel.description = "no sound"
                // Sound, lights and vibration are all turned off so that track updates arrive
                // silently.
                channel.setSound(null, null)
                channel.enableLights(false)
                channel.lightColor = Color.BLUE
                channel.enableVibration(false)
                val manager = ctx.getSystemService(NotificationManager::class.java)
                manager!!.createNotificationChannel(channel)

            }

        }
        /**
         * Returns null if anything throws, so callers must check the result. The button shows the
         * pause icon while playing and the play icon otherwise, and its broadcast carries action
         * "play" when isPlaying is true and "stop" otherwise.
         */
        fun buildNotification2(ctx:Context,artist:String,track:String, isPlaying : Boolean,bm: Bitmap?): NotificationCompat.Builder? {
            var notification:NotificationCompat.Builder? = null
            try {
                val playIntent = Intent(ctx, MainActivity::class.java)
                // With REORDER_TO_FRONT and the parent stack built by TaskStackBuilder, tapping
                // the notification brings an existing MainActivity forward instead of stacking a
                // new copy.
                playIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                val stackBuilder = TaskStackBuilder.create(ctx)
                stackBuilder.addNextIntentWithParentStack(playIntent)
                val pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE)

                var pi: PendingIntent? = null
                val serviceIntent = Intent(ctx,PushReceiver::class.java)
                serviceIntent.action = (if (isPlaying) "play" else "stop")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serviceIntent.putExtra(Notification.EXTRA_NOTIFICATION_ID,0)
                }

                val content = RemoteViews(ctx.packageName, R.layout.notification)
                // The request code follows the state (1 when playing, 0 when not), so each state
                // gets its own broadcast PendingIntent.
                pi = PendingIntent.getBroadcast(ctx, (if (isPlaying) 1 else 0), serviceIntent, PendingIntent.FLAG_IMMUTABLE)

                notification = NotificationCompat.Builder(ctx, notifyChannelID)
                        .setCustomBigContentView(content)
                        .setContent(content)
                        .setDefaults(0)
                        .setOngoing(true)
                        .setTicker(notifyChannelID)
                        .setVisibility(4)
                        .setSmallIcon(R.drawable.exo_controls_play)
                        .setContentTitle(notifyChannelID)
                        .setContentText(artist + " " + track)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pIntent)
                        .setShowWhen(false)
                        .setAutoCancel(false)


                // The RemoteViews are filled after being handed to the builder; the builder holds
                // the same object, so these changes still appear when the caller calls build().
                content.setImageViewResource(R.id.play_stop,if (isPlaying) R.drawable.exo_controls_pause else R.drawable.exo_controls_play)
                content.setTextViewText(R.id.tvArtist, artist)
                content.setTextViewText(R.id.tvTrack, track)

                content.setOnClickPendingIntent(R.id.play_stop, pi)

                // Without cover art the background falls back to the ntfy_bg drawable.
                if (bm != null)
                    content.setImageViewBitmap(R.id.bgimg, bm)
                else  content.setImageViewResource(R.id.bgimg,R.drawable.ntfy_bg)


            }

                catch (th: Throwable) {
                    th.printStackTrace()
               }
            return notification
        }

        fun cancelNotification(ctx: Context) {
            // cancelAll removes every notification this app has posted, not only the player one.
            val mNotification = ctx.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotification.cancelAll()
        }

        fun buildNotification(ctx: Context, artist: String, track: String, cover: String): Notification.Builder {

            val i = Intent(ctx, MainActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val pi = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE)
            // On Android O and later the builder must name a channel, so the channel constructor
            // is used there and the older constructor below that.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Notification.Builder(ctx, notifyChannelID)
                        .setSmallIcon(R.drawable.likefm_template_play)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(artist)
                        .setContentIntent(pi)
                        .setContentText(track)
                        .setOnlyAlertOnce(true)
            } else {
                Notification.Builder(ctx)
                        .setSmallIcon(R.drawable.likefm_template_play)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(artist)
                        .setContentIntent(pi)
                        .setContentText(track)
                        .setOnlyAlertOnce(true)

            }
        }

        fun setNotification(ctx: Context, artist: String, track: String, isPlaying: Boolean) {
        }


    }
}
