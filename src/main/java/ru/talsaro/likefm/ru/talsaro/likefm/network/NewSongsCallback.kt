package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.os.Handler
import android.os.Looper
import android.os.Message
import ru.talsaro.likefm.StaticValues
import ru.talsaro.likefm.fragments.ChartKt
import ru.talsaro.likefm.fragments.NewSongsKt
import ru.talsaro.likefm.fragments.OnAirKt
import ru.talsaro.likefm.model.cashe.HelperCallbackFirst
import ru.talsaro.likefm.model.newsongs.NewSongManager

class NewSongsCallback : HelperCallbackFirst() {
    override fun run() {
        try {
            val answer: NewSongManager = result as NewSongManager
            for (i in answer.result.newSongs.indices) {
                StaticValues.arrActiveNewSongs.add(answer.result.newSongs[i])
            }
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
        } catch (T: Exception) { T.printStackTrace() }
    }
}
