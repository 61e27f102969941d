package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.Gson
import com.google.gson.JsonObject
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.SearchCard
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.ShortModel
import ru.talsaro.likefm.features.mainScreen.domain.model.wrongShortTrack.ShortManager

//обрабатываем результат
class SearchHistoryCallback : HelperCallbackFirst() {
    override fun run() {
        // Parsing runs on a new thread into a new list, which replaces the contents of the same
        // StaticValues.arrHistory that HistoryBroadcastCallback fills, on the main looper.
        Thread {
            try {
                // If "result" or "tracks" is missing, the outer catch ends the run with the list as
                // it was and no message posted.
                val history = ArrayList<NewSongsTrack>()
                val answer: JsonObject = result as JsonObject
                val arr = answer["result"].asJsonObject["tracks"].asJsonArray
                for (i in 0 until arr.size()) {
                    var track: NewSongsTrack? = null
                    try {
                        // Each item is tried as a NewSongsTrack first, then as a ShortManager
                        // whose id and titles are copied into a new short. An item that fails both
                        // is dropped.
                        track =  Gson().fromJson(arr[i], NewSongsTrack::class.java)
                    } catch (t: Throwable) {
                        try {
                            val trackWrong : ShortManager = Gson().fromJson(arr[i], ShortManager::class.java)
                            track = NewSongsTrack()
                            track.short = ShortModel()
                            track.short.uidTrack = trackWrong.id
                            track.short.titleExecutorFull = trackWrong.titleExecutor
                            track.short.titleTrack = trackWrong.titleTrack
                        }
                        catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    if (track != null) {
                        history.add(track)
                    }
                }
                // Only SearchCard is notified, with what 37, where HistoryBroadcastCallback sends
                // 35 to two receivers.
                Handler(Looper.getMainLooper()).post {
                    StaticValues.arrHistory.clear()
                    StaticValues.arrHistory.addAll(history)
                    SearchCard.handleMessageS(Message.obtain(null, 37, 0, 0))
                }
            } catch (t : Exception) { t.printStackTrace() }
        }.start()
    }
}
