/*
 * Binds one set of player views (play button, indicator, cover, progress bars, artist and track
 * text, like and share buttons) to playback state, and exchanges numbered Message objects with
 * PlayerService and MainActivity. Each helper is built for one TypePlayer: COMMON_PLAYER and
 * COMMON_PLAYER_CARD helpers join arrForNotify, ANOTHER_FILE helpers join arrAnotherNotify, and
 * the companion's iMsg holds whichever helper last took focus. Messages enter through
 * handleMessage, which either broadcasts a code across the lists or forwards it to the other
 * common helpers and then handles it locally in handleMsg. The companion's currPlay holds the
 * now-playing state that handleMsg and playAnotherFileNewSong both read and write, and most view
 * changes are posted to the main looper.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.player

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import ru.talsaro.likefm.Config
import ru.talsaro.likefm.R
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.IMsg
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.core.Utils.model.LikeDO
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.title.Cover
import ru.talsaro.likefm.features.player.PlayerService
import ru.talsaro.likefm.ru.talsaro.likefm.core.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.RequestHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.domain.interactors.OpenCardPlayer2
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity
import ru.talsaro.likefm.ru.talsaro.likefm.features.share.SharingHelper

/**
 * Has no primary constructor, so the property initializers below run before the body of whichever
 * secondary constructor is called. For example, uidTrack is already "999999" when
 * setBtnPoll(uidTrack) runs in the constructor body.
 */
class PlayerHelper : IMsg {
    /**
     * The main constructor stores all views and then wires them according to typePlayer. The other
     * constructors pass null for the views they do not use, and they delegate here with
     * ANOTHER_FILE, so every helper they build ends up in arrAnotherNotify.
     */
    constructor(context: Context, viewPlayPause: View?, indicator: ImageView?, cover: ImageView?, progressBar: ProgressBar?, artist: TextView?, track: TextView?, typePlayer: TypePlayer, startTime: TextView?, endTime: TextView?, timeMinutesLeftPoll: TextView?, timeSecondsLeftPoll: TextView?, tvPoll: TextView?, btnPoll: ImageView?, btnShare: ImageView?, playerLayout: LinearLayout?) {
        this.context = context
        this.viewPlayPause = viewPlayPause
        this.indicator = indicator
        this.cover = cover
        this.progressBar = progressBar
        this.artist = artist
        this.track = track
        this.typePlayer = typePlayer
        this.startTime = startTime
        this.endTime = endTime
        this.timeMinutesLeftPoll = timeMinutesLeftPoll
        this.timeSecondsLeftPoll = timeSecondsLeftPoll
        this.tvPoll = tvPoll
        this.btnPoll = btnPoll
        this.btnShare = btnShare
        this.playerLayout = playerLayout



        // HISTORY falls into the else branch, so it gets no click listeners and is added to
        // neither notify list.
        when (typePlayer) {

            TypePlayer.COMMON_PLAYER -> {
                // Both common player types send message 1 to PlayerService through its static
                // entry point before they register themselves.
                PlayerService.handleMessageS(Message.obtain(null, 1))
                // Registration means later handleMessage broadcasts from any helper reach this one
                // through notifyAboutMsg.
                arrForNotify.add(this)

                setBtnPoll(uidTrack)
                this.viewPlayPause?.setOnClickListener {

                    // On air, the button toggles the stream. Off air, it replays the stored
                    // non-stream track with the card type and position saved in currPlay. Nothing
                    // happens if trackAnotherOb is null.
                    if (currPlay.isOnAir) {
                        playPause()
                    } else {
                        val tr = currPlay.trackAnotherOb
                        if (tr != null) playAnotherFileNewSong(
                            tr,
                            currPlay.typeCardPlayer,
                            currPlay.position
                        )
                    }
                    // Focus is taken after the click work, so this helper is the one the companion
                    // iMsg routes to, even though playAnotherFileNewSong may have assigned iMsg
                    // along the way.
                    iMsg = this@PlayerHelper
                }
                playerLayout?.setOnClickListener {
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 42, 0, 0))
                }
            }


