/*
 * Opens the system share chooser with a plain-text invitation ending in the configured base URL
 * plus "/apps". If either track or artist is null or empty, a generic message without them is
 * used; otherwise both are named. Any exception while starting the chooser is logged and a short
 * toast is shown instead.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.share

import android.content.Context
import android.content.Intent
import android.widget.Toast
import ru.talsaro.likefm.core.ConfigClass

class SharingHelper  {
    companion object {
        fun share(ctx:Context, track:String?, artist:String?) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                val s = ConfigClass.baseUrl
                val text =
                    if (track.isNullOrEmpty() || artist.isNullOrEmpty())
                        "Я слушаю мобильное приложение Comedy Radio. Присоединяйся и ты! $s/apps"
                    else
                        "Я слушаю $artist - $track в мобильном приложении LikeFM. Присоединяйся и ты! $s/apps"

                intent.putExtra(Intent.EXTRA_TEXT, text)
                intent.type = "text/plain"
                ctx.startActivity(Intent.createChooser(intent, "Share"))
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(ctx,"На вашем устройстве не доступна эта функция", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
