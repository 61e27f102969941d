/*
 * Appends chart tracks from the response to StaticValues.arrChart, keeping the entries already
 * there, then notifies the chart screen with code 35 on the main looper.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.os.Handler
import android.os.Looper
import android.os.Message
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.ChartKt
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongManager

class ChartCallback : HelperCallbackFirst() {
    override fun run() {
            try {
                val answer: NewSongManager = result as NewSongManager
                for (i in answer.result.newSongs.indices) {
                    // Songs without a short model are skipped, so every entry added here has one.
                    if (answer.result.newSongs[i].short == null) {
                        continue
                    }
                    StaticValues.arrChart.add(answer.result.newSongs[i])
                }
                // The chart handler runs on the main thread whatever thread run executes on.
                Handler(Looper.getMainLooper()).post{ ChartKt.handleMessageS(Message.obtain(null, 35, 0, 0)) }
            } catch (t: Exception) { t.printStackTrace()  }
    }
}
