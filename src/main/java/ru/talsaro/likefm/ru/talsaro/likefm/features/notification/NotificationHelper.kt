/*
 * Builds the ongoing playback notification, registers its channel and asks for notification
 * permission. buildNotification2 fills a custom RemoteViews layout with artist, track, background
 * image and a play/stop button whose broadcast goes to PushReceiver, and returns the builder for
 * the caller to build and post. The builder names the channel ID that createNotificationChannel
 * registers, so on Android 8 and later the channel has to exist before a notification is posted.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.notification

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import ru.talsaro.likefm.R
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity

class NotificationHelper {
    companion object {
        /**
         * Channel ID used both by the builder and by the channel registration, so the two must
         * stay equal.
         */
        const val notifyChannelID = "LikeFM"
        /**
         * Request code given to requestPermissions, used to recognise the POST_NOTIFICATIONS
         * result in the activity's callback.
         */
        const val NOTIFICATION_PERMISSION_CODE = 1

        fun buildNotification2(ctx: Context,artist: String,track: String, isPlaying: Boolean,bitmap : Bitmap?): NotificationCompat.Builder? {
            var notiBuilder: NotificationCompat.Builder? = null
            try {
                val notificationIntent =
                    Intent(ctx, MainActivity::class.java)
                        .apply {
                            // Tapping the notification returns to MainActivity and clears any
                            // activities above an existing instance in the task.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                val pendingIntent = PendingIntent.getActivity(
                    ctx, 0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )


                val intent = Intent(ctx, PushReceiver::class.java)
                // The action carries the state the notification was built for; PushReceiver treats
                // "play" as a press while playing and any other action as a press while stopped.
                intent.setAction(if (isPlaying) "play" else "stop")

                var kodPressBtn = 0

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // (ну и конечно сам intent надо создавать с этим экстра параметром)
                    intent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0)
                }

                // Request code is 1 while playing and 0 otherwise, so the two button states get
                // different PendingIntent request codes.
                if (isPlaying) kodPressBtn = 1

                val pIntentStopOrPlay =
                    PendingIntent.getBroadcast(ctx, kodPressBtn, intent, PendingIntent.FLAG_IMMUTABLE)



                // Используем наш файл разметки для отображения
                val notificationBackground = RemoteViews(ctx.packageName, R.layout.notification)

                // The same RemoteViews serves as both the collapsed and the expanded layout, and
                // it is filled in below after being attached. Ongoing plus no auto-cancel keeps
                // the notification from being swiped away or dismissed by a tap.
                notiBuilder = NotificationCompat.Builder(ctx, notifyChannelID)
                    .setCustomBigContentView(notificationBackground)
                    .setContent(notificationBackground)
                    .setDefaults(0)
                    .setOngoing(true)
                    .setTicker("LikeFM")
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.exo_controls_play)
                    .setContentTitle("LikeFM")
                    .setContentText("$artist $track")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setShowWhen(false)
                    .setAutoCancel(false)
                    .setColor(Color.parseColor("#043c5c"))
                    .setColorized(true)

                // The button shows pause while playing and play while stopped, matching the action
                // set on its broadcast.
                notificationBackground.setImageViewResource(R.id.play_stop,
                    if (isPlaying)
                      R.drawable.exo_controls_pause
                    else
                      R.drawable.exo_controls_play)

                notificationBackground.setTextViewText(R.id.tvArtist, artist)
                notificationBackground.setTextViewText(R.id.tvTrack, track)
                notificationBackground.setOnClickPendingIntent(R.id.play_stop, pIntentStopOrPlay)
                // With no bitmap the background falls back to the bundled ntfy_bg drawable.
                if (bitmap!=null)
                  notificationBackground.setImageViewBitmap(R.id.bgimg, bitmap)
                else
                  notificationBackground.setImageViewResource(R.id.bgimg, R.drawable.ntfy_bg)


            } catch (e: Throwable) {
                // Failures are only logged: an exception before the builder is assigned yields
                // null, one after it returns the partly configured builder.
                e.printStackTrace()
            }
            return notiBuilder
        }

        /**
         * Does nothing below Android 8, where notification channels don't exist.
         */
        fun createNotificationChannel(ctx: Context) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val notificationManager = ctx.getSystemService(NotificationManager::class.java)

                val notificationChannel = NotificationChannel(
                    notifyChannelID,
                    "LikeFM",
                    NotificationManager.IMPORTANCE_DEFAULT
                )

                notificationChannel.setDescription("LikeFM")
                // This call replaces the previous description, so the channel ends up described as
                // "no sound".
                notificationChannel.setDescription("no sound")
                // Sound, lights and vibration are switched off, so notifications on this channel
                // are silent.
                notificationChannel.setSound(null, null)
                notificationChannel.enableLights(false)
                notificationChannel.lightColor = Color.BLUE
                notificationChannel.enableVibration(false)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        /**
         * Asks only on Android 13 and later and only while POST_NOTIFICATIONS is not yet granted;
         * the answer arrives asynchronously in the activity's permission callback.
         */
        fun requestNotificationPermission(activity: Activity) {
            // Если версия Android 13 или выше, запрашиваем разрешение
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            Manifest.permission.POST_NOTIFICATIONS
                        )

                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        NOTIFICATION_PERMISSION_CODE
                    )
                }
            }
        }



    }
}
