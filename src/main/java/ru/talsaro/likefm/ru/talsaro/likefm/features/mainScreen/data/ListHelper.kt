/*
 * Builds and refreshes three track lists on the main screen (history, chart and new songs) as rows
 * inflated into a LinearLayout. It keeps one Holder per row in a list that runs parallel to the
 * matching source list in StaticValues. Each inflate method first tears down the previous rows'
 * PlayerHelpers, then rebuilds every row, appends a blank spacer and starts an Rx interval timer.
 * That timer later calls the matching update method, which walks the same source list and rewrites
 * the Holder at each index. A row click either plays through the row's PlayerHelper or posts
 * message 44 to MainActivity.iMsg, carrying the list kind (1 chart, 2 new songs, 3 history) and
 * the row index. All state lives in the companion, so every caller shares the same holder lists
 * and timers.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.data

import android.content.Context
import android.graphics.Color
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import ru.talsaro.likefm.R
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.core.Utils.model.LikeDO
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Cover
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.ru.talsaro.likefm.core.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.RequestHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper

/**
 * Has no instance members; everything is reached through the companion object.
 */
class ListHelper {
    companion object {
        /**
         * Holds the views of one row plus the PlayerHelper made for that row. place, bgGradient
         * and timeText are nullable because only some layouts fill them: chart rows set place and
         * bgGradient, history rows set timeText, and new-songs rows set none of them.
         */
        data class Holder(
            val artist: TextView,
            val track: TextView,
            val cover: ImageView,
            val progressBar: ProgressBar,
            val cntPoll: TextView,
            val btnPoll: ImageView,
            val playerHelper: PlayerHelper,
            val place: TextView?,
            val llTrack: LinearLayout,
            val bgGradient: ImageView?,
            val timeText: TextView?
        )

        /**
         * Index i holds the row for StaticValues.arrHistory[i]. updateHistoryTracks depends on
         * this index match to find the row for each track.
         */
        val arrTracksHistory = ArrayList<Holder>()
        /**
         * Reads ConfigClass.DARKMODE at call time, and both the inflate and the update paths call
         * it, so a mode change shows up on the next refresh. Eight-digit colors are ARGB for
         * Color.parseColor: #16DCDCDC is the light grey at alpha 0x16, about 9% opaque.
         */
        private fun setListTheme(holderPoll: Holder) {
            if (ConfigClass.DARKMODE) {
                holderPoll.artist.setTextColor(Color.parseColor("#DCDCDC"))
                holderPoll.track.setTextColor(Color.parseColor("#DCDCDC"))

                holderPoll.cntPoll.setTextColor(Color.parseColor("#DCDCDC"))
                holderPoll.llTrack.setBackgroundColor(Color.parseColor("#16DCDCDC"))
                // Safe calls are used because these Holder fields are null for layouts that lack
                // the view.
                holderPoll.place?.setTextColor(Color.parseColor("#DCDCDC"))
                holderPoll.bgGradient?.setImageResource(R.drawable.transparent_rect_dark)
                holderPoll.timeText?.setTextColor(Color.parseColor("#DCDCDC"))
            } else {
                // In light mode the artist is #353639 at alpha 0x80, about half opacity, under a
                // fully opaque track title.
                holderPoll.artist.setTextColor(Color.parseColor("#80353639"))
                holderPoll.track.setTextColor(Color.parseColor("#353639"))

                holderPoll.cntPoll.setTextColor(Color.parseColor("#777777"))
                // #20000000 is black at alpha 0x20, about 12.5% opaque, a faint shade behind the
                // row.
                holderPoll.llTrack.setBackgroundColor(Color.parseColor("#20000000"))
                holderPoll.place?.setTextColor(Color.parseColor("#30353639"))
                holderPoll.bgGradient?.setImageResource(R.drawable.transparent_rect)
                holderPoll.timeText?.setTextColor(Color.parseColor("#353639"))
            }
        }

        /**
         * Picks the list from modePlayer2: 1 chart, 2 new songs, 3 history; any other value does
         * nothing. player1isOpen is only passed on to the history list, where it decides between
         * local playback and a message.
         */
        fun inflateNextTracks(
            ctx: Context,
            layoutInflater: LayoutInflater,
            trackPollContainer: LinearLayout,
            player1isOpen: Boolean,
            modePlayer2: Int
        ) {
            if (modePlayer2 == 1)
                inflateChartTracks(ctx, layoutInflater, trackPollContainer)
            if (modePlayer2 == 2)
                inflateNewSongsTracks(ctx, layoutInflater, trackPollContainer)
            if (modePlayer2 == 3)
                inflateHistoryTracks(ctx, layoutInflater, trackPollContainer, player1isOpen)
        }


        /**
         * Rebuilds the history rows from StaticValues.arrHistory using the item_search layout.
         * player1 is captured by the row listeners and by the refresh timer, so a later change in
         * whether player 1 is open only takes effect when this method runs again.
         */
        fun inflateHistoryTracks(
            ctx: Context,
            layoutInflater: LayoutInflater,
            trackPollContainer: LinearLayout,
            player1: Boolean
        ) {
            // Each old row's PlayerHelper gets remove() before the holders are cleared; clearing
            // first would drop the only references to them here.
            for (i in arrTracksHistory) {
                i.playerHelper.remove()
            }
            arrTracksHistory.clear()
            // An empty history returns before removeAllViews. The earlier rows stay in the
            // container while arrTracksHistory is now empty, and no new timer is started.
            if (StaticValues.arrHistory.isEmpty()) return
            trackPollContainer.removeAllViews()
            var iter = 0
            // The play queue is set to the history list, so the index a row sends on click is a
            // position in arrHistory.
            StaticValues.arrQueue = StaticValues.arrHistory
            StaticValues.arrHistory.forEach {
                // The current counter and track are copied into vals so each row's listeners keep
                // their own values. A lambda that read the var iter instead would see its final
                // value, for example 3 after three rows.
                val index = iter
                val track = it
                try {
                    // Inflating with a null parent ignores the layout_* attributes of the row's
                    // root, so addView below gives the row the container's default LinearLayout
                    // params.
                    val item = layoutInflater.inflate(R.layout.item_search, null)

                    val holderView = Holder(
                        item.findViewById(R.id.artist),
                        item.findViewById(R.id.track),
                        item.findViewById(R.id.cover),
                        item.findViewById(R.id.progressBar),
                        item.findViewById(R.id.cntPoll),
                        item.findViewById(R.id.btn_poll),
                        PlayerHelper(
                            ctx, item.findViewById(R.id.progressBar), item.findViewById(R.id.btn_poll),
                            item.findViewById(R.id.cntPoll), it
                        ),
                        null,
                        item.findViewById(R.id.lltrack),
                        null,
                        item.findViewById(R.id.timeText)
                    )
                    trackPollContainer.addView(item)

                    setListTheme(holderView)

                    holderView.artist.text = it.short.titleExecutorFull
                    holderView.track.text = it.short.titleTrack
                    // The time shown prefers wasBroadcast.time, then lastTimeStringTime, and falls
                    // back to "--:--" when both are null.
                    if (it.wasBroadcast == null) {
                        if (it.lastTimeStringTime == null) {
                            holderView.timeText?.text = "--:--"
                        } else
                            holderView.timeText?.text = it.lastTimeStringTime
                    } else
                        holderView.timeText?.text = it.wasBroadcast.time
                    // Only a track with a cover gets its image loaded and gets click and
                    // long-click listeners; a track without one shows text only.
                    if (it.short.cover != null) {
                        // The cover is stored as a loose object and converted to Cover through
                        // StaticValues.getObject. A failed cast throws, and the catch below skips
                        // this row's holder.
                        val cover = StaticValues.getObject(it.short.cover, Cover::class.java) as Cover

                        Glide.with(ctx)
                            .load(cover.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderView.cover)

                        // With player 1 open, the row plays through its own PlayerHelper with kind
                        // 3 and its index. Otherwise it sends what=44, arg1=3, arg2=index; tapping
                        // the third row sends (44, 3, 2). If iMsg is null, nothing happens.
                        holderView.cover.setOnClickListener {
                            if (player1)
                                holderView.playerHelper.playAnotherFileNewSong(track, 3, index)
                            else
                                MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 3, index))

                        }
                        holderView.track.setOnClickListener {
                            if (player1)
                                holderView.playerHelper.playAnotherFileNewSong(track, 3, index)
                            else
                                MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 3, index))

                        }
                        holderView.artist.setOnClickListener {
                            if (player1)
                                holderView.playerHelper.playAnotherFileNewSong(track, 3, index)
                            else
                                MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 3, index))

                        }
                        // Long-press copies artist and title. Returning true consumes the event,
                        // so the click listener does not also fire.
                        holderView.track.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(
                                ctx, track.short.titleExecutorFull, track.short.titleTrack
                            )
                            true
                        }
                        holderView.artist.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(
                                ctx, track.short.titleExecutorFull, track.short.titleTrack
                            )
                            true
                        }
                    }
                    // The holder is added only after its whole row succeeded. On an exception the
                    // view may already be in the container without a holder, while iter still
                    // advances, so click indexes keep matching arrHistory positions.
                    arrTracksHistory.add(holderView)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                iter += 1
            }
            // The previous timer is disposed first so repeated inflations do not stack refreshes.
            // interval first ticks after 30 seconds and then every 30. observeOn moves the update
            // to the main thread, which the view changes need. The lambda holds ctx and the
            // container until disposed.
            subForUpdate?.dispose()
            subForUpdate =
                Observable.interval(30, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        updateHistoryTracks(ctx, trackPollContainer, player1)
                    }

            // The spacer goes after every track row, so it is always last in the container.
            addEmpty(ctx, trackPollContainer)
        }

        /**
         * Appends an empty LinearLayout whose height is 90 times ConfigClass.density in pixels.
         * With density 2.75 that is 247.5, which toInt truncates to 247.
         */
        private fun addEmpty(ctx: Context, trackPollContainer: LinearLayout) {
            val linView = LinearLayout(ctx)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (90 * ConfigClass.density).toInt()
            )
            linView.layoutParams = params
            trackPollContainer.addView(linView)
        }

        /**
         * Holds the running history refresh timer; it is null until the first history inflation.
         * Each of the three fields keeps at most one live timer for its list.
         */
        private var subForUpdate: Disposable? = null
        private var subForChart: Disposable? = null
        private var subForNewSongs: Disposable? = null

        /**
         * Ends the history, chart and new-songs refresh timers. MainActivity calls it when it is
         * destroyed; the next inflation starts them again.
         */
        fun disposeTimers() {
            subForUpdate?.dispose()
            subForChart?.dispose()
            subForNewSongs?.dispose()
        }

        /**
         * Makes the same choice as the inline listeners in inflateHistoryTracks: local playback
         * with kind 3 when player 1 is open, otherwise message 44 with arg1 3 and the row index.
         */
        private fun doPlayHistory(
            player1isOpen: Boolean,
            holderPoll: ListHelper.Companion.Holder,
            trackItem: NewSongsTrack,
            i: Int
        ) {
            if (player1isOpen)
                holderPoll.playerHelper.playAnotherFileNewSong(trackItem, 3, i)
            else
                MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 3, i))
        }

        /**
         * Rewrites the existing history rows in place, pairing arrHistory[i] with
         * arrTracksHistory[i]; it never adds or removes rows. If arrHistory has grown past the
         * holder list, each extra index throws inside the inner try and is skipped.
         */
        fun updateHistoryTracks(
            ctx: Context,
            trackPollContainer: LinearLayout,
            player1: Boolean
        ) {
            try {
                var iter = 0
                StaticValues.arrHistory.forEach {
                    val ind = iter
                    val track = it
                    // The per-track try lets one failing track be skipped while the rest of the
                    // rows still update.
                    try {
                        val holderPoll = arrTracksHistory[iter]
                        if (trackPollContainer == null) return
                        setListTheme(holderPoll)

                        holderPoll.artist.text = it.short.titleExecutorFull
                        holderPoll.track.text = it.short.titleTrack
                        // When poll is null, the row keeps whatever count and poll-button listener
                        // it had before.
                        if (it.poll != null) {
                            holderPoll.cntPoll.text = it.poll!!.balSummaObject.toString()
                            // A tap plays the select effect and sends a poll for the track's
                            // uidTrack as a string. it here is the forEach track, since the click
                            // lambda names its own parameter v.
                            holderPoll.btnPoll.setOnClickListener { v ->
                                UIHelper.effectSelectItem(v)
                                RequestHelper.pollForTrack(ctx, it.poll!!.uidTrack.toString())
                            }
                        }
                        // Builds a LikeDO from uidTrack as a Long and checks the saved like list.
                        // A liked track gets the filled icon and its count plus one, so a
                        // balSummaObject of 12 shows 13. Otherwise the icon follows DARKMODE.
                        if (ConfigClass.persDO.containsInLikeList(LikeDO(it.short.uidTrack.toLong()))) {
                            holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                            if (it.poll != null)
                                holderPoll.cntPoll.text = (it.poll!!.balSummaObject + 1).toString()
                        } else if (ConfigClass.DARKMODE)
                            holderPoll.btnPoll.setImageResource(R.drawable.like_dark)
                        else
                            holderPoll.btnPoll.setImageResource(R.drawable.like)
                        // Reloading the cover and setting the listeners again replaces the earlier
                        // ones with listeners bound to the track now at this index.
                        if (it.short.cover != null) {
                            val cover = StaticValues.getObject(it.short.cover, Cover::class.java) as Cover

                            Glide.with(ctx)
                                .load(cover.cover150)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(holderPoll.cover)

                            // Listeners use the player1 passed to this call, which for timer
                            // refreshes is the value given at inflation.
                            holderPoll.cover.setOnClickListener {
                                doPlayHistory(player1, holderPoll, track, ind)
                            }
                            holderPoll.track.setOnClickListener {
                                doPlayHistory(player1, holderPoll, track, ind)
                            }
                            holderPoll.artist.setOnClickListener {
                                doPlayHistory(player1, holderPoll, track, ind)
                            }
                            holderPoll.track.setOnLongClickListener {
                                PlayerHelper.copyToClipboard(
                                    ctx, track.short.titleExecutorFull, track.short.titleTrack
                                )
                                true
                            }
                            holderPoll.artist.setOnLongClickListener {
                                PlayerHelper.copyToClipboard(
                                    ctx, track.short.titleExecutorFull, track.short.titleTrack
                                )
                                true
                            }
                        }
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                    }
                    iter += 1

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Index i holds the row for StaticValues.arrChart[i]; updateListChart relies on that
         * match.
         */
        val arrTracksChart = ArrayList<Holder>()

        /**
         * Same shape as inflateHistoryTracks but does not touch arrQueue. The refresh timer it
         * starts is kept in subForChart.
         */
        fun inflateChartTracks(
            ctx: Context, layoutInflater: LayoutInflater, trackPollContainer: LinearLayout
        ) {
            for (i in arrTracksChart) {
                i.playerHelper.remove()
            }
            arrTracksChart.clear()
            if (StaticValues.arrChart.isEmpty()) return

            trackPollContainer.removeAllViews()
            var ii = 0
            StaticValues.arrChart.forEach {
                val iter = ii
                // There is no per-row try here, so an exception in addPlayer leaves
                // inflateChartTracks before the spacer and the timer are set up.
                val item = layoutInflater.inflate(R.layout.item_chart2, null)
                addPlayer(ctx, item, it, iter, trackPollContainer)
                ii++
            }

            addEmpty(ctx, trackPollContainer)

            // interval emits first after one full period, here 1000 seconds. The previous timer is
            // disposed first, as for history.
            subForChart?.dispose()
            subForChart = Observable.interval(1000, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateListChart(ctx, trackPollContainer)
                }

        }

        /**
         * Builds one chart row from item_chart2. It fills place and the gradient but leaves
         * timeText null, and it shows the 1-based rank, so iter 0 shows "1".
         */
        private fun addPlayer(
            ctx: Context,
            itemView: View,
            track: NewSongsTrack,
            iter: Int,
            trackPollContainer: LinearLayout
        ) {
            val holderView = Holder(
                itemView.findViewById(R.id.artist),
                itemView.findViewById(R.id.track),
                itemView.findViewById(R.id.cover),
                itemView.findViewById(R.id.progressBar),
                itemView.findViewById(R.id.cntPoll),
                itemView.findViewById(R.id.btn_poll),
                PlayerHelper(
                    ctx, itemView.findViewById(R.id.progressBar), itemView.findViewById(R.id.btn_poll),
                    itemView.findViewById(R.id.cntPoll), track
                ),
                itemView.findViewById(R.id.place),
                itemView.findViewById(R.id.lltrack),
                itemView.findViewById(R.id.imgBGGradient),
                null
            )
            trackPollContainer.addView(itemView)
            setListTheme(holderView)

            holderView.artist.text = track.short.titleExecutorFull
            holderView.track.text = track.short.titleTrack
            holderView.place?.text = (iter + 1).toString()

            // As in the history list, a track without a cover shows its text but gets no listeners.
            if (track.short.cover != null) {
                val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover

                Glide.with(ctx)
                    .load(cover.cover150)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(holderView.cover)

                holderView.cover.setOnClickListener {
                    // Chart rows never play locally: every click sends what=44 with arg1 1 and the
                    // row index.
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, iter))
                }
                holderView.artist.setOnClickListener {
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, iter))
                }
                holderView.track.setOnClickListener {
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, iter))
                }
                holderView.track.setOnLongClickListener {
                    PlayerHelper.copyToClipboard(
                        ctx, track.short.titleExecutorFull, track.short.titleTrack
                    )
                    true
                }
                holderView.artist.setOnLongClickListener {
                    PlayerHelper.copyToClipboard(
                        ctx, track.short.titleExecutorFull, track.short.titleTrack
                    )
                    true
                }
            }
            // Rows are appended in source order, so positions in arrTracksChart match arrChart as
            // long as every addPlayer call finishes.
            arrTracksChart.add(holderView)
        }

        /**
         * Rewrites chart rows in place from arrChart. A single outer try means the first failure,
         * such as an index beyond arrTracksChart or a null poll, ends the pass, and later rows
         * keep their old content.
         */
        fun updateListChart(ctx: Context, trackPollContainer: LinearLayout) {
            try {
                var ii = 0
                StaticValues.arrChart.forEach {
                    val iter = ii
                    val track = it
                    val holderView = arrTracksChart[iter]
                    setListTheme(holderView)

                    holderView.artist.text = it.short.titleExecutorFull
                    holderView.track.text = it.short.titleTrack
                    // poll must be non-null for every chart track here; a null throws at !! and
                    // stops the pass at the outer catch.
                    holderView.cntPoll.text = it.poll!!.balSummaObject.toString()
                    holderView.btnPoll.setOnClickListener { v ->
                        UIHelper.effectSelectItem(v)
                        RequestHelper.pollForTrack(ctx, it.poll!!.uidTrack.toString())
                    }

                    // This uses the same like check as history: a liked track gets the filled icon
                    // and its count plus one.
                    if (ConfigClass.persDO.containsInLikeList(
                            LikeDO(it.short.uidTrack.toLong())
                        )
                    ) {
                        holderView.btnPoll.setImageResource(R.drawable.like_setted)
                        holderView.cntPoll.text = (it.poll!!.balSummaObject + 1).toString()
                    } else if (ConfigClass.DARKMODE)
                        holderView.btnPoll.setImageResource(R.drawable.like_dark)
                    else
                        holderView.btnPoll.setImageResource(R.drawable.like)
                    // The cover and the listeners are set again for the track now at this index,
                    // keeping kind 1 in the message.
                    if (it.short.cover != null) {
                        val cover = StaticValues.getObject(it.short.cover, Cover::class.java) as Cover
                        Glide.with(ctx)
                            .load(cover.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderView.cover)
                        holderView.cover.setOnClickListener {
                            MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, iter))
                        }
                        holderView.artist.setOnClickListener {
                            MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, iter))
                        }
                        holderView.track.setOnClickListener {
                            MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, iter))
                        }
                        holderView.track.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(
                                ctx, track.short.titleExecutorFull, track.short.titleTrack
                            )
                            true
                        }
                        holderView.artist.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(
                                ctx, track.short.titleExecutorFull, track.short.titleTrack
                            )
                            true
                        }
                    }
                    ii++
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * Index i holds the row for StaticValues.arrActiveNewSongs[i]; updateNewSongsTracks relies
         * on that match.
         */
        val arrTracksNewSongs = ArrayList<Holder>()

        /**
         * Rebuilds the new-songs rows with the item_poll layout, which uses none of the optional
         * Holder views. It follows the chart flow but also sets arrQueue.
         */
        fun inflateNewSongsTracks(
            ctx: Context, layoutInflater: LayoutInflater, trackPollContainer: LinearLayout
        ) {
            for (i in arrTracksNewSongs) {
                i.playerHelper.remove()
            }
            arrTracksNewSongs.clear()
            // An empty list returns before removeAllViews, leaving earlier rows on screen and
            // starting no new timer.
            if (StaticValues.arrActiveNewSongs.isEmpty()) return

            trackPollContainer.removeAllViews()
            // The play queue is set to the new-songs list, so click indexes are positions in
            // arrActiveNewSongs.
            StaticValues.arrQueue = StaticValues.arrActiveNewSongs
            var ii = 0
            StaticValues.arrActiveNewSongs.forEach {
                val iter = ii
                val track = it
                val item = layoutInflater.inflate(R.layout.item_poll, null)
                // The three trailing nulls are place, bgGradient and timeText, which this layout
                // does not provide.
                val holderView = Holder(
                    item.findViewById(R.id.artist),
                    item.findViewById(R.id.track),
                    item.findViewById(R.id.cover),
                    item.findViewById(R.id.progressBar),
                    item.findViewById(R.id.cntPoll),
                    item.findViewById(R.id.btn_poll),
                    PlayerHelper(
                        ctx, item.findViewById(R.id.progressBar), item.findViewById(R.id.btn_poll),
                        item.findViewById(R.id.cntPoll), it
                    ),
                    null,
                    item.findViewById(R.id.lltrack),
                    null ,null
                )
                trackPollContainer.addView(item)

                setListTheme(holderView)

                holderView.artist.text = it.short.titleExecutorFull
                holderView.track.text = it.short.titleTrack

                // As in the history list, a track without a cover shows its text but gets no
                // listeners.
                if (it.short.cover != null) {
                    val cover = StaticValues.getObject(it.short.cover, Cover::class.java) as Cover

                    Glide.with(ctx)
                        .load(cover.cover150)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holderView.cover)

                    // New-songs clicks always send what=44 with arg1 2 and the row index, whatever
                    // the state of player 1.
                    holderView.cover.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, iter))
                    }
                    holderView.artist.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, iter))
                    }
                    holderView.track.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, iter))
                    }
                    holderView.track.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(
                            ctx, track.short.titleExecutorFull, track.short.titleTrack
                        )
                        true
                    }
                    holderView.artist.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(
                            ctx, track.short.titleExecutorFull, track.short.titleTrack
                        )
                        true
                    }
                }
                // The holder is appended in source order to keep index parity with
                // arrActiveNewSongs.
                arrTracksNewSongs.add(holderView)

                ii++
            }


            addEmpty(ctx, trackPollContainer)

            // Like the chart refresh, this timer's first tick is 1000 seconds away, and the
            // previous one is disposed first.
            subForNewSongs?.dispose()
            subForNewSongs = Observable.interval(1000, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateNewSongsTracks(ctx, trackPollContainer)
                }
        }

        /**
         * Rewrites the new-songs rows in place from arrActiveNewSongs. As with the chart, one
         * outer try means the first failure ends the whole pass.
         */
        fun updateNewSongsTracks(ctx: Context, trackPollContainer: LinearLayout) {
            try {

                var ii = 0
                StaticValues.arrActiveNewSongs.forEach {
                    val iter = ii
                    val track = it
                    val holderView = arrTracksNewSongs[iter]
                    setListTheme(holderView)

                    holderView.artist.text = it.short.titleExecutorFull
                    holderView.track.text = it.short.titleTrack
                    // poll must be non-null here; a null throws at !! and the outer catch ends the
                    // refresh for all remaining rows.
                    holderView.cntPoll.text = it.poll!!.balSummaObject.toString()
                    holderView.btnPoll.setOnClickListener { v ->
                        UIHelper.effectSelectItem(v)
                        RequestHelper.pollForTrack(ctx, it.poll!!.uidTrack.toString())
                    }

                    // A liked track shows the filled icon and its count plus one, so 7 votes show
                    // as 8.
                    if (ConfigClass.persDO.containsInLikeList(
                            LikeDO(it.short.uidTrack.toLong())
                        )
                    ) {
                        holderView.btnPoll.setImageResource(R.drawable.like_setted)
                        holderView.cntPoll.text = (it.poll!!.balSummaObject + 1).toString()
                    } else if (ConfigClass.DARKMODE)
                        holderView.btnPoll.setImageResource(R.drawable.like_dark)
                    else
                        holderView.btnPoll.setImageResource(R.drawable.like)
                    // The cover and the listeners are set again for the track now at this index,
                    // keeping kind 2 in the message.
                    if (it.short.cover != null) {
                        val cover = StaticValues.getObject(it.short.cover, Cover::class.java) as Cover
                        Glide.with(ctx)
                            .load(cover.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderView.cover)
                        holderView.cover.setOnClickListener {
                            MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, iter))
                        }
                        holderView.artist.setOnClickListener {
                            MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, iter))
                        }
                        holderView.track.setOnClickListener {
                            MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, iter))
                        }
                        holderView.track.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(
                                ctx, track.short.titleExecutorFull, track.short.titleTrack
                            )
                            true
                        }
                        holderView.artist.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(
                                ctx, track.short.titleExecutorFull, track.short.titleTrack
                            )
                            true
                        }
                    }
                    ii++
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

}