            TypePlayer.COMMON_PLAYER_CARD -> {
                PlayerService.handleMessageS(Message.obtain(null, 1))

                arrForNotify.add(this)
                this.viewPlayPause?.setOnClickListener {
                    // A card click always switches the shared state back to the stream before
                    // toggling. The local message 48 then makes every common helper refresh from
                    // currPlay.
                    currPlay.isOnAir = true
                    iMsg = this@PlayerHelper
                    playPause()
                    this@PlayerHelper.handleMessage(Message.obtain(null, 48, 0, 0))
                }
                setBtnPoll(uidTrack)
            }
            TypePlayer.ANOTHER_FILE -> {
                // The ANOTHER_FILE button plays only trackForAnotherFile, which is set from
                // outside; the card type and position passed along are both 0.
                arrAnotherNotify.add(this)
                this.viewPlayPause?.setOnClickListener {
                    trackForAnotherFile?.let { tr -> playAnotherFileNewSong(tr, 0, 0) }
                }
            }
            else -> {
            }

        }
    }

    /**
     * Builds a progress-bar-only helper: no play button and no listener, but it is still added to
     * arrAnotherNotify through the main constructor.
     */
    constructor(context: Context, progressBar: ProgressBar?) : this(context, null, null, null, progressBar, null, null, TypePlayer.ANOTHER_FILE, null, null, null, null, null, null, null, null)

    /**
     * Adds the like button and counter for a single track. uidTrack and pollCnt stay at their
     * defaults when the track lacks short, mdbUidTrack or poll. setBtnPollAnother runs only when
     * poll is present.
     */
    constructor(context: Context, progressBar: ProgressBar?, pollBtnAnotherArg: ImageView?, pollCntViewAnotherArg: TextView?, trackArg: NewSongsTrack) : this(context, progressBar){
        this.pollBtnAnother = pollBtnAnotherArg
        this.pollCntViewAnother = pollCntViewAnotherArg
        if (trackArg.short != null && trackArg.short!!.mdbUidTrack != null) uidTrack = "${trackArg.short!!.mdbUidTrack}"
        if (trackArg.poll != null) {
            pollCnt = "${trackArg.poll!!.balSummaObject}"
            setBtnPollAnother()
        }
    }

    /**
     * The progress bar given here goes to anotherProgressBar, not progressBar, so it moves only
     * with the shared subForAnotherPlay2 timer. The indicator becomes anotherFileIndicator, which
     * playAnotherFileNewSong switches between the play and pause icons.
     */
    constructor(context: Context, progressBar: ProgressBar?, viewPlaypause: View?, indicator: ImageView?, shareBtn: ImageView?) : this(context, viewPlaypause, null, null, null, null, null, TypePlayer.ANOTHER_FILE, null, null, null, null, null, null, shareBtn, null) {
        anotherProgressBar = progressBar
        anotherFileIndicator = indicator
    }

    constructor(context: Context) : this(context, null, null, null, null, null, null, TypePlayer.ANOTHER_FILE, null, null, null, null, null, null, null, null)


    /**
     * Shows pollCnt plus one without storing the result, so repeated calls show the same number.
     * "12" displays 13, and text that is not a number counts as 0 and displays 1.
     */
    private fun addCntPol(tv: TextView?){
        if (tv != null){
            var cnt: Int
            try {
                cnt = pollCnt.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                cnt = 0
            }
            tv.text = (cnt+1).toString()
        }
    }
    /**
     * Picks the track id that the like button should act on. A common player uses the live track
     * id when on air and the other track's id otherwise, a card uses its own uidTrack, and
     * ANOTHER_FILE rebuilds its separate like button.
     */
    private fun updateAllBtnPoll(){
        if (typePlayer == TypePlayer.COMMON_PLAYER && !currPlay.isOnAir)
            setBtnPoll(currPlay.uidTrackAnother)
        else if (typePlayer == TypePlayer.COMMON_PLAYER && currPlay.isOnAir)
            setBtnPoll(currPlay.uidTrack)
        else if (typePlayer == TypePlayer.COMMON_PLAYER_CARD)
            setBtnPoll(uidTrack)
        else if (typePlayer == TypePlayer.ANOTHER_FILE)
            setBtnPollAnother()
    }

    /**
     * The liked flag is read once, when this runs. The click listener checks that snapshot, so a
     * click does nothing only if the track was already liked at setup time. uidTrack must parse as
     * a Long or toLong throws here.
     */
    private fun setBtnPollAnother(){

        val containsInLikeList = ConfigClass.persDO.containsInLikeList(LikeDO(uidTrack.toLong()))
        pollBtnAnother?.setOnClickListener{
            if (!containsInLikeList){
                UIHelper.effectSelectItem(it)
                RequestHelper.pollForTrack(context, uidTrack)
                pollBtnAnother?.setImageResource(R.drawable.like_setted)
                addCntPol(pollCntViewAnother)

            }

        }
        // An already liked track shows the set icon and a count one above pollCnt. Otherwise the
        // raw count and a theme-dependent empty icon are shown.
        if (containsInLikeList) {
            pollBtnAnother?.setImageResource(R.drawable.like_setted)
            addCntPol(pollCntViewAnother)
        }else {
            pollCntViewAnother?.text = pollCnt
            if (ConfigClass.DARKMODE ) pollBtnAnother?.setImageResource(R.drawable.like_dark)
            else pollBtnAnother?.setImageResource(R.drawable.like)
        }
    }
    /**
     * Works like setBtnPollAnother but for btnPoll and tvPoll, with the view work posted to the
     * main looper so callers on other threads can use it. The Long parse of uidTrackP runs on the
     * calling thread and throws for non-numeric ids.
     */
    private fun setBtnPoll(uidTrackP: String){

        val containsInLikeList = ConfigClass.persDO.containsInLikeList(LikeDO(uidTrackP.toLong()))
        Handler(Looper.getMainLooper()).post {
            btnPoll?.setOnClickListener{
                if (!containsInLikeList){
                    UIHelper.effectSelectItem(it)
                    RequestHelper.pollForTrack(context, uidTrackP)
                    btnPoll?.setImageResource(R.drawable.like_setted)

                    addCntPol(tvPoll)
                }

            }
            if (containsInLikeList) {
                btnPoll?.setImageResource(R.drawable.like_setted)
                addCntPol(tvPoll)
            }else {

                if (ConfigClass.DARKMODE ) btnPoll?.setImageResource(R.drawable.like_dark)
                else btnPoll?.setImageResource(R.drawable.like)
            }

        }
    }
    /**
     * Track id used by the like buttons and, for common players, overwritten by messages 8 and 48
     * and by playAnotherFileNewSong.
     */
    var uidTrack = "999999"
    /**
     * Poll count kept as text; addCntPol parses it and falls back to 0.
     */
    var pollCnt = "0"
    var indicator:ImageView?= null
    /**
     * Per-instance 60-second timer driving progressBar and anotherProgressBar2 for ANOTHER_FILE
     * playback.
     */
    private var subForAnotherPlay:Disposable? = null
    /**
     * Timer for the card's track progress. It is replaced only when the duration changes and is
     * disposed in remove.
     */
    private var subForCommonPlayerCard:Disposable? = null
    /**
     * A cold source: each subscription counts 0 through 59 on its own, one value per second
     * starting at once, delivered on the main thread. That matches the max of 60 set in
     * SHOW_PROGRESS.
     */
    private var observForAnotherPlay: Observable<Long> = Observable.intervalRange(0,60,0, 1, TimeUnit.SECONDS).observeOn(
        AndroidSchedulers.mainThread())
    val progressBar: ProgressBar?
    var durationProgressBar = 0L
    var idPlayer = 0
    private var cntPollCardPlayer = "0"
    /**
     * Icons are chosen once, from DARKMODE at construction, and are not re-read later.
     */
    var drawPause = if (ConfigClass.DARKMODE) R.drawable.likefm_template_stop_dark else R.drawable.likefm_template_stop
    var drawPlay= if (ConfigClass.DARKMODE) R.drawable.likefm_template_play_dark else R.drawable.likefm_template_play
    var drawNoCoverTrack = R.drawable.likefm_template_onair_cover
    var lastTimeProgressBar = 0L
    var trackForAnotherFile: NewSongsTrack? = null
    var viewPlayPause: View? = null
    var anotherProgressBar:ProgressBar? = null
    /**
     * Only touched in onChangeProgressBarState; no constructor here assigns it.
     */
    var anotherProgressBar2:ProgressBar? = null
    var anotherFileIndicator:ImageView? = null
    var pollBtnAnother:ImageView? = null
    var pollCntViewAnother:TextView? = null
    /**
     * Shown on air and hidden off air by message 48; no constructor here assigns it.
     */
    var ellipse:ImageView? = null
    val context:Context
    val cover:ImageView?
    val artist:TextView?
    val track:TextView?
    val typePlayer:TypePlayer
    val startTime:TextView?
    val endTime:TextView?
    val timeMinutesLeftPoll:TextView?
    val timeSecondsLeftPoll:TextView?
    val tvPoll:TextView?
    val btnPoll:ImageView?
    val btnShare:ImageView?
    val playerLayout:LinearLayout?



    companion object {
        // One shared record of what the common player shows. isOnAir chooses between the stream
        // fields (uidTrack, cover, track, artist, pollCnt) and the other-track fields
        // (uidTrackAnother, trackAnotherOb, typeCardPlayer, position).
        class CurrentPlay {
            var uidTrackAnother = "0"
            var uidTrack = "0"
            var isOnAir = true
            var cover = ""
            var track = ""
            var artist = ""
            var pollCnt = "0"
            var trackAnotherOb: NewSongsTrack? = null
            var typeCardPlayer = 0
            var position = 0
        }
        // The optional poll, button and layout views become tvPoll, btnPoll and playerLayout.
        // Start and end time, timer views and share button are always null on this path.
        fun getInstance(context: Context, viewPlayPause: View?, indicator: ImageView?, cover: ImageView?, progressBar: ProgressBar?, artist: TextView?, track: TextView?, typePlayer: TypePlayer, cntPoll: TextView? = null, btnPoll: ImageView? = null, toParent: LinearLayout? = null) = PlayerHelper(context, viewPlayPause, indicator, cover, progressBar, artist, track, typePlayer, null, null, null, null, cntPoll, btnPoll, null, toParent)
        fun getInstance(context: Context, progressBar: ProgressBar?, pollBtnAnother: ImageView?, pollCntViewAnother: TextView?, track: NewSongsTrack) = PlayerHelper(context, progressBar, pollBtnAnother, pollCntViewAnother, track)
        fun getInstanse(context: Context, progressBar: ProgressBar?) = PlayerHelper(context, progressBar)
        // Lets Java callers route a message to whichever helper currently holds focus. The message
        // is dropped when no helper has focus yet.
        @JvmStatic
        fun handleMessageS(msg: Message){
            iMsg?.handleMessage(msg)
        }

        // A single instance shared by every helper, so a change made by one helper shows in the
        // others on their next message 48.
        val currPlay = CurrentPlay()
        // The focused helper. handleMessage skips it when forwarding, and message 49 spares it
        // when stopping other ANOTHER_FILE helpers.
        var iMsg: IMsg? = null
        // Copies the track and artist, joined by two spaces, and shows a toast, but only when both
        // are non-null. A missing clipboard service skips the copy but still shows the toast.
        fun copyToClipboard(ctx: Context, txtArtist: String?,txtTrack: String?){
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (txtArtist != null && txtTrack != null){
                val clip = ClipData.newPlainText("LikeFM", txtTrack + "  " + txtArtist)
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(ctx, "скопировано", Toast.LENGTH_SHORT).show()
            }

        }
        enum class TypePlayer {
            COMMON_PLAYER,
            ANOTHER_FILE,
            HISTORY,
            COMMON_PLAYER_CARD
        }

        enum class ProgressBarState {
            START_PLAYER,BUFFERED,NO_INTERNET,PLAYER_STARTED, PLAYER_STOP, PLAYER_STOPPED, SHOW_PROGRESS,SHOW_PROGRESS_TITLE
        }


        // Shared across all helpers, so starting the anotherProgressBar timer in one helper
        // disposes the one another helper started.
        var subForAnotherPlay2:Disposable? = null
        // Filled by the constructors and emptied only by remove. Callers that drop a helper
        // without remove leave it in the list.
        var arrForNotify = ArrayList<IMsg>()
        var arrAnotherNotify = ArrayList<IMsg>()
        // Id of the ANOTHER_FILE track now playing, shared by all helpers, with -1 meaning none. A
        // second tap on the same track therefore stops it instead of restarting it.
        private var anotherId = -1
    }

    /**
     * Makes this helper the target of handleMessageS and the one left out of forwarding.
     */
    fun setFocus(){
        iMsg = this@PlayerHelper
    }
    /**
     * Entry used by other helpers' broadcasts. It goes straight to handleMsg, so the message is
     * not forwarded again.
     */
    override fun notifyAboutMsg(msg: Message?) {
        handleMsg(msg)
    }
    override fun handleMessage(msg: Message?) {
        // 36 reaches every registered helper, this one included through its own list entry, so all
        // like buttons refresh. 49 stops every ANOTHER_FILE helper except the focused one by
        // sending them 34.
        when (msg?.what) {
            36 -> {
                arrForNotify.forEach { it.notifyAboutMsg(msg)}
                arrAnotherNotify.forEach {it.notifyAboutMsg(msg)}
                return
            }
            49 -> {
                arrAnotherNotify.forEach{if (it != iMsg) it.notifyAboutMsg(Message.obtain(null, 34, 0, 0))}
                return
            }
        }
        // Any other code goes to every common helper except the focused one, then to this one.
        // Errors from any receiver are printed and end the loop early.
        try {
            arrForNotify.forEach{ if (it != iMsg) it.notifyAboutMsg(msg)}
            handleMsg(msg)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Acts on message codes from the service and from other helpers. Codes not listed are ignored,
     * and any exception is printed rather than passed on.
     */
    private fun handleMsg(msg: Message?) {
        try {
            when (msg?.what) {
                36 -> {
                    updateAllBtnPoll()
                }
                // Only COMMON_PLAYER refreshes here, and it returns early. Other types do nothing
                // with 48.
                48 -> {
                    if (typePlayer == TypePlayer.COMMON_PLAYER) {
                        // The icon shown is chosen by PlayerService.isPlaying.
                        if (PlayerService.isPlaying) {
                            indicator?.let { Glide.with(context).load(drawPlay ).diskCacheStrategy(
                                DiskCacheStrategy.AUTOMATIC).into(it) }
                        } else {
                            indicator?.let { Glide.with(context).load(drawPause).diskCacheStrategy(
                                DiskCacheStrategy.AUTOMATIC).into(it) }
                        }
                        if (currPlay.isOnAir) {
                            ellipse?.visibility = View.VISIBLE
                            uidTrack = currPlay.uidTrack
                            pollCnt = currPlay.pollCnt
                            // A stream id shorter than two characters hides the like button and
                            // count. For example, the default "0" in currPlay hides them.
                            if (uidTrack.length < 2){
                                btnPoll?.visibility = View.INVISIBLE
                                tvPoll?.visibility = View.INVISIBLE
                            }else{
                                btnPoll?.visibility = View.VISIBLE
                                tvPoll?.visibility = View.VISIBLE
                            }
                            artist?.text = currPlay.artist
                            track?.text = currPlay.track
                            fillCover(currPlay.cover)
                            tvPoll?.text = pollCnt
                            setBtnPoll(uidTrack)
                            playerLayout?.setOnClickListener {
                                MainActivity.iMsg?.handleMessage(Message.obtain(null, 42, 0, 0))
                            }

                        }else {
                            ellipse?.visibility = View.INVISIBLE
                            // Off air, the display comes from trackAnotherOb. When that is null,
                            // only visibility and the layout click change.
                            uidTrack = currPlay.uidTrackAnother
                            btnPoll?.visibility = View.VISIBLE
                            tvPoll?.visibility = View.VISIBLE
                            currPlay.trackAnotherOb?.let{

                                artist?.text = it.short.titleExecutorFull
                                track?.text = it.short.titleTrack
                                fillCover(getSrcCover(it, 150))
                                pollCnt = "${it.poll.balSummaObject}"
                                tvPoll?.text = pollCnt
                                setBtnPoll(uidTrack)
                            }
                            playerLayout?.setOnClickListener {
                                // Off air, tapping the player bar opens the card for the saved
                                // type and position instead of messaging MainActivity.
                                OpenCardPlayer2.invoke(currPlay.typeCardPlayer, currPlay.position)
                            }

                        }
                        return
                    }

                }
                3 -> {
                    Handler(Looper.getMainLooper()).post {
                        try {
                            // PLAYER_STARTED hides the bar only for COMMON_PLAYER, and
                            // SHOW_PROGRESS starts the 60-second timers only for ANOTHER_FILE.
                            onChangeProgressBarState(ProgressBarState.PLAYER_STARTED)
                            onChangeProgressBarState(ProgressBarState.SHOW_PROGRESS)
                            indicator?.let { Glide.with(context).load(drawPause).diskCacheStrategy(
                                DiskCacheStrategy.AUTOMATIC).into(it) }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                }
                6 -> {
                    onChangeProgressBarState(ProgressBarState.PLAYER_STOPPED)
                    // && binds tighter than ||, so the play icon is reset for any card, but for a
                    // common player only while on air.
                    if (typePlayer == TypePlayer.COMMON_PLAYER_CARD || currPlay.isOnAir && typePlayer == TypePlayer.COMMON_PLAYER) Handler(
                        Looper.getMainLooper()
                    ).post {
                        try {
                            indicator?.let { Glide.with(context).load(drawPlay).diskCacheStrategy(
                                DiskCacheStrategy.AUTOMATIC).into(it) }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
                21 -> {
                    Handler(Looper.getMainLooper()).post {
                        try {
                            onChangeProgressBarState(ProgressBarState.BUFFERED)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
                7 -> {
                    Handler(Looper.getMainLooper()).post {
                        try {
                            onChangeProgressBarState(ProgressBarState.NO_INTERNET)
                            Toast.makeText(context, "Нет интернета", Toast.LENGTH_SHORT).show()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                }
                15 -> {
                    Handler(Looper.getMainLooper()).post {
                        try {
                            onChangeProgressBarState(ProgressBarState.NO_INTERNET)
                            Toast.makeText(context, "Канал не работает", Toast.LENGTH_SHORT).show()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
                8 -> {
                    try {
                        // Both early returns leave the function from inside the try block, so the
                        // cover lines after it are skipped too.
                        if (typePlayer == TypePlayer.ANOTHER_FILE)  return
                        if (!currPlay.isOnAir &&  typePlayer == TypePlayer.COMMON_PLAYER) return

                        durationProgressBar = msg!!.data.getLong("Duration")
                        lastTimeProgressBar = msg.data.getLong("LastTime")
                        // String templates turn a missing bundle key into the text "null". For
                        // example, a message without "poll" shows "null" as the count.
                        uidTrack = "${msg.data.getString("uidTrack")}"
                        currPlay.uidTrack = uidTrack
                        cntPollCardPlayer = "${msg.data.getString("poll")}"
                        pollCnt = cntPollCardPlayer
                        val artist = msg.data.getString("Artist")

                        val track = msg.data.getString("Track")
                        currPlay.artist = "$artist"
                        currPlay.track = "$track"

                        currPlay.pollCnt = cntPollCardPlayer
                        // Visibility changes here run on the calling thread. The text updates and
                        // listeners below are posted to the main looper.
                        if (uidTrack.length < 2){
                            btnPoll?.visibility = View.INVISIBLE
                            tvPoll?.visibility = View.INVISIBLE
                            btnShare?.visibility = View.INVISIBLE

                        }else{
                            btnPoll?.visibility = View.VISIBLE
                            tvPoll?.visibility = View.VISIBLE
                            btnShare?.visibility = View.VISIBLE

                        }
                        Handler(Looper.getMainLooper()).post {
                            try {
                                tvPoll?.text = cntPollCardPlayer
                                onChangeProgressBarState(ProgressBarState.SHOW_PROGRESS_TITLE)
                                this@PlayerHelper.artist?.text = artist
                                this@PlayerHelper.track?.text = track
                                setBtnPoll(uidTrack)
                                // Only the card makes its artist and track text copy to the
                                // clipboard when tapped.
                                if (typePlayer == TypePlayer.COMMON_PLAYER_CARD) {
                                    this@PlayerHelper.artist?.setOnClickListener{
                                        copyToClipboard(context, artist, track)
                                    }
                                    this@PlayerHelper.track?.setOnClickListener{
                                        copyToClipboard(context, artist, track)
                                    }
                                }

                                btnShare?.setOnClickListener {
                                    UIHelper.effectSelectItem(it)
                                    SharingHelper.share(context, track,artist)
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    // Runs whether or not the block above threw. The cover is recorded in currPlay
                    // for later 48 refreshes even when it is null, in which case currPlay.cover
                    // becomes the text "null".
                    val cover = msg!!.data.getString("Cover")
                    Log.v("case01", cover ?: "")
                    currPlay.cover = "$cover"
                    cover?.let { fillCover(it) }

                }
                34 -> {
                    Handler(Looper.getMainLooper()).post {
                        // Only ANOTHER_FILE helpers react. This is the stop signal sent by code 49
                        // and by playAnotherFileNewSong.
                        if (typePlayer == TypePlayer.ANOTHER_FILE) {
                            try {
                                onChangeProgressBarState(ProgressBarState.PLAYER_STOP)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
                32 -> {
                    Handler(Looper.getMainLooper()).post {
                        try {
                            onChangeProgressBarState(ProgressBarState.PLAYER_STOP)
                            // After hiding the bar, the service is sent code 20. Nothing is sent
                            // if PlayerService.iMsg is null.
                            sendMessageToService(20, 0, null)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }


                }
                47 -> {
                    // arg2 carries a base count that is shown plus one. For example, arg2 4 shows
                    // 5. A common player off air ignores it because it shows the other track's
                    // count.
                    if (typePlayer == TypePlayer.COMMON_PLAYER && !currPlay.isOnAir) return
                    tvPoll?.text = (msg!!.arg2 + 1).toString()
                    setBtnPoll(uidTrack)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the track's cover data into a Cover and returns cover150 only when width is 150. Any
     * other width, missing data or a failed parse returns "NoCover", which fillCover treats as the
     * placeholder.
     */
    private fun getSrcCover(tr:NewSongsTrack, width:Int):String{
        var src = "NoCover"
        tr.short.cover?.let{ shortCover ->
            (StaticValues.getObject(shortCover, Cover::class.java) as Cover?)
            ?.let {cov->
                if (width == 150) src = cov.cover150
            }
        }
        return src
    }

    /**
     * Skips everything unless the context can be used with Glide and MainActivity.isExist.
     * "NoCover" loads the placeholder drawable, an empty string loads nothing, and a URL loads
     * only while MainActivity.iMsg is set.
     */
    private fun fillCover(strCover: String){

        try {
            if (isValidContextForGlide(context) && MainActivity.isExist ){
                Handler(Looper.getMainLooper()).post{
                    if (strCover == "NoCover" && context != null) {
                        cover?.let {
                            Glide.with(context)
                                .load(drawNoCoverTrack)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(it)

                        }

                    }
                    else {
                        if (strCover != "" && context != null && MainActivity.iMsg != null){
                            cover?.let {
                                Glide.with(context)
                                    .load(strCover)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(it)
                            }
                        }
                    }
                }
            }
        }catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Only an Activity can fail the check, by being destroyed or finishing. Any other non-null
     * context passes.
     */
    fun isValidContextForGlide(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return false
            }
        }
        return true
    }

    /**
     * Maps each progress state to visibility or timer changes, with several states applying only
     * to some player types. It must run on the main thread, because it touches views directly and
     * the card timer is observed on the main thread.
     */
    private fun onChangeProgressBarState(state: ProgressBarState ) {
        when (state){
            ProgressBarState.START_PLAYER-> {
                progressBar?.visibility = View.VISIBLE
                anotherProgressBar2?.visibility = View.VISIBLE
            }
            ProgressBarState.PLAYER_STARTED -> {
                if (typePlayer == TypePlayer.COMMON_PLAYER) progressBar?.visibility = View.INVISIBLE


            }
            ProgressBarState.PLAYER_STOPPED -> {
                if (typePlayer == TypePlayer.COMMON_PLAYER) progressBar?.visibility = View.INVISIBLE
            }
            ProgressBarState.PLAYER_STOP -> {
                when (typePlayer){
                    TypePlayer.ANOTHER_FILE -> {
                        progressBar?.visibility = View.INVISIBLE
                        anotherProgressBar2?.visibility = View.INVISIBLE
                    } TypePlayer.COMMON_PLAYER -> progressBar?.visibility = View.INVISIBLE

                    else -> {

                    }
                }

            }
            ProgressBarState.SHOW_PROGRESS -> {
                // The progress values are reset for every type, but only ANOTHER_FILE restarts the
                // timers.
                progressBar?.progress = 0
                anotherProgressBar?.progress = 0

                when ( typePlayer){
                        TypePlayer.ANOTHER_FILE -> {
                            // The old subscription is disposed first so two timers never drive the
                            // same bars at once.
                            subForAnotherPlay?.dispose()
                            progressBar?.max = 60
                            anotherProgressBar2?.max = 60
                            subForAnotherPlay = observForAnotherPlay.subscribe{
                                progressBar?.progress = it.toInt()
                                anotherProgressBar2?.progress = it.toInt()
                            }



                            subForAnotherPlay2?.dispose()
                            anotherProgressBar?.max = 60
                            subForAnotherPlay2 = observForAnotherPlay.subscribe {
                                anotherProgressBar?.progress = it.toInt()
                            }

                        }
                    else -> {

                    }
                }
            }
            ProgressBarState.SHOW_PROGRESS_TITLE -> {
                when ( typePlayer){

                    TypePlayer.COMMON_PLAYER_CARD-> {
                        if (Config.LOG) Log.v(
                            Config.LOG_PROGRESS_BAR,
                            "SHOW_PROGRESS dur:$durationProgressBar  lastTime:$lastTimeProgressBar"
                        )
                        // The timer restarts only when the duration changes. A repeated message 8
                        // for the same track keeps the running timer and leaves progress where it
                        // is.
                        if (progressBar?.max != durationProgressBar.toInt()){
                            subForCommonPlayerCard?.dispose()
                            // intervalRange(start, count) emits start up to start plus count minus
                            // one. For example, Duration 200 and LastTime 50 give delta 150, and
                            // the ticks run 150 through 199, one per second.
                            val delta = durationProgressBar - lastTimeProgressBar
                            progressBar?.max = durationProgressBar.toInt()
                            progressBar?.progress = lastTimeProgressBar.toInt()
                            val observ: Observable<Long> = Observable.intervalRange(
                                delta,
                                lastTimeProgressBar,
                                0,
                                1,
                                TimeUnit.SECONDS
                            ).observeOn(
                                AndroidSchedulers.mainThread()
                            )
                            subForCommonPlayerCard = observ.subscribe(

                                {
                                    progressBar?.progress = it.toInt()
                                    if (Config.LOG) Log.v(
                                        Config.LOG_PROGRESS_BAR,
                                        "progress :" + progressBar?.progress
                                    )

                                    // Seconds become mm:ss, so 125 shows "02:05". Minutes wrap at
                                    // 60, so 3725 shows "02:05" as well.
                                    startTime?.text = String.format(
                                        "%02d:%02d",
                                        it.toInt() / 60 % 60,
                                        it.toInt() % 60
                                    )
                                    endTime?.text = String.format(
                                        "%02d:%02d",
                                        durationProgressBar.toInt() / 60 % 60,
                                        durationProgressBar.toInt() % 60
                                    )
                                }

                            )

                        }

                    }

                    else -> {

                    }
                }
            }
            ProgressBarState.BUFFERED -> {
                progressBar?.visibility = View.VISIBLE
            }
            ProgressBarState.NO_INTERNET -> {
                progressBar?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Takes focus, tells MainActivity with code 50, shows the bar until a started, stopped or
     * no-internet message hides it, and sends code 4 to the service. That call is skipped when the
     * service has no handler.
     */
    private fun playPause(){
        iMsg = this@PlayerHelper
        MainActivity.iMsg?.handleMessage(Message.obtain(null, 50, 0, 0))
        progressBar?.visibility = View.VISIBLE
        if (!PlayerService.isPlaying)
            sendMessageToService(4,0,null)
                    else sendMessageToService(4,0,null)

    }


    /**
     * Switches the shared state to a non-stream track and either starts it or, if it is already
     * the playing ANOTHER_FILE track, stops it. It always ends with a 48 broadcast so common
     * players refresh from currPlay.
     */
    fun playAnotherFileNewSong(track: NewSongsTrack, type: Int, pos: Int) {
        currPlay.isOnAir = false
        currPlay.trackAnotherOb = track
        // The id is stored as text in both places, and the like buttons later parse it with
        // toLong.
        uidTrack = track.short.mdbUidTrack.toString()
        currPlay.uidTrackAnother = uidTrack
        if (track.poll != null) pollCnt = "${track.poll!!.balSummaObject}"
        currPlay.typeCardPlayer = type
        currPlay.position = pos
        btnShare?.setOnClickListener {
            UIHelper.effectSelectItem(it)
            SharingHelper.share(context, track.short.titleTrack,track.short.titleExecutorFull)
        }
        anotherFileIndicator?.let { Glide.with(context).load(drawPause).diskCacheStrategy(
            DiskCacheStrategy.AUTOMATIC).into(it) }
        subForAnotherPlay?.dispose()

        // When a different ANOTHER_FILE helper takes focus, anotherId is reset so this track
        // starts fresh, and code 49 stops every other ANOTHER_FILE helper.
        if (iMsg != this && typePlayer == TypePlayer.ANOTHER_FILE){
            iMsg = this
            subForAnotherPlay?.dispose()
            anotherId = -1
            iMsg?.handleMessage(Message.obtain(null, 49, 0, 0))
        }
        // A track id that differs from anotherId starts playback, and an equal one stops it. For
        // example, from -1 a tap on track 5 starts it and stores 5, and a second tap finds 5,
        // stops it and resets to -1.
        if (anotherId != track.short.uidTrack) {
            onChangeProgressBarState(ProgressBarState.START_PLAYER)
            onChangeProgressBarState(ProgressBarState.SHOW_PROGRESS)
            // The id is copied to PlayerService and also sent in the bundle with the track's
            // sample under code 16.
            anotherId = track.short.uidTrack!!.toInt()
                PlayerService.anotherId = anotherId
            val bundle = Bundle()
            bundle.putInt("ANOTHER_Id", anotherId)
            bundle.putString("Sample",track.short.sample)
            sendMessageToService(
                16, 0, bundle)
        } else {
            // Stopping goes through 32 (bar hidden, service sent 20), then 49 and 34 to stop the
            // ANOTHER_FILE helpers' bars. After that the id is reset and the indicator shows play.
            handleMessage(Message.obtain(null, 32, 0, 0))
           iMsg?.handleMessage(Message.obtain(null, 49, 0, 0))
            iMsg?.handleMessage(Message.obtain(null, 34, 0, 0))
            subForAnotherPlay?.dispose()
            anotherId = -1
            anotherFileIndicator?.let { Glide.with(context).load(drawPlay).diskCacheStrategy(
                DiskCacheStrategy.AUTOMATIC).into(it) }

        }
        handleMessage(Message.obtain(null, 48, 0, 0))
    }

    /**
     * Silently drops the message when the service has no handler. The bundle, if any, becomes the
     * message data.
     */
    private fun sendMessageToService(what: Int, arg1:Int, bundle: Bundle?) {

        if (PlayerService.iMsg != null) {
            val msg = Message.obtain(null, what, arg1, 0)
            bundle?.let { msg.data = it }

            PlayerService.iMsg?.handleMessage(msg)
        }
    }

    /**
     * Takes this helper out of both notify lists and stops its card timer, so the companion lists
     * no longer hold it once its screen is gone.
     */
    fun remove(){
        arrAnotherNotify.remove(this)
        arrForNotify.remove(this)
        subForCommonPlayerCard?.dispose()
    }



}
