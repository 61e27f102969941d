/*
 * Appends every track from the novelties response to StaticValues.arrActiveNewSongs, keeping the
 * entries already there and without the null-short filter that ChartCallback applies. It then
 * sends code 35 to the new-songs, on-air and chart screens in one main-looper post.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.os.Handler
import android.os.Looper
import android.os.Message
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.ChartKt
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.NewSongsKt
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongManager

class NewSongsCallback : HelperCallbackFirst() {
    override fun run() {
        try {
            val answer: NewSongManager = result as NewSongManager
            for (i in answer.result.newSongs.indices) {
                StaticValues.arrActiveNewSongs.add(answer.result.newSongs[i])
            }
            // The three handlers run in this order on the main thread, after the list is already
            // filled.
            Handler(Looper.getMainLooper()).post {
                NewSongsKt.handleMessageS(
                    Message.obtain(
                        null,
                        35, 0, 0
                    )
                )
                OnAirKt.handleMessageS(Message.obtain(null, 35, 0, 0))
                ChartKt.handleMessageS(Message.obtain(null, 35, 0, 0))
            }
        } catch (t: Exception) { t.printStackTrace() }
    }
}
