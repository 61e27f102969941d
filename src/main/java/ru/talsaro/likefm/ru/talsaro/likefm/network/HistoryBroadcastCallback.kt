/*
 * Rebuilds the broadcast history from a raw JSON response. Each element of result.list becomes a
 * NewSongsTrack, with a fallback parse for elements that fail the normal form. The finished list
 * replaces StaticValues.arrHistory in one main-looper post. After that the search card gets code
 * 35, and so does MainActivity.iMsg when it is set.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.Gson
import com.google.gson.JsonObject
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.SearchCard
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.ShortModel
import ru.talsaro.likefm.features.mainScreen.domain.model.wrongShortTrack.ShortManager

class HistoryBroadcastCallback : HelperCallbackFirst() {
    override fun run() {
        // Parsing runs on a new thread into a new list. The shared list and the UI handlers are
        // reached only through the main-looper post at the end.
        Thread {
            try {
                // If "result" or "list" is missing, the outer catch ends the run with the list as
                // it was and no notification sent.
                val history = ArrayList<NewSongsTrack>()
                val answer: JsonObject = result as JsonObject
                val arr = answer["result"].asJsonObject["list"].asJsonArray
                for (i in 0 until arr.size()) {
                    var track: NewSongsTrack? = null
                    try {
                        track = Gson().fromJson(arr[i], NewSongsTrack::class.java)
                    } catch (t: Throwable) {
                        // When Gson throws on the full model, the element is read as a
                        // ShortManager and its id, titleExecutor and titleTrack are copied into a
                        // fresh ShortModel. The element is dropped only when this also throws, so
                        // one bad element never stops the rest.
                        try {
                            val trackWrong: ShortManager = Gson().fromJson(
                                arr[i],
                                ShortManager::class.java
                            )
                            track = NewSongsTrack()
                            track.short = ShortModel()
                            track.short.uidTrack = trackWrong.id
                            track.short.titleExecutorFull = trackWrong.titleExecutor
                            track.short.titleTrack = trackWrong.titleTrack
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    if (track != null) {
                        history.add(track)
                    }
                }
                Handler(Looper.getMainLooper()).post {
                    // Clearing and refilling inside one post means main-thread readers see either
                    // the old list or the new one, never a partial list.
                    StaticValues.arrHistory.clear()
                    StaticValues.arrHistory.addAll(history)
                    SearchCard.handleMessageS(Message.obtain(null, 35, 0, 0))
                    // The ?. call skips this notification when iMsg is null.
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 35, 0, 0))
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }.start()
    }
}
