/*
 * Starts the app's REST requests through NetworkHelper.getCachedRestAPI. Each call passes a string
 * key, a result class, a long argument, a callback and an RCall block that builds the API call.
 * Each callback's run handles the matching response. Voting also updates local state: pollForTrack
 * records and persists the like before requesting, and doPoll bumps the visible counter.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.PlayerHelper
import ru.talsaro.likefm.core.Utils.PersistenceHelper
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.ActiveBlockPoll
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.PollForTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.RCall
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongManager
import ru.talsaro.likefm.core.network.ApiFactory
import ru.talsaro.likefm.ru.talsaro.likefm.Utils.UIHelper

class RequestHelper {
    companion object {
        /**
         * These hold the timer and its subscription for the active-poll refresh.
         * ActivePollCallback replaces both on every handled response and disposes the old
         * subscription.
         */
        public var  observPoll: Observable<Long>? = null
        public var subsPoll: Disposable? = null
        /**
         * Only this request passes ConfigClass.timeOutPoll as the long argument; the others pass
         * 0L.
         */
        public fun getActivePoll(ctx: Context) {
            NetworkHelper.getCachedRestAPI<ActiveBlockPoll>(ctx,
                     "getActivePoll",
                    ActiveBlockPoll::class.java,
                    ConfigClass.timeOutPoll, ActivePollCallback(ctx), RCall {
                        val api = ApiFactory.getService()
                        api.getActiveBlockPoll(NetworkHelper.getRequestHeader())
                    }.rCall())
        }
        /**
         * PollForActiveBlockCallback reads the block and track uids back from this request's path
         * segments rather than from the reply.
         */
        public fun pollForActiveBlockPoll(ctx: Context, uidBlock: String, uidTrack: String) {
            NetworkHelper.getCachedRestAPI<PollForTrack>(ctx,
                     "pollForActiveBlockPoll",
                    PollForTrack::class.java,
                    0L, PollForActiveBlockCallback(ctx), RCall {
                        val api = ApiFactory.getService()
                        api.pollForActiveBlockPoll(NetworkHelper.getRequestHeader(), uidBlock, uidTrack)
                    }.rCall())
        }
        /**
         * The counter is raised locally after the vote is sent, without waiting for the reply, so
         * "12" becomes "13". Text that is not an integer throws inside the try and leaves the
         * counter as it is.
         */
        public fun doPoll(ctx: Context, it: View, uidTrack: String, cntPollView: TextView) {
            UIHelper.effectSelectItem(it)
            RequestHelper.pollForTrack(ctx, uidTrack)
            try {
                var cnt: Int = (cntPollView.text.toString()).toInt()
                cnt = cnt + 1
                cntPollView.text = cnt.toString()
            } catch (t: Throwable) { t.printStackTrace() }
        }
        /**
         * uidTrack must parse as a long, or parseLong throws before anything is saved, sent to the
         * player or requested. The header is taken once here, before the RCall block, unlike in
         * the other requests.
         */
        public fun pollForTrack(ctx: Context, uidTrack: String) {
            val requestHeader = NetworkHelper.getRequestHeader()
            ConfigClass.persDO.addToLikeList(java.lang.Long.parseLong(uidTrack))
            PersistenceHelper.savePersDO(ctx, ConfigClass.persDO)
            val messageBundle = Bundle()
            messageBundle.putString("uidTrack", uidTrack)
            // Code 36 carries the track uid to PlayerHelper in its bundle under "uidTrack".
            val msg: Message = Message.obtain(null, 36, 0, 0)
            msg.data = messageBundle
            PlayerHelper.handleMessageS(msg)
            NetworkHelper.getCachedRestAPI<PollForTrack>(ctx,
                    "pollForActiveBlockPoll",
                    PollForTrack::class.java,
                    0L, PollForTrackCallback(), RCall {
                        val api = ApiFactory.getService()
                        api.pollForTrack(requestHeader, uidTrack)
                    }.rCall())
        }
        /**
         * This uses the same NewSongManager result type as getChart, but NewSongsCallback fills a
         * different shared list.
         */
        public fun getNewSongs(ctx: Context) {
            NetworkHelper.getCachedRestAPI<NewSongManager>(ctx,
                    "getNewSongs",
                    NewSongManager::class.java,
                    0L, NewSongsCallback(), RCall {
                        val api = ApiFactory.getService()
                        api.getMusicNovelties(NetworkHelper.getRequestHeader())
                    }.rCall())
        }
        /**
         * The reply stays a raw JsonObject, which HistoryBroadcastCallback parses element by
         * element.
         */
        public fun getHistoryBroadcast(ctx: Context) {
            NetworkHelper.getCachedRestAPI<JsonObject>(ctx,
                    "getHistoryBroadcast",
                    JsonObject::class.java,
                    0L, HistoryBroadcastCallback(), RCall {
                        val api = ApiFactory.getService()
                        api.getHistoryBroadcast2(NetworkHelper.getRequestHeader()) }.rCall())
        }
        public fun  getChart(ctx: Context) {
            NetworkHelper.getCachedRestAPI<NewSongManager>(ctx,
                    "getChart",
                    NewSongManager::class.java,
                    0L, ChartCallback(), RCall {
                        val api = ApiFactory.getService()
                        api.getChartTracks2(NetworkHelper.getRequestHeader())
                    }.rCall())
        }
        /**
         * The API receives month, day, year and hour, then 0 and "DESC". This order differs from
         * this method's own parameter order.
         */
        public fun getSearchHistory(ctx: Context, year: Int, month: Int, day: Int, hour: Int) {
            NetworkHelper.getCachedRestAPI<JsonObject>(ctx,
                    "getSearchHistory",
                    JsonObject::class.java,
                    0L, SearchHistoryCallback(), RCall {
                        val api = ApiFactory.getService()
                        api.getsearchBroadcastAir2(NetworkHelper.getRequestHeader(), month, day, year, hour, 0,
                    "DESC") }.rCall())
        }
    }
}
