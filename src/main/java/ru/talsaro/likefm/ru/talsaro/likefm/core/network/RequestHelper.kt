/*
 * Issues the app's REST calls for the active block poll, votes, new songs, the chart and broadcast
 * history, and hands the results to screens through Android Message objects. Each method wraps an
 * ApiFactory service call in an RCall and passes it to NetworkHelper.getCachedRestAPI, together
 * with a name, the expected result class, a timeout value and a HelperCallbackFirst whose run()
 * reads `result`. Parsed data goes into shared lists on StaticValues or into static fields on
 * MainActivity and Config. A numbered message then tells the screen handlers to refresh. The
 * active poll keeps itself going: each successful response re-arms a 10-second interval that calls
 * getActivePoll again.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.core.network

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import ru.talsaro.likefm.Config
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.core.Utils.PersistenceHelper
import ru.talsaro.likefm.core.network.ApiFactory
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.ActiveBlockPoll
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.PollForTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.RCall
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongManager
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.ShortModel
import ru.talsaro.likefm.features.mainScreen.domain.model.wrongShortTrack.ShortManager
import ru.talsaro.likefm.ru.talsaro.likefm.core.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.ChartKt
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.NewSongsKt
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.SearchCard
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper

/**
 * Has no instance state; every member lives in the companion and is called as RequestHelper.name.
 */
