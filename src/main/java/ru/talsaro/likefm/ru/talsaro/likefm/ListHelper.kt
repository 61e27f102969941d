/*
 * Builds three vertical track lists (chart, new songs and history) inside a LinearLayout from the
 * arrays in StaticValues, and keeps them current with RxJava interval timers. inflateNextTracks
 * picks a list by mode. Each inflate method first releases and clears the old rows. It then
 * inflates one row per track, themes it, binds the text, the Glide cover and the click listeners,
 * appends a bottom spacer and restarts that list's timer. Each timer tick calls the matching
 * update method, which walks the same source array and reaches each row by position in the holder
 * list, so updates work only after an inflate has filled that list in the same order. The holder
 * lists, the timer subscriptions and StaticValues.arrQueue are shared companion-level state, and
 * disposeTimers stops all three timers.
 */
package ru.talsaro.likefm.ru.talsaro.likefm

import android.annotation.SuppressLint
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity
import ru.talsaro.likefm.PlayerHelper
import ru.talsaro.likefm.R
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.core.Utils.model.LikeDO
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Cover
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.ru.talsaro.likefm.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.network.RequestHelper

/**
 * All state and methods live in the companion object, so callers use ListHelper's members directly
 * and never create an instance.
 */
class ListHelper {
    companion object {
        /**
         * Subscription of the history refresh timer; it is replaced each time the history list is
         * inflated.
         */
        private var subForUpdate: Disposable? = null
        /**
         * Subscription of the chart refresh timer; it is replaced each time the chart is inflated.
         */
        private var subForChart: Disposable? = null
        /**
         * Subscription of the new songs refresh timer; it is replaced each time that list is
         * inflated.
         */
        private var subForNewSongs: Disposable? = null
        /**
         * Rows of the history list; position k should belong to StaticValues.arrHistory[k],
         * because updateHistoryTracks pairs them by index.
         */
        val arrTracksHistory: ArrayList<Holder> = arrayListOf()
        /**
         * Rows of the chart list, in the order of StaticValues.arrChart; updateListChart pairs
         * them by index.
         */
        val arrTracksChart: ArrayList<Holder> = arrayListOf()
        /**
         * Rows of the new songs list, in the order of StaticValues.arrActiveNewSongs;
         * updateNewSongsTracks pairs them by index.
         */
        val arrTracksNewSongs: ArrayList<Holder> = arrayListOf()

        /** Ends the list refresh timers; MainActivity calls it when it is destroyed. */
        fun disposeTimers() {
            // Safe calls skip timers that were never started. dispose does not null the fields,
            // and a later inflate disposes them again before replacing them, which RxJava allows.
            subForUpdate?.dispose()
            subForChart?.dispose()
            subForNewSongs?.dispose()
        }

        /**
         * Chooses the text and background colours from ConfigClass.DARKMODE at call time. The
         * three nullable views are set only when the row's layout has them. Both inflate and every
         * refresh call this, so a mode change shows up in the list at its next timer tick.
         */
        private fun setListTheme(holderPoll: Holder) {
            if (ConfigClass.DARKMODE) {
                holderPoll.artist.setTextColor(Color.parseColor("#DCDCDC"))
                holderPoll.track.setTextColor(Color.parseColor("#DCDCDC"))
                holderPoll.cntPoll.setTextColor(Color.parseColor("#DCDCDC"))
                holderPoll.llTrack.setBackgroundColor(Color.parseColor("#16DCDCDC"))
                holderPoll.place?.setTextColor(Color.parseColor("#DCDCDC"))
                holderPoll.bgGradient?.setImageResource(R.drawable.transparent_rect_dark)
                holderPoll.timeText?.setTextColor(Color.parseColor("#DCDCDC"))
            } else {
                holderPoll.artist.setTextColor(Color.parseColor("#80353639"))
                holderPoll.track.setTextColor(Color.parseColor("#353639"))
                holderPoll.cntPoll.setTextColor(Color.parseColor("#777777"))
                holderPoll.llTrack.setBackgroundColor(Color.parseColor("#20000000"))
                holderPoll.place?.setTextColor(Color.parseColor("#30353639"))
                holderPoll.bgGradient?.setImageResource(R.drawable.transparent_rect)
                holderPoll.timeText?.setTextColor(Color.parseColor("#353639"))
            }
        }

        /**
         * Views of one inflated row. place, bgGradient and timeText are null when the layout lacks
         * them: history has only timeText, chart has place and bgGradient, new songs have none.
         * playerHelper is built on the same progressBar, btn_poll and cntPoll views.
         */
        data class Holder(val artist: TextView, val track: TextView, val cover: ImageView,
                          val progressBar: ProgressBar, val cntPoll: TextView, val btnPoll: ImageView,
                          val playerHelper: PlayerHelper, val place: TextView?, val llTrack: LinearLayout,
                          val bgGradient: ImageView?, val timeText: TextView?)

        /**
         * Only modes 1 (chart), 2 (new songs) and 3 (history) are handled. Any other value leaves the
         * container unchanged.
         */
        fun inflateNextTracks(ctx: Context, layoutInflater: LayoutInflater, trackPollContainer: LinearLayout, player1isOpen: Boolean, modePlayer2: Int) {
            /**
             * Separate if checks rather than else branches; since modePlayer2 holds one value, at
             * most one branch runs. Only the history list receives player1isOpen.
             */
            if (modePlayer2 == 1) {
                ListHelper.inflateChartTracks(ctx, layoutInflater, trackPollContainer)
            }
            if (modePlayer2 == 2) {
                ListHelper.inflateNewSongsTracks(ctx, layoutInflater, trackPollContainer)
            }
            if (modePlayer2 == 3) {
                ListHelper.inflateHistoryTracks(ctx, layoutInflater, trackPollContainer, player1isOpen)
            }
        }

        /**
         * Rebuilds the history list from StaticValues.arrHistory. Each row is built inside its own
         * try, so a failing track is skipped and the rest are still shown.
         */
        fun inflateHistoryTracks(ctx: Context, layoutInflater: LayoutInflater, trackPollContainer: LinearLayout, player1: Boolean) {
            // Each old row's PlayerHelper is released before its holder is dropped from the list.
            arrTracksHistory.forEach {
                it.playerHelper.remove()
            }
            arrTracksHistory.clear()
            // On an empty history the method returns before removeAllViews and before touching the
            // timer. The container keeps its old views, the holder list stays empty, and the
            // previous timer keeps running.
            if (StaticValues.arrHistory.isEmpty()) return
            trackPollContainer.removeAllViews()
            // This is a reference assignment, so arrQueue and arrHistory are the same list object
            // afterwards, and a change through either name is seen through both.
            StaticValues.arrQueue = StaticValues.arrHistory
            // i advances for every track, including one whose row throws, so the index given to
            // doPlayHistory is always the track's position in arrHistory.
            var i: Int = 0
            StaticValues.arrHistory.forEach { track->
                try {
                    // With a null parent, the layout_ attributes on the layout root are not
                    // applied; addView later gives the row the container's default layout params.
                    val itemView = layoutInflater.inflate(R.layout.item_search, null)
                    // The PlayerHelper is built on the same progressBar, btn_poll and cntPoll
                    // views that the holder exposes, so both act on one set of widgets.
                    val holderPoll = Holder(itemView.findViewById(R.id.artist),
                            itemView.findViewById(R.id.track),
                            itemView.findViewById(R.id.cover),
                            itemView.findViewById(R.id.progressBar),
                            itemView.findViewById(R.id.cntPoll),
                            itemView.findViewById(R.id.btn_poll),
                            PlayerHelper(ctx, itemView.findViewById(R.id.progressBar),
                                    itemView.findViewById(R.id.btn_poll),
                                    itemView.findViewById(R.id.cntPoll), track
                            ),  place = null, llTrack = itemView.findViewById(R.id.lltrack),
                            bgGradient = null,
                            timeText =  itemView.findViewById(R.id.timeText)
                    )
                    // The row is attached before it is filled, so if a later step throws, the row
                    // stays in the container without being added to arrTracksHistory.
                    trackPollContainer.addView(itemView)
                   setListTheme(holderPoll)
                    holderPoll.artist.text = track.short.titleExecutorFull
                    holderPoll.track.text = track.short.titleTrack
                    // Precedence of the time text: wasBroadcast.time, then lastTimeStringTime,
                    // then "--:--". For example, wasBroadcast is null and lastTimeStringTime is
                    // null, so the row shows "--:--".
                    if (track.wasBroadcast == null) {
                        if (track.lastTimeStringTime == null) {
                            holderPoll.timeText?.text = "--:--"
                        } else {
                            holderPoll.timeText?.text = track.lastTimeStringTime
                        }
                    } else {
                        holderPoll.timeText?.text = track.wasBroadcast.time
                    }
                    // The cover field is converted into a Cover through StaticValues.getObject,
                    // and only its cover150 address is loaded. Without a cover, the row gets no
                    // tap or long-tap listeners.
                    if (track.short.cover != null) {
                        val coverMapped = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                        Glide.with(ctx).load(coverMapped.cover150)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(holderPoll.cover)

                        // Copies the loop counter into a val. A lambda that captured the var i
                        // itself would read its value at tap time, after the loop has finished.
                        val idxTrack = i
                        holderPoll.cover.setOnClickListener {
                            doPlayHistory(player1, holderPoll, track, idxTrack)
                        }
                        holderPoll.track.setOnClickListener {
                            doPlayHistory(player1, holderPoll, track, idxTrack)
                        }
                        holderPoll.artist.setOnClickListener {
                            doPlayHistory(player1, holderPoll, track, idxTrack)
                        }
                        // Returning true consumes the long press, so no ordinary click fires after
                        // it. The artist and the title are passed to the clipboard helper.
                        holderPoll.track.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                            true
                        }
                        holderPoll.artist.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                            true
                        }
                    }
                    // Only rows built without an exception reach the holder list.
                    arrTracksHistory.add(holderPoll)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                i++
            }
            // Refreshes poll counts, like icons and listeners every 30 seconds on the main thread.
            // The subscription is kept in subForUpdate, and the previous one is disposed first.
            subForUpdate?.dispose()
            subForUpdate = io.reactivex.Observable.interval(30L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateHistoryTracks(ctx, trackPollContainer, player1)
                    })
            // The spacer goes after the rows, so it is always the last child of the container.
            addEmpty(ctx, trackPollContainer)
        }

        /**
         * Appends a full-width blank view that is 90 dp tall. With ConfigClass.density at 2.0, for
         * example, the height is (90 * 2.0).toInt() = 180 px.
         */
        private fun addEmpty(ctx: Context, trackPollContainer: LinearLayout) {
            //make empty place in end
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (90 * ConfigClass.density).toInt())
            // The spacer is created from ctx in code, not inflated, and has no content.
            val emptyView = LinearLayout(ctx)
            emptyView.layoutParams = layoutParams
            trackPollContainer.addView(emptyView)
        }

        /**
         * Starts playback of the history track at position idx, either inside the row or through
         * MainActivity, depending on player1isOpen.
         */
        private fun doPlayHistory(player1isOpen: Boolean, holderPoll: Holder, track: NewSongsTrack, idx: Int) {
            if (player1isOpen) {
                // The call passes 3 as the mode, so the row's own PlayerHelper plays the track and
                // treats it as part of the history list.
                holderPoll.playerHelper.playAnotherFileNewSong(track, 3, idx)
            } else {
                // arg1 is the list mode (1 chart, 2 new songs, 3 history, matching modePlayer2) and
                // arg2 is the row index. handleMessage is called directly, so it runs
                // synchronously here. If iMsg is null, the tap does nothing.
                MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 3, idx))
            }
        }

        /**
         * Refreshes the history rows in place without inflating. Row k of arrTracksHistory is
         * paired with track k of arrHistory. If arrHistory has more entries than there are
         * holders, the index lookup throws for each extra track, and the per-row catch prints it
         * and moves on.
         */
        @SuppressLint("SetTextI18n")
        fun updateHistoryTracks(ctx: Context, trackPollContainer: LinearLayout, player1: Boolean) {
            try {
                var i = 0
                StaticValues.arrHistory.forEach { track ->
                    try {
                        val holderPoll = arrTracksHistory[i]
                        trackPollContainer ?: return
                        setListTheme(holderPoll)
                        holderPoll.artist.text = track.short.titleExecutorFull
                        holderPoll.track.text = track.short.titleTrack
                        // Only a track with poll data gets a count and a vote handler; otherwise
                        // cntPoll and btnPoll keep whatever they showed before.
                        if (track.poll != null) {
                            holderPoll.cntPoll.text = track.poll.balSummaObject.toString()
                            // The listener is set again on each refresh; a view keeps one click
                            // listener, so the old one is replaced rather than stacked.
                            holderPoll.btnPoll.setOnClickListener {
                                UIHelper.effectSelectItem(it)
                                RequestHelper.pollForTrack(ctx, track.poll.uidTrack.toString())
                            }
                        }
                        // A track in the saved like list shows its count raised by one in the view
                        // only. For example, balSummaObject 12 shows as "13".
                        if (ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack.toLong()))) {
                            holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                            if (track.poll != null) {
                                holderPoll.cntPoll.text = (track.poll.balSummaObject + 1).toString()
                            }
                        } else {
                            // Unliked tracks get the like icon that matches the current theme.
                            if (ConfigClass.DARKMODE) holderPoll.btnPoll.setImageResource(R.drawable.like_dark)
                            else holderPoll.btnPoll.setImageResource(R.drawable.like)
                        }
                        if (track.short.cover != null) {
                            val coverMapped = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                            Glide.with(ctx).load(coverMapped.cover150)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(holderPoll.cover)
                            // The listeners are set again with the row's current index, so they
                            // follow the position in arrHistory at this refresh.
                            val idxTrack = i
                            holderPoll.cover.setOnClickListener {
                                doPlayHistory(player1, holderPoll, track, idxTrack)
                            }
                            holderPoll.track.setOnClickListener {
                                doPlayHistory(player1, holderPoll, track, idxTrack)
                            }
                            holderPoll.artist.setOnClickListener {
                                doPlayHistory(player1, holderPoll, track, idxTrack)
                            }
                            holderPoll.track.setOnLongClickListener {
                                PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                                true
                            }
                            holderPoll.artist.setOnLongClickListener {
                                PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                                true
                            }
                        }
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                    }
                    i++
                }
            } catch(ex: Exception) { ex.printStackTrace() }
        }

        /**
         * Rebuilds the chart from StaticValues.arrChart. Unlike history and new songs, it leaves
         * StaticValues.arrQueue unchanged, and its rows are built without a try, so an exception
         * leaves the method.
         */
        fun inflateChartTracks(ctx: Context, layoutInflater: LayoutInflater, trackPollContainer: LinearLayout) {
            arrTracksChart.forEach {
                it.playerHelper.remove()
            }
            arrTracksChart.clear()
            // On an empty chart the old holders are already cleared, but the old views stay on
            // screen and the old timer keeps running.
            if (StaticValues.arrChart.isEmpty()) return
            trackPollContainer.removeAllViews()
            var i = 0
            StaticValues.arrChart.forEach { track ->
                val itemView = layoutInflater.inflate(R.layout.item_chart2, null)
                // i++ passes the current value and then increments it, so the first row gets 0,
                // the second gets 1, and so on.
                addPlayer(ctx, itemView, track, i++, trackPollContainer)
            }
            addEmpty(ctx, trackPollContainer)
            // The period is 1000 seconds (about 16.7 minutes). The first refresh also comes only
            // after that delay. The previous timer is disposed first.
            subForChart?.dispose()
            subForChart = io.reactivex.Observable.interval(1000L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateListChart(ctx, trackPollContainer)
                    })
        }

        /**
         * Builds one chart row from an inflated item_chart2 view, attaches it to the container and
         * records its holder in arrTracksChart in call order.
         */
        private fun addPlayer(ctx: Context, itemView: View, track: NewSongsTrack, idx: Int, trackPollContainer: LinearLayout) {
            val holderPoll = Holder(itemView.findViewById(R.id.artist),
                    itemView.findViewById(R.id.track),
                    itemView.findViewById(R.id.cover),
                    itemView.findViewById(R.id.progressBar),
                    itemView.findViewById(R.id.cntPoll),
                    itemView.findViewById(R.id.btn_poll),
                    PlayerHelper(ctx, itemView.findViewById(R.id.progressBar),
                            itemView.findViewById(R.id.btn_poll),
                            itemView.findViewById(R.id.cntPoll), track
                    ),  itemView.findViewById(R.id.place), llTrack = itemView.findViewById(R.id.lltrack),
                    bgGradient = itemView.findViewById(R.id.imgBGGradient),
                    timeText = null
            )
            trackPollContainer.addView(itemView)
            setListTheme(holderPoll)
            holderPoll.artist.text = track.short.titleExecutorFull
            holderPoll.track.text = track.short.titleTrack
            // Place numbers start at 1: idx 0 shows "1" and idx 9 shows "10".
            holderPoll.place?.text = (idx + 1).toString()
            // As in the history list, a track without a cover shows its text but gets no listeners.
            if (track.short.cover != null) {
                val coverMapped = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                Glide.with(ctx).load(coverMapped.cover150)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holderPoll.cover)

                holderPoll.cover.setOnClickListener {
                    // Taps send mode 1 with the row index to MainActivity.iMsg; if that handler is
                    // null, nothing happens.
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, idx))
                }
                holderPoll.artist.setOnClickListener {
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, idx))
                }
                holderPoll.track.setOnClickListener {
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, idx))
                }
                holderPoll.track.setOnLongClickListener {
                    PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                    true
                }
                holderPoll.artist.setOnLongClickListener {
                    PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                    true
                }
            }
            // The holder is added last, after its listeners are set, so arrTracksChart matches the
            // order of the rows in the container.
            arrTracksChart.add(holderPoll)
        }

        /**
         * The whole walk sits in one try, so the first exception, such as a missing holder for an
         * extra track, stops the refresh for that row and every row after it.
         */
        fun updateListChart(ctx: Context, trackPollContainer: LinearLayout) = try {
            var i = 0
            StaticValues.arrChart.forEach { track ->
                val holderPoll = arrTracksChart[i]
                setListTheme(holderPoll)
                holderPoll.artist.text = track.short.titleExecutorFull
                holderPoll.track.text = track.short.titleTrack
                // Unlike history, poll is assumed non-null for chart tracks. A null fails the
                // refresh through the catch below.
                holderPoll.cntPoll.text = track.poll.balSummaObject.toString()
                // Sending a vote runs the selection effect on the tapped view and then the poll
                // request for the track's uidTrack.
                holderPoll.btnPoll.setOnClickListener {
                    UIHelper.effectSelectItem(it)
                    RequestHelper.pollForTrack(ctx, track.poll.uidTrack.toString())
                }
                if (ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack.toLong()))) {
                    holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                    // As in history, a liked track shows balSummaObject plus one, which is never
                    // stored back into the track.
                    holderPoll.cntPoll.text = (track.poll.balSummaObject + 1).toString()
                } else {
                    if (ConfigClass.DARKMODE) holderPoll.btnPoll.setImageResource(R.drawable.like_dark)
                    else holderPoll.btnPoll.setImageResource(R.drawable.like)
                }
                if (track.short.cover != null) {
                    val coverMapped = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                    Glide.with(ctx).load(coverMapped.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderPoll.cover)
                    // Freezes this refresh's index for the tap listeners below.
                    val idx = i
                    holderPoll.cover.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, idx))
                    }
                    holderPoll.artist.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, idx))
                    }
                    holderPoll.track.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 1, idx))
                    }
                    holderPoll.track.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }
                    holderPoll.artist.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }
                }
                i++
            }
        } catch (ex: Exception) { ex.printStackTrace() }

        /**
         * Rebuilds the new songs list from StaticValues.arrActiveNewSongs and makes that list the
         * active queue. No try wraps the rows, so a failure on one track leaves the method before
         * the spacer and the timer are added.
         */
        fun inflateNewSongsTracks(ctx: Context, layoutInflater: LayoutInflater, trackPollContainer: LinearLayout) {
            arrTracksNewSongs.forEach {
                it.playerHelper.remove()
            }
            arrTracksNewSongs.clear()
            if (StaticValues.arrActiveNewSongs.isEmpty()) return
            trackPollContainer.removeAllViews()
            // arrQueue becomes the same list object as arrActiveNewSongs, not a copy.
            StaticValues.arrQueue = StaticValues.arrActiveNewSongs
            var i = 0
            StaticValues.arrActiveNewSongs.forEach { track ->
                val itemView = layoutInflater.inflate(R.layout.item_poll, null)
                // item_poll has no place, gradient or time view, so those holder fields are null
                // and setListTheme skips them.
                val holderPoll = Holder(itemView.findViewById(R.id.artist),
                        itemView.findViewById(R.id.track),
                        itemView.findViewById(R.id.cover),
                        itemView.findViewById(R.id.progressBar),
                        itemView.findViewById(R.id.cntPoll),
                        itemView.findViewById(R.id.btn_poll),
                        PlayerHelper(ctx, itemView.findViewById(R.id.progressBar),
                                itemView.findViewById(R.id.btn_poll),
                                itemView.findViewById(R.id.cntPoll), track
                        ), place = null, llTrack = itemView.findViewById(R.id.lltrack),
                        bgGradient = null, timeText = null
                )
                trackPollContainer.addView(itemView)
                setListTheme(holderPoll)
                holderPoll.artist.text = track.short.titleExecutorFull
                holderPoll.track.text = track.short.titleTrack
                // As in the history list, a track without a cover shows its text but gets no
                // listeners.
                if (track.short.cover != null) {
                    val coverMapped = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                    Glide.with(ctx).load(coverMapped.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderPoll.cover)
                    // Freezes i for the tap listeners; the row index matches the track's position
                    // in arrActiveNewSongs.
                    val idx = i
                    holderPoll.cover.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, idx))
                    }
                    holderPoll.artist.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, idx))
                    }
                    holderPoll.track.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, idx))
                    }
                    holderPoll.track.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }
                    holderPoll.artist.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }
                }
                // The holder is recorded after the row is complete, so arrTracksNewSongs keeps the
                // order in which rows appear.
                arrTracksNewSongs.add(holderPoll)
                i++
            }
            addEmpty(ctx, trackPollContainer)
            // The period is 1000 seconds, so the first count refresh arrives about 16.7 minutes
            // after inflating. The previous timer is disposed first.
            subForNewSongs?.dispose()
            subForNewSongs = io.reactivex.Observable.interval(1000L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateNewSongsTracks(ctx, trackPollContainer)
                    })
        }

        /**
         * Refreshes the new songs rows in place, pairing each track with the holder at the same
         * index. One try covers the whole loop, so an exception ends the refresh for the remaining
         * rows.
         */
        fun updateNewSongsTracks(ctx: Context, trackPollContainer: LinearLayout) = try {
            var i = 0
            StaticValues.arrActiveNewSongs.forEach { track ->
                val holderPoll = arrTracksNewSongs[i]
                setListTheme(holderPoll)
                holderPoll.artist.text = track.short.titleExecutorFull
                holderPoll.track.text = track.short.titleTrack
                // Poll data is read without a null check, so a track without it goes to the outer
                // catch.
                holderPoll.cntPoll.text = track.poll.balSummaObject.toString()
                holderPoll.btnPoll.setOnClickListener {
                    UIHelper.effectSelectItem(it)
                    RequestHelper.pollForTrack(ctx, track.poll.uidTrack.toString())
                }
                if (ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack.toLong()))) {
                    holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                    // Liked tracks show the server count plus one, for example 40 shown as "41".
                    holderPoll.cntPoll.text = (track.poll.balSummaObject + 1).toString()
                } else {
                    if (ConfigClass.DARKMODE) holderPoll.btnPoll.setImageResource(R.drawable.like_dark)
                    else holderPoll.btnPoll.setImageResource(R.drawable.like)
                }
                if (track.short.cover != null) {
                    val coverMapped = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                    Glide.with(ctx).load(coverMapped.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderPoll.cover)
                    // Freezes this refresh's index for the tap listeners, which send mode 2 with
                    // it.
                    val idx = i
                    holderPoll.cover.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, idx))
                    }
                    holderPoll.artist.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, idx))
                    }
                    holderPoll.track.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 44, 2, idx))
                    }
                    holderPoll.track.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }
                    holderPoll.artist.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(ctx, track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }
                }
                i++
            }
        } catch (ex: Exception) { ex.printStackTrace() }
    }
}
