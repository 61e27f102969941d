/*
 * Builds a plain-text ACTION_SEND intent about the current track and opens the system share
 * chooser. If starting it throws, the stack trace is printed and the user sees a short toast
 * instead.
 */
package ru.talsaro.likefm.ru.talsaro.likefm

import android.content.Context
import android.content.Intent
import android.widget.Toast

import ru.talsaro.likefm.core.ConfigClass

class SharingHelper {
    companion object {
        fun share(ctx: Context, track: String?, artist: String?) {
            try {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND

                // The track-specific text needs both track and artist to be non-null and
                // non-empty; otherwise a generic text is used. Either way the text ends with the
                // config base URL plus /apps.
                val sharingText: String =
                        if (!track.isNullOrEmpty() && !artist.isNullOrEmpty()) {
                            "Я слушаю $artist - $track в мобильном приложении LikeFM. Присоединяйся и ты! ${ConfigClass.baseUrl}/apps"
                        } else {
                            "Я слушаю мобильное приложение Comedy Radio. Присоединяйся и ты! ${ConfigClass.baseUrl}/apps"
                        }

                sendIntent.putExtra(Intent.EXTRA_TEXT, sharingText)
                sendIntent.type = "text/plain"

                ctx.startActivity(
                    Intent.createChooser(sendIntent, "Share")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(ctx, "На вашем устройстве не доступна эта функция", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