class RequestHelper {
    companion object {

        /**
         * Interval source for re-requesting the active poll. It is rebuilt on each successful poll
         * response and shared by all callers.
         */
        var observPoll: Observable<Long>? = null
        /**
         * The one live subscription to observPoll. It is disposed before being replaced, so
         * repeated responses do not stack up timers.
         */
        var subsPoll: Disposable? = null

        /**
         * Fetches the active block poll and publishes its timing to MainActivity and its tracks to
         * StaticValues.arrActiveBlockPoll. Only this call passes ConfigClass.timeOutPoll as the
         * timeout value; the other methods here pass 0.
         */
        fun getActivePoll(ctx: Context) {
            val requestHeader = NetworkHelper.getRequestHeader()
            val r = RCall {
                ApiFactory.getService()
                        .getActiveBlockPoll(requestHeader)

            }
            NetworkHelper.getCachedRestAPI(ctx, "getActivePoll"
                    , ActiveBlockPoll::class.java
                    , ConfigClass.timeOutPoll
                    , object : HelperCallbackFirst() {
                override fun run() {
                    try {
                        // The cast assumes getCachedRestAPI delivers an ActiveBlockPoll, as its
                        // class argument asks. A mismatch throws, and the catch below absorbs it.
                        val activePoll = result as ActiveBlockPoll
                        val blockPoll = activePoll.result.blockPoll
                        val pollResult = activePoll.result
                        val timeEndPoll = blockPoll.timeEndPoll!!
                        val timeStartPoll = blockPoll.timeStartPoll!!
                        // Progress is the elapsed part of the poll, for example start 1000, end
                        // 1600 and timeLeft 200 give duration 600 and progress 600 - 200 = 400, in
                        // whatever unit the server sends.
                        val durationPoll = timeEndPoll - timeStartPoll
                        val timeLeft = blockPoll.timeLeft!!
                        MainActivity.timeLeftPoll = timeLeft
                        MainActivity.durationPoll = durationPoll
                        MainActivity.progressPoll = MainActivity.durationPoll - MainActivity.timeLeftPoll


                        // Message code 33 goes to the player with no data. It is sent after the
                        // MainActivity timing fields are set, so the handler can read them.
                        var msg = Message.obtain(null, 33)
                        PlayerHelper.handleMessageS(msg)


                        // The block uid arrives as text and is stored as a Long. A non-numeric or
                        // null uid throws here, before the timer is re-armed.
                        Config.activePollBlockUid = blockPoll.uid!!.toLong()
                        // re-request the active poll every 10 seconds
                        observPoll =
                                Observable.interval(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        // Cancelling the old subscription first means only one 10-second timer is
                        // ever active from this path. Each tick triggers a new request, whose
                        // success restarts the timer, so requests keep coming 10 seconds after the
                        // last success.
                        if (subsPoll != null) {
                            subsPoll?.dispose()
                        }


                        // observeOn(mainThread) makes each tick, and so each getActivePoll call,
                        // run on the main thread.
                        subsPoll = if (observPoll != null) {
                            observPoll?.subscribe { getActivePoll(ctx) }
                        } else null


                        // The list is cleared and refilled rather than appended, so it mirrors the
                        // latest response exactly.
                        StaticValues.arrActiveBlockPoll.clear()
                        for (track in pollResult.tracks) {
                            StaticValues.arrActiveBlockPoll.add(track)

                        }
                        msg = Message.obtain(null, 35)
                        OnAirKt.handleMessageS(msg)


                    } catch (t: Throwable) {
                        // Any failure, such as a null field hit by `!!`, ends the callback here
                        // and skips the later steps. For example, a missing timeLeft leaves the
                        // previous timer running and the track list unchanged.
                        t.printStackTrace()
                    }

                }
            }, r.rCall())
        }

        /**
         * Votes for a track inside the active block poll. The local like state is updated only
         * once the server confirms the vote.
         */
        fun pollForActiveBlockPoll(ctx: Context, uidBlock: String, uidTrack: String) {
            val requestHeader = NetworkHelper.getRequestHeader()
            val r = RCall {
                ApiFactory.getService()
                        .pollForActiveBlockPoll(requestHeader, uidBlock, uidTrack)
            }
            NetworkHelper.getCachedRestAPI(ctx, "pollForActiveBlockPoll"
                    , PollForTrack::class.java
                    , 0
                    , object : HelperCallbackFirst() {
                override fun run() {
                    try {
                        val answer = result as PollForTrack
                        // Success is recognised only by an exact match on this fixed response
                        // text. Any other answer leaves the saved state as it is.
                        if (answer.result == "Голос успешно засчитан") {
                            // The block and track uids are read back from the path segments of the
                            // request that produced this response, at indexes 3 and 4. They are
                            // not taken from the method arguments.
                            val pathList = this.response.raw().request().url().pathSegments()
                            // Saving happens only when the block differs from the one already
                            // stored. A second confirmed vote in the same block keeps the first
                            // track uid.
                            if (Config.likeActiveBlock_uidBlock != java.lang.Long.valueOf(pathList[3])!!) {
                                Config.likeActiveBlock_uidBlock = java.lang.Long.valueOf(pathList[3])!!
                                Config.likeActiveBlock_uidTrack = java.lang.Long.valueOf(pathList[4])!!

                                ConfigClass.persDO.setactiveBlockUIDBlock(Config.likeActiveBlock_uidBlock)
                                ConfigClass.persDO.setactiveBlockUIDTrack(Config.likeActiveBlock_uidTrack)

                                // Persisting after both setters keeps the saved block and track
                                // uids in step with Config.
                                PersistenceHelper.savePersDO(ctx, ConfigClass.persDO)

                                // Code 36 with zero args tells OnAir to refresh the liked state.
                                // It has no bundle, unlike the 36 message sent to the player in
                                // pollForTrack.
                                val msg = Message.obtain(null, 36, 0, 0)
                                OnAirKt.handleMessageS(msg)
                            }
                        }

                    } catch (t: Exception) {
                        t.printStackTrace()
                    }

                }
            }, r.rCall())
        }

        /**
         * UI entry for a vote. It highlights the tapped view, starts the vote, and bumps the shown
         * count at once without waiting for the server.
         */
        fun doPoll(ctx: Context, it: View, uidTrack: String, cntPollView: TextView) {
            UIHelper.effectSelectItem(it)
            pollForTrack(ctx, uidTrack)
            try {
                // The count is parsed from the view's own text, so "12" becomes "13". Non-numeric
                // text throws, is caught, and leaves the text unchanged.
                cntPollView.text = (Integer.parseInt(cntPollView.text.toString()) + 1).toString()
            } catch (t: Throwable) {
                t.printStackTrace()
            }

        }

        /**
         * Records the like locally and tells the player before the request is sent, so the local
         * like list changes even if the request then fails.
         */
        fun pollForTrack(ctx: Context, uidTrack: String) {
            val requestHeader = NetworkHelper.getRequestHeader()
            val r = RCall { ApiFactory.getService().pollForTrack(requestHeader, uidTrack) }

            // The uid must be numeric text, otherwise valueOf throws, and this method has no catch
            // around it.
            ConfigClass.persDO.addToLikeList(java.lang.Long.valueOf(uidTrack))
            PersistenceHelper.savePersDO(ctx, ConfigClass.persDO)


            val bundle = Bundle()
            bundle.putString("uidTrack", uidTrack)
            // Code 36 carries the track uid in a bundle under "uidTrack" so the player handler can
            // tell which track was liked.
            var msg = Message.obtain(null, 36, 0, 0)
            msg.data = bundle
            PlayerHelper.handleMessageS(msg)

            NetworkHelper.getCachedRestAPI(ctx, "pollForActiveBlockPoll"
                    , PollForTrack::class.java
                    , 0
                    , object : HelperCallbackFirst() {
                override fun run() {
                    try {
                        val status = (result as PollForTrack).status
                        // Only a status of exactly 1 enters the branch. A null status is skipped.
                        if (status != null && status == 1) {
                            this.response.raw().request().url().pathSegments()
                        }

                    } catch (t: Exception) {
                        t.printStackTrace()
                    }

                }
            }, r.rCall()
            )
        }

        /**
         * Loads new songs into StaticValues.arrActiveNewSongs and tells three screens to refresh.
         */
        fun getNewSongs(ctx: Context) {
            val requestHeader = NetworkHelper.getRequestHeader()
            val r = RCall { ApiFactory.getService().getMusicNovelties(requestHeader) }
            NetworkHelper.getCachedRestAPI(ctx, "getNewSongs"
                    , NewSongManager::class.java
                    , 0
                    , object : HelperCallbackFirst() {
                override fun run() {
                    try {
                        val newsong = result as NewSongManager

                        // Tracks are appended to whatever the list already holds. The list is not
                        // cleared here.
                        for (track in newsong.result.newSongs) {StaticValues.arrActiveNewSongs.add(track)
                        }
                        // Posting to the main looper makes the three handlers run on the main
                        // thread, whatever thread runs this callback. A separate Message is
                        // obtained for each handler.
                        Handler(Looper.getMainLooper()).post {
                            var msg = Message.obtain(null, 35, 0, 0)
                            NewSongsKt.handleMessageS(msg)
                            msg = Message.obtain(null, 35, 0, 0)
                            OnAirKt.handleMessageS(msg)
                            msg = Message.obtain(null, 35, 0, 0)
                            ChartKt.handleMessageS(msg)
                        }


                    } catch (t: Exception) {
                        t.printStackTrace()
                    }
                }
            }, r.rCall()
            )
        }

        /**
         * Loads the recent broadcast as raw JSON so each entry can be parsed in either the full or
         * the short track format.
         */
        fun getHistoryBroadcast(ctx: Context) {
            val requestHeader = NetworkHelper.getRequestHeader()
            val r = RCall { ApiFactory.getService().getHistoryBroadcast2(requestHeader) }
            NetworkHelper.getCachedRestAPI(ctx, "getHistoryBroadcast"
                    , JsonObject::class.java
                    , 0
                    , object : HelperCallbackFirst() {
                override fun run() {
                    // JSON parsing runs on a new thread into a new list. arrHistory is cleared and
                    // refilled from it on the main looper, with the notifications.
                    val t = Thread(Runnable {
                        try {
                            val history = ArrayList<NewSongsTrack>()
                            val res = result as JsonObject
                            val res1 = res.getAsJsonObject("result")
                            // Entries are read from result.list. A missing "result" object or
                            // "list" array throws and is caught at the outer catch, so nothing is
                            // posted.
                            for (jsonElement in res1.getAsJsonArray("list")) {
                                var newsong: NewSongsTrack? = null
                                try {
                                    val gson = Gson()
                                    // Gson throws when an element does not fit NewSongsTrack,
                                    // which sends control to the short-format fallback.
                                    newsong = gson.fromJson(jsonElement, NewSongsTrack::class.java)
                                } catch (t: Throwable) {
                                    // fall back to the short track format
                                    try {
                                        val gson = Gson()
                                        // The fallback wraps a ShortManager into a NewSongsTrack,
                                        // copying id into short.uidTrack and titleExecutor into
                                        // titleExecutorFull.
                                        val short = gson.fromJson(jsonElement, ShortManager::class.java)
                                        newsong =  NewSongsTrack()
                                        newsong.short =  ShortModel()
                                        newsong.short.uidTrack = short.id
                                        newsong.short.titleExecutorFull=short.titleExecutor
                                        newsong.short.titleTrack=short.titleTrack
                                    }catch (t: Throwable) {
                                        t.printStackTrace()
                                    }
                                }

                                // An element that fits neither format is left out, so the history
                                // can be shorter than the JSON array.
                                if(newsong != null) history.add(newsong)
                            }

                            Handler(Looper.getMainLooper()).post{
                                StaticValues.arrHistory.clear()
                                StaticValues.arrHistory.addAll(history)
                                val msg = Message.obtain(null, 35, 0, 0)
                                SearchCard.handleMessageS(msg)
                                // MainActivity is notified only if its iMsg handler is set;
                                // otherwise the null-safe call skips it.
                                MainActivity.iMsg?.handleMessage( Message.obtain(null, 35,0,0))
                            }

                        } catch (t: Exception) {
                            t.printStackTrace()
                        }

                    })
                    t.start()
                }
            }, r.rCall()
            )
        }

        /**
         * Loads chart tracks into StaticValues.arrChart, then asks the chart screen to redraw on
         * the main thread.
         */
        fun getChart(ctx: Context) {
            val requestHeader = NetworkHelper.getRequestHeader()
            val r = RCall {
                ApiFactory.getService().getChartTracks2(requestHeader)
            }
            NetworkHelper.getCachedRestAPI(ctx, "getChart"
                    , NewSongManager::class.java
                    , 0
                    , object : HelperCallbackFirst() {
                override fun run() {
                    try {
                        val newsong = result as NewSongManager
                        for (track in newsong.result.newSongs) {
                            // Tracks without a short model are dropped, and the rest are appended
                            // to the list's existing contents.
                            if(track.short != null) StaticValues.arrChart.add(track)
                        }

                        Handler(Looper.getMainLooper()).post {
                            val msg = Message.obtain(null, 35, 0, 0)
                            ChartKt.handleMessageS(msg)
                        }


                    } catch (t: Exception) {
                        t.printStackTrace()
                    }

                }
            }, r.rCall()
            )
        }


        /**
         * Looks up the broadcast for a given hour and replaces arrHistory with the found tracks.
         */
        fun getSearchHistory(ctx: Context, year: Int, month: Int, day: Int, hour: Int) {
            val requestHeader = NetworkHelper.getRequestHeader()
            // The service receives month, day, year, hour in that order, unlike this method's
            // year-first signature, followed by 0 and "DESC".
            val r = RCall {
                ApiFactory.getService()
                        .getsearchBroadcastAir2(requestHeader, month, day, year, hour, 0, "DESC")
            }
            NetworkHelper.getCachedRestAPI(ctx, "getSearchHistory"
                    , JsonObject::class.java
                    , 0
                    , object : HelperCallbackFirst() {
                override fun run() {
                    // This fills the same arrHistory as getHistoryBroadcast, the same way, but from
                    // the "tracks" array instead of "list".
                    val t = Thread(Runnable {
                        try {
                            val history = ArrayList<NewSongsTrack>()
                            val res = result as JsonObject
                            val res1 = res.getAsJsonObject("result")
                            // Entries come from result.tracks. A missing array throws and is
                            // caught below, leaving arrHistory unchanged.
                            for (jsonElement in res1.getAsJsonArray("tracks")) {
                                var newsong: NewSongsTrack? = null
                                try {
                                    val gson = Gson()
                                    newsong = gson.fromJson(jsonElement, NewSongsTrack::class.java)
                                } catch (t: Throwable) {
                                    // fall back to the short track format
                                    try {
                                        val gson = Gson()
                                        val short = gson.fromJson(jsonElement, ShortManager::class.java)
                                        newsong =  NewSongsTrack()
                                        newsong.short =  ShortModel()
                                        newsong.short.uidTrack = short.id
                                        newsong.short.titleExecutorFull=short.titleExecutor
                                        newsong.short.titleTrack=short.titleTrack
                                    }catch (t: Throwable) {
                                        t.printStackTrace()
                                    }
                                }

                                if(newsong != null) history.add(newsong)
                            }

                            Handler(Looper.getMainLooper()).post {
                                StaticValues.arrHistory.clear()
                                StaticValues.arrHistory.addAll(history)
                                // Code 37 goes to SearchCard only, unlike getHistoryBroadcast,
                                // which sends 35 to SearchCard and to MainActivity.
                                val msg = Message.obtain(null, 37, 0, 0)
                                SearchCard.handleMessageS(msg)
                            }
                        } catch (t: Exception) {
                            t.printStackTrace()
                        }

                    })
                    t.start()
                }
            }, r.rCall()
            )
        }
    }


}
