/*
 * Keeps player widgets in step with PlayerService by exchanging Android Message objects whose what
 * codes select an action. Each PlayerHelper wraps one set of views in one TypePlayer mode. Its
 * init block puts common and card helpers in arrForNotify and sample helpers in arrAnotherNotify,
 * and wires the play button. Service messages reach the focused helper held in the companion iMsg
 * through handleMessageS; handleMessage passes them on to the other registered helpers, and
 * handleMsg updates this helper's own views. What is playing, the live stream or a sample, is
 * shared through the companion currPlay and anotherId, and remove() takes a helper out of the
 * broadcast lists.
 */
package ru.talsaro.likefm

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.AsyncTask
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

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import ru.talsaro.likefm.core.Utils.model.LikeDO
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Track
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.title.Cover
import ru.talsaro.likefm.ru.talsaro.likefm.SharingHelper
import ru.talsaro.likefm.ru.talsaro.likefm.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.network.RequestHelper
import ru.talsaro.likefm.core.IMsg
import ru.talsaro.likefm.features.player.PlayerService
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity

/**
 * Every widget is nullable and each view access goes through ?. or a null check, so a mode passes
 * only the views it has. typePlayer decides which message cases and progress states act on this
 * helper, and every secondary constructor builds an ANOTHER_FILE helper.
 */
class PlayerHelper(
        val context: Context,
        var viewPlaypause: View?,
        var indicator: ImageView?,
        val cover: ImageView?,
        val progressBar: ProgressBar?,
        val artist: TextView?,
        val track: TextView?,
        val typePlayer: PlayerHelper.Companion.TypePlayer,
        val startTime: TextView?,
        val endTime: TextView?,
        val timeMinutesLeftPoll: TextView?,
        val timeSecondsLeftPoll: TextView?,
        val tvPoll: TextView?,
        val btnPoll: ImageView?,
        val btnShare: ImageView?,
        val playerLayout: LinearLayout?
) : IMsg {

    /**
     * Track length in seconds from the Duration key of message 8; SHOW_PROGRESS_TITLE uses it as
     * the bar maximum and for the end-time label.
     */
    var durationProgressBar: Long = 0
    /**
     * Value of the LastTime key of message 8; SHOW_PROGRESS_TITLE uses it as the tick count, and
     * duration minus it as the first tick.
     */
    var lastTimeProgressBar: Long = 0
    var idPlayer: Int = 0
    /**
     * The ANOTHER_FILE play button plays this track when clicked; it is set from outside after
     * construction, and while it is null the click does nothing.
     */
    var trackForAnotherFile : NewSongsTrack? = null  //only for another file
    /**
     * Driven by the companion subForAnotherPlay2 timer, so only one such bar across all helpers
     * advances at a time.
     */
    var anotherProgressBar : ProgressBar? = null
    /**
     * Shown on START_PLAYER, hidden on PLAYER_STOP for ANOTHER_FILE, and advanced by this
     * instance's subForAnotherPlay timer.
     */
    var anotherProgressBar2 : ProgressBar? = null
    /**
     * Set to the stop icon when a sample starts and back to the play icon when the same sample is
     * tapped again.
     */
    var anotherFileIndicator : ImageView? = null  //only for another file
    /**
     * Visible while the mini player shows the live stream, hidden while it shows a sample (message
     * 48).
     */
    var ellipse : ImageView? = null

    /**
     * Like button and counter of a sample card, filled by the five-argument constructor and drawn
     * by setBtnPollAnother.
     */
    var pollBtnAnother : ImageView? = null
    var pollCntViewAnother : TextView? = null
    var bgForNavigationBar : ImageView? = null

    private var observPoll : Observable<Long>? = null
    private var subsPoll : Disposable? = null
    /**
     * Card progress timer; disposed before a new track's timer starts and by remove().
     */
    private var subForCommonPlayerCard : Disposable? = null
    /**
     * Per-instance 60-second sample timer; disposed whenever a sample starts, stops or another
     * helper takes focus.
     */
    private var subForAnotherPlay : Disposable? = null

    /**
     * Icons are picked once from ConfigClass.DARKMODE at construction, so a later theme change
     * does not reach an existing helper.
     */
    var drawPause : Int = if(ConfigClass.DARKMODE) R.drawable.likefm_template_stop_dark  else R.drawable.likefm_template_stop
    var drawPlay : Int =  if(ConfigClass.DARKMODE) R.drawable.likefm_template_play_dark else R.drawable.likefm_template_play
    var drawNoCoverTrack : Int = R.drawable.likefm_template_onair_cover
    private val arrIMsg : ArrayList<IMsg> = ArrayList()
    /**
     * The defaults are numeric because setBtnPoll and setBtnPollAnother parse uidTrack with
     * toLong(), which throws on non-digit text, and init calls setBtnPoll with this default.
     */
    var uidTrack : String = "999999"
    var pollCnt : String = "0"
    /**
     * Cold timer: each subscribe starts its own run of 0 to 59, the first value at once and then
     * one per second, delivered on the main thread. The two subscriptions in SHOW_PROGRESS
     * therefore tick independently and end after 59.
     */
    private var observForAnotherPlay : Observable<Long> = Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Registers the helper for broadcasts and wires its click handlers; HISTORY falls into the
     * empty else branch and is put in no list.
     */
    init {
        when(typePlayer){

            TypePlayer.COMMON_PLAYER -> {
                // Code 1 goes straight to PlayerService before any click; the card mode does the
                // same.
                PlayerService.handleMessageS(Message.obtain(null, 1))
                arrForNotify.add(this)

                setBtnPoll(uidTrack)

                // On air, the tap toggles the stream. Otherwise it replays the last sample through
                // playAnotherFileNewSong with the card type and position kept in currPlay, which
                // stops that sample when it is still the current anotherId.
                viewPlaypause?.setOnClickListener {
                    if(currPlay.isOnAir) {
                        playPause()
                    }else {
                        currPlay.trackAnotherOb?.let { it1 -> playAnotherFileNewSong(it1, currPlay.typeCardPlayer, currPlay.position)  }
                    }

                    // Focus moves here only after the call above, so the 49 and 34 messages sent
                    // inside playAnotherFileNewSong go to whichever helper was focused before.
                    iMsg = this
                }
                // Code 42 asks MainActivity to open the live stream; handleMsg case 48 swaps this
                // listener for code 43 while a sample is selected.
                playerLayout?.setOnClickListener {
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 42, 0, 0))
                }
            }

            TypePlayer.COMMON_PLAYER_CARD -> {
                PlayerService.handleMessageS(Message.obtain(null, 1))
                arrForNotify.add(this)

                viewPlaypause?.setOnClickListener {
                    // The card always stands for the live stream, so it switches currPlay back to
                    // on air before toggling. Message 48 then lets the other registered common
                    // helpers redraw for the stream.
                    currPlay.isOnAir = true
                    iMsg = this

                    playPause()

                    handleMessage(Message.obtain(null, 48, 0, 0))
                }
                setBtnPoll(uidTrack)
            }

            TypePlayer.ANOTHER_FILE -> {
                arrAnotherNotify.add(this)
                // Plays or stops trackForAnotherFile, with card type and position both 0.
                viewPlaypause?.setOnClickListener {
                    trackForAnotherFile?.let { it1 -> playAnotherFileNewSong(it1, 0, 0) }
                }
            }

            else -> {}
        }
    }

    /**
     * Declared after init, so it is not yet initialized while the init block runs; only message 8
     * fills it.
     */
    private var cntPollCardPlayer : String = "0"

    /**
     * Sample helper whose only view is progressBar, which START_PLAYER and SHOW_PROGRESS drive for
     * this mode.
     */
    constructor(cntxt: Context, progressBarArg: ProgressBar?) : this(cntxt, null, null, null, progressBarArg, null, null,
            TypePlayer.ANOTHER_FILE, null, null, null, null, null, null, null, null)

    /**
     * uidTrack keeps its numeric default when mdbUidTrack is null, and the like button is drawn
     * only when the track has poll data.
     */
    constructor(cntxt: Context, progressBarArg: ProgressBar? ,pollBtnAnotherArg: ImageView?,pollCntViewAnotherArg: TextView?, trackArg : NewSongsTrack) : this(cntxt, null, null, null, progressBarArg, null, null,
            TypePlayer.ANOTHER_FILE, null, null, null, null, null, null, null, null) {
        pollBtnAnother = pollBtnAnotherArg
        pollCntViewAnother = pollCntViewAnotherArg
        if(trackArg.short?.mdbUidTrack != null) {
            uidTrack = trackArg.short?.mdbUidTrack.toString()
        }
        if(trackArg.poll != null) {
            pollCnt =  trackArg.poll?.balSummaObject.toString()
            setBtnPollAnother()
        }
    }

    /**
     * The play button passes through the primary constructor as viewPlaypause, so init attaches
     * the trackForAnotherFile click to it. The bar goes to anotherProgressBar and follows the
     * shared companion timer.
     */
    constructor(cntxt: Context, pBar: ProgressBar?,playPauseArg: View?, indicatorArg: ImageView?, shareBtnArg: ImageView?) : this(cntxt, playPauseArg, null, null, null, null, null,
            TypePlayer.ANOTHER_FILE, null, null, null, null, null, null, shareBtnArg, null) {
        anotherProgressBar = pBar
        anotherFileIndicator = indicatorArg
    }

    /**
     * Helper with no views, still added to arrAnotherNotify by init.
     */
    constructor(cntxt: Context) : this(cntxt, null, null, null, null, null, null,
            TypePlayer.ANOTHER_FILE, null, null, null, null, null, null, null, null)


    /**
     * Shows pollCnt plus one, counting the user's own vote. For example "12" shows 13, and a value
     * that fails to parse counts as 0 and shows 1.
     */
    private fun addCntPol(tv: TextView?){
        var iPolCnt = 0
        if(tv != null){
            try {
                iPolCnt = Integer.parseInt(pollCnt)
            }catch (e :Exception){
                e.printStackTrace()
            }
            tv.setText((iPolCnt+1).toString())
        }

    }
    /**
     * Picks the uid to check by mode: the mini player uses the sample or stream uid from currPlay,
     * the card uses its own uid, and a sample helper redraws its own like button.
     */
    private fun updateAllBtnPoll(){

        if(typePlayer ==  TypePlayer.COMMON_PLAYER && !currPlay.isOnAir ){
            setBtnPoll(PlayerHelper.currPlay.uidTrackAnother)
        }
        else if(typePlayer ==  TypePlayer.COMMON_PLAYER && currPlay.isOnAir ){
            setBtnPoll(PlayerHelper.currPlay.uidTrack)
        }
        else if(typePlayer ==  TypePlayer.COMMON_PLAYER_CARD ){
            setBtnPoll(uidTrack )
        }
        else if(typePlayer ==  TypePlayer.ANOTHER_FILE ){
            setBtnPollAnother()
        }

    }
    /**
     * The like-list lookup runs once per call and the click listener keeps that result. A tap on
     * an unliked track sends the vote through RequestHelper, sets the liked icon and shows the
     * count plus one.
     */
    private fun setBtnPollAnother(){
        var uidTrackDO = LikeDO(uidTrack.toLong())
        var containsInLikeList = ConfigClass.persDO.containsInLikeList(uidTrackDO)

        pollBtnAnother?.setOnClickListener {
            if(!containsInLikeList){
                UIHelper.effectSelectItem(it);
                RequestHelper.pollForTrack(context, uidTrack)
                pollBtnAnother?.setImageResource(R.drawable.like_setted)
                addCntPol(pollCntViewAnother)

            }
        }

        //проверка на список кого мы уже поддержали
        if(containsInLikeList) {
            pollBtnAnother?.setImageResource(R.drawable.like_setted)
            addCntPol(pollCntViewAnother)
        }else{
        //если не поддержали, то на всякий случай проставим цифру сколько поддержало и отобразим кнопку как обычно
            pollCntViewAnother?.setText(pollCnt)
            if(ConfigClass.DARKMODE){
                pollBtnAnother?.setImageResource(R.drawable.like_dark)
            }else{
                pollBtnAnother?.setImageResource(R.drawable.like)
            }
        }
    }
    /**
     * The like-list check runs on the calling thread, while the listener and icon changes are
     * posted to the main looper, so the view work runs on the main thread whatever thread calls
     * this. Callers call it again after the uid changes, because the listener keeps the result of
     * this call.
     */
    private fun setBtnPoll(uid: String ){
        var uidTrackDO = LikeDO(uid.toLong())
        var containsInLikeList = ConfigClass.persDO.containsInLikeList(uidTrackDO)

        Handler(Looper.getMainLooper()).post {

            btnPoll?.setOnClickListener {
                if (!containsInLikeList) {
                    UIHelper.effectSelectItem(it);
                    RequestHelper.pollForTrack(context, uid)
                    btnPoll?.setImageResource(R.drawable.like_setted)
                    addCntPol(tvPoll)
                }
            }

            //проверка на список кого мы уже поддержали
            if (containsInLikeList) {
                btnPoll?.setImageResource(R.drawable.like_setted)
                addCntPol(tvPoll)
            } else{
                if (ConfigClass.DARKMODE) {
                    btnPoll?.setImageResource(R.drawable.like_dark)
                } else {
                    btnPoll?.setImageResource(R.drawable.like)
                }
            }
        }


    }
    private fun updateBtnPoll(poll: String){
            setBtnPoll(uidTrack)
    }



    fun setPlayerBgForNavigationBar(navBarBg: ImageView?){
        bgForNavigationBar = navBarBg
    }

    fun addPlayer(iMsgArg: IMsg){
        arrIMsg.add(iMsgArg)
    }

    /**
     * Makes this helper the target of handleMessageS and the one that handleMessage skips when
     * passing messages on.
     */
    fun  setFocus(){
        iMsg = this
    }

    /**
     * Entry point for broadcasts from other helpers: the message is handled here without being
     * passed on again, so a broadcast does not bounce between helpers.
     */
    override fun notifyAboutMsg(msg: Message?) {
        handleMsg(msg)
    }

    //сначала все оповестим, а потом уже сами обработаем
    override fun handleMessage(msg: Message?) {

        when(msg?.what){

            // Code 36 goes to every helper in both lists, this one included when it is registered,
            // and is handled only through those calls.
            36 -> {
                for(player in arrForNotify){
                    player.notifyAboutMsg(msg)
                }
                for(player in arrAnotherNotify){
                    player.notifyAboutMsg(msg)
                }
            }
            49 -> { // остановим всех притендентов
                // Code 34 goes only to sample helpers other than the focused one and resets their
                // bars; the focused helper is left alone.
                for(player in arrAnotherNotify){
                    if(player!= iMsg)
                        player.notifyAboutMsg(Message.obtain(null, 34, 0, 0))
                }
            }
            else -> {
                // Other codes go to each registered common or card helper except the focused one,
                // and then this helper handles them itself. Errors are printed and swallowed, so a
                // failing view does not reach the caller.
                try {
                    for(player in arrForNotify){
                        if(player != iMsg)
                            player.notifyAboutMsg(msg)
                    }
                    handleMsg(msg)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Applies one message code to this helper's views; any Throwable is printed rather than
     * thrown.
     */
    private fun handleMsg(msg : Message?){
        try{

        when(msg?.what){

            36 -> {
                updateAllBtnPoll()

            }
            48 -> {
                // Code 48 redraws only the mini player. On air it shows the stream data that
                // message 8 cached in currPlay; otherwise it shows the sample in
                // currPlay.trackAnotherOb, with its cover150 image and vote count.
                if(typePlayer ==  TypePlayer.COMMON_PLAYER) {
                    if (PlayerService.isPlaying) {
                        indicator?.let { Glide.with(context).load(drawPlay).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(it) }
                    } else {
                        indicator?.let { Glide.with(context).load(drawPause).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(it) }
                    }

                    if (currPlay.isOnAir) {
                        ellipse?.visibility = View.VISIBLE
                        uidTrack = currPlay.uidTrack
                        pollCnt = currPlay.pollCnt
                        // A uid shorter than two characters, such as currPlay's "0" default, hides
                        // the like button and counter.
                        if (uidTrack.length < 2) {
                            btnPoll?.visibility = View.INVISIBLE
                            tvPoll?.visibility = View.INVISIBLE
                        } else {
                            btnPoll?.visibility = View.VISIBLE
                            tvPoll?.visibility = View.VISIBLE
                        }
                        artist?.setText(currPlay.artist)
                        track?.setText(currPlay.track)
                        fillCover(currPlay.cover)
                        tvPoll?.setText(pollCnt)
                        setBtnPoll(uidTrack)
                        playerLayout?.setOnClickListener {
                            MainActivity.iMsg?.handleMessage(Message.obtain(null, 42, 0, 0))
                        }
                    } else {
                        ellipse?.visibility = View.INVISIBLE
                        uidTrack = currPlay.uidTrackAnother
                        btnPoll?.visibility = View.VISIBLE
                        tvPoll?.visibility = View.VISIBLE
                        currPlay.trackAnotherOb?.let {
                            artist?.setText(it.short.titleExecutorFull)
                            track?.setText(it.short.titleTrack)
                            fillCover(getSrcCover(it, 150))
                            pollCnt = it.poll.balSummaObject.toString()
                            tvPoll?.setText(pollCnt)
                            setBtnPoll(uidTrack)
                        }
                        playerLayout?.setOnClickListener {
                            MainActivity.iMsg?.handleMessage(Message.obtain(null, 43, currPlay.typeCardPlayer, currPlay.position))
                        }
                    }
                }
            }

            // Code 3, playback started: the spinner is hidden for the mini player, SHOW_PROGRESS
            // zeroes the bars and restarts the sample timers for ANOTHER_FILE, and the indicator
            // gets the stop icon.
            3 -> {
                Handler(Looper.getMainLooper()).post {
                    try {
                        onChangeProgressBarState(ProgressBarState.PLAYER_STARTED)
                        onChangeProgressBarState(ProgressBarState.SHOW_PROGRESS)
                        indicator?.let { Glide.with(context).load(drawPause).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(it) }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }

            // Code 6, playback stopped: the play icon returns only for the card and for the mini
            // player while it is on air.
            6 -> {

                onChangeProgressBarState(ProgressBarState.PLAYER_STOPPED)

                if ((typePlayer ==  TypePlayer.COMMON_PLAYER_CARD)||
                        (currPlay.isOnAir && typePlayer ==  TypePlayer.COMMON_PLAYER))
                {
                    Handler(Looper.getMainLooper()).post {
                        try {
                            if (indicator != null){
                                 Glide.with(context).load(drawPlay).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(indicator!!)}
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Code 21 shows the spinner while buffering.
            21 -> {
                Handler(Looper.getMainLooper()).post {
                    try {
                        onChangeProgressBarState(ProgressBarState.BUFFERED)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }

            // Codes 7 and 15 hide the spinner and show a short toast naming the reason.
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

            // Code 8 carries stream data in the Bundle keys LastTime, Duration, uidTrack, poll,
            // Artist, Track and Cover. Sample helpers and an off-air mini player return early, so
            // their text, cover and currPlay stay unchanged.
            8 -> {
                try {
                    if (typePlayer ==  TypePlayer.ANOTHER_FILE){ //для другого проигрывателя
                        return
                    }

                    if(!currPlay.isOnAir && typePlayer ==  TypePlayer.COMMON_PLAYER){
                        return
                    }

                    lastTimeProgressBar = msg!!.data.getLong("LastTime")
                    durationProgressBar = msg.data.getLong("Duration")
                    uidTrack = msg.data.getString("uidTrack").toString()
                    // currPlay keeps what message 48 later draws for the mini player.
                    currPlay.uidTrack = uidTrack
                    cntPollCardPlayer = msg.data.getString("poll").toString()
                    pollCnt = cntPollCardPlayer
                    var ArtistLocal = msg.data.getString("Artist")
                    var TrackLocal = msg.data.getString("Track")
                    currPlay.artist = ArtistLocal.toString()
                    currPlay.track = TrackLocal.toString()

                    currPlay.pollCnt = cntPollCardPlayer

                    // Same two-character rule as message 48, but here the share button is hidden
                    // too.
                    if (  uidTrack.length < 2) {
                               btnPoll?.visibility = View.INVISIBLE
                               tvPoll?.visibility = View.INVISIBLE
                               btnShare?.visibility = View.INVISIBLE
                               } else {
                               btnPoll?.visibility = View.VISIBLE
                               tvPoll?.visibility = View.VISIBLE
                               btnShare?.visibility = View.VISIBLE
                               }


                    Handler(Looper.getMainLooper()).post {
                            try {
                                tvPoll?.setText(cntPollCardPlayer)
                                onChangeProgressBarState(ProgressBarState.SHOW_PROGRESS_TITLE)

                                    artist?.setText(ArtistLocal)
                                    track?.setText(TrackLocal)

                                setBtnPoll(uidTrack) // проставим кол-во голосов


                                // Only the card copies the track and artist to the clipboard when
                                // its artist or title text is tapped.
                                if(typePlayer ==  TypePlayer.COMMON_PLAYER_CARD){
                                    artist?.setOnClickListener {
                                        copyToClipboard(context, ArtistLocal, TrackLocal)
                                    }
                                    track?.setOnClickListener {
                                        copyToClipboard(context, ArtistLocal, TrackLocal)
                                    }
                                }

                                btnShare?.setOnClickListener {
                                    UIHelper.effectSelectItem(it)
                                    SharingHelper.share(context,TrackLocal, ArtistLocal )
                                }

                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // Reached only by the card and the on-air mini player; the cover string is cached
                // in currPlay and drawn when present.
                val cover = msg!!.data.getString("Cover")
                Log.v("case01", cover ?: "")
                currPlay.cover = cover.toString()


                if (cover != null)
                    fillCover(cover)
            }

            // Code 32 stops progress for this helper's mode and sends code 20 to the service.
            32 -> {
                Handler(Looper.getMainLooper()).post {
                    try {
                        onChangeProgressBarState(ProgressBarState.PLAYER_STOP)

                        sendMessageToService(20, 0, null)

                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

            }

            // Code 34 resets only sample helpers, hiding both their bars; other modes ignore it.
            34 -> {
                Handler(Looper.getMainLooper()).post {
                    if(typePlayer ==  TypePlayer.ANOTHER_FILE){
                        try{
                            onChangeProgressBarState(ProgressBarState.PLAYER_STOP)
                        }catch (e: Throwable){
                            e.printStackTrace()
                        }
                    }
                }

            }

            33 -> {}

            // Code 47: arg2 is a vote count, shown plus one; it is ignored while the mini player
            // shows a sample.
            47 -> {
                if(typePlayer ==  TypePlayer.COMMON_PLAYER && !currPlay.isOnAir )
                    return
                tvPoll?.setText((msg!!.arg2 + 1).toString())
                setBtnPoll(uidTrack)
            }
        }
        }catch (exc: Throwable){
            exc.printStackTrace()
        }

    }

    /**
     * Returns covObj.cover150 from tr.short.cover parsed as a Cover through
     * StaticValues.getObject. It returns the "NoCover" marker when the cover is missing, does not
     * parse, or a size other than 150 is asked for.
     */
    private fun getSrcCover(tr : NewSongsTrack, size : Int) : String{
        var src = "NoCover"
        var cover = tr.short.cover
        if(cover != null) {
            var covObj = StaticValues.getObject(cover, Cover::class.java) as Cover?
            if(covObj != null) {
                if (size == 150) {
                    src = covObj.cover150
                }
            }
        }
        return src

    }

    /**
     * Draws only while MainActivity.isExist is true. "NoCover" loads the placeholder drawable, an
     * empty string leaves the current image, and any other string is passed to Glide as the image
     * source.
     */
    private fun fillCover(strCover: String){

        try {
            if (MainActivity.isExist) {
                Handler(Looper.getMainLooper()).post {
                    if (strCover == "NoCover") {
                        if (cover != null)
                            Glide.with(context).load(drawNoCoverTrack).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover)
                    } else {
                        if (strCover != "") {
                            if (cover != null)
                                Glide.with(context).load(strCover).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover)
                        }

                    }

                }
            }
        }catch (exc : Throwable){
            exc.printStackTrace()
        }
    }



     /**
      * Maps a player state to spinner and bar changes for this mode; it touches views, so most
      * callers post to the main looper first.
      */
     fun onChangeProgressBarState(state: ProgressBarState) {
        when(state){
            ProgressBarState.START_PLAYER ->{
                progressBar?.visibility = View.VISIBLE
                anotherProgressBar2?.visibility = View.VISIBLE
            }
            ProgressBarState.BUFFERED ->{
                progressBar?.visibility = View.VISIBLE
            }

            ProgressBarState.NO_INTERNET ->{
                progressBar?.visibility = View.INVISIBLE
            }

            ProgressBarState.PLAYER_STARTED ->{
                if(  typePlayer ==  TypePlayer.COMMON_PLAYER) {
                    progressBar?.visibility = View.INVISIBLE
                }
            }

            ProgressBarState.PLAYER_STOPPED ->{
                if(  typePlayer ==  TypePlayer.COMMON_PLAYER) {
                    progressBar?.visibility = View.INVISIBLE
                }
            }

            ProgressBarState.PLAYER_STOP ->{
                if(typePlayer ==  TypePlayer.COMMON_PLAYER) {
                    progressBar?.visibility = View.INVISIBLE

                } else if(typePlayer ==  TypePlayer.ANOTHER_FILE){
                    progressBar?.visibility = View.INVISIBLE
                    anotherProgressBar2?.visibility = View.INVISIBLE
                }

            }

            // Restarts the sample timers. progressBar and anotherProgressBar2 follow this
            // instance's timer; anotherProgressBar follows the companion timer, which cancels that
            // bar's run on whichever helper started it last.
            ProgressBarState.SHOW_PROGRESS ->{
                progressBar?.progress = 0
                anotherProgressBar?.progress = 0
                if(typePlayer ==  TypePlayer.ANOTHER_FILE){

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
            }

            ProgressBarState.SHOW_PROGRESS_TITLE ->{
                if(typePlayer ==  TypePlayer.COMMON_PLAYER_CARD){

                    if (Config.LOG) Log.v(Config.LOG_PROGRESS_BAR, "SHOW_PROGRESS dur:" + durationProgressBar + "  lastTime:" + lastTimeProgressBar)

                    // прогресс уже настроен на этот трек
                    if(progressBar != null && progressBar.max == durationProgressBar.toInt()){
                        return
                    }

                    subForCommonPlayerCard?.dispose()

                    // Example: Duration 200 and LastTime 50 give start 150. The bar gets max 200
                    // and then receives 150 through 199, one per second, with labels from 02:30 to
                    // 03:19 against 03:20; minutes wrap modulo 60.
                    var start = (durationProgressBar - lastTimeProgressBar)
                    progressBar?.max = durationProgressBar.toInt()
                    progressBar?.progress = lastTimeProgressBar.toInt()
                    subForCommonPlayerCard = Observable.intervalRange(start, lastTimeProgressBar, 0, 1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread()).subscribe{
                                progressBar?.progress = it.toInt()
                                if (Config.LOG) Log.v(Config.LOG_PROGRESS_BAR, "progress :" + progressBar?.progress)
                                startTime?.setText(String.format("%02d:%02d", it.toInt()/60%60,it.toInt()%60))
                                endTime?.setText(String.format("%02d:%02d",durationProgressBar.toInt()/60%60,durationProgressBar.toInt()%60))
                            }
                }
            }

        }
    }

    /**
     * Takes focus, sends code 50 to MainActivity and shows the spinner. Both branches send code 4,
     * so the same request reaches the service whatever PlayerService.isPlaying says.
     */
    fun playPause(){

        iMsg = this
        MainActivity.iMsg?.handleMessage(Message.obtain(null, 50, 0, 0))
        progressBar?.visibility = View.VISIBLE

        if(!PlayerService.isPlaying) {
            sendMessageToService(4, 0, null)
        }else {
            sendMessageToService(4, 0, null) }
    }


    /**
     * Starts or stops a sample. Taking focus stops the previously focused helper and resets
     * anotherId to -1, so the first tap on a helper always starts. For example, uid 17 starts on
     * the first tap, and a second tap on the same helper sends code 32 and clears anotherId.
     */
    fun playAnotherFile(track: Track){

        if (iMsg != this){
        iMsg?.handleMessage(Message.obtain(null, 34, 0, 0))
        subForAnotherPlay?.dispose()
        iMsg = this
        anotherId = -1}

                if(anotherId != track.short.uidTrack) {
                    onChangeProgressBarState(ProgressBarState.START_PLAYER)
                    onChangeProgressBarState(ProgressBarState.SHOW_PROGRESS)
                    anotherId = track.short.uidTrack
                    // The uid is stored both here and in PlayerService before code 16 sends it,
                    // with the Sample value, to the service.
                    PlayerService.anotherId = anotherId
                    val bundle = Bundle()
                    bundle.putInt("ANOTHER_Id", anotherId)
                    bundle.putString("Sample", track.short.sample)
                    sendMessageToService(16, 0, bundle)
        }else{
                    handleMessage(Message.obtain(null, 32, 0, 0))
                    subForAnotherPlay?.dispose()
                    anotherId = -1

        }

    }

    /**
     * Sample player for card lists: it records the sample in currPlay as the off-air selection and
     * wires sharing. It ends with code 48, which the other registered common helpers receive and
     * this helper handles too.
     */
    fun playAnotherFileNewSong(track: NewSongsTrack, type : Int, pos: Int){

        currPlay.isOnAir = false
        currPlay.trackAnotherOb = track
        uidTrack = track.short.mdbUidTrack.toString()
        currPlay.uidTrackAnother = uidTrack
        if(track.poll != null) pollCnt =  track.poll?.balSummaObject.toString()
        currPlay.typeCardPlayer = type
        currPlay.position = pos
        btnShare?.setOnClickListener {
            UIHelper.effectSelectItem(it)
            SharingHelper.share(context,track.short.titleTrack, track.short.titleExecutorFull )
        }


        anotherFileIndicator?.let { Glide.with(context).load(drawPause).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(it) }

        subForAnotherPlay?.dispose()

        // A sample helper that is not focused takes focus first, and code 49 then resets every
        // other sample helper; the mini player and the card skip this step.
        if (PlayerHelper.iMsg != this && typePlayer == TypePlayer.ANOTHER_FILE){ //остановка всех проигрывателей
            PlayerHelper.iMsg = this
            subForAnotherPlay?.dispose()
            PlayerHelper.anotherId = -1
            PlayerHelper.iMsg?.handleMessage(Message.obtain(null, 49, 0, 0))
        }

        if(anotherId != track.short.uidTrack) {
            onChangeProgressBarState(ProgressBarState.START_PLAYER)
            onChangeProgressBarState(ProgressBarState.SHOW_PROGRESS)
            anotherId = track.short.uidTrack
            PlayerService.anotherId = anotherId
            val bundle = Bundle()
            bundle.putInt("ANOTHER_Id", anotherId)
            bundle.putString("Sample", track.short.sample)
            sendMessageToService(16, 0, bundle)
        }else{
            // Same uid as the running sample: stop it, reset the other sample helpers and the
            // focused one, clear anotherId and restore the play icon.
            handleMessage(Message.obtain(null, 32, 0, 0))
            PlayerHelper.iMsg?.handleMessage(Message.obtain(null, 49, 0, 0))
            PlayerHelper.iMsg?.handleMessage(Message.obtain(null, 34, 0, 0))
            subForAnotherPlay?.dispose()
            PlayerHelper.anotherId = -1
            if(context != null){
                val indicator = anotherFileIndicator
                if(indicator != null)
                    Glide.with(context).load(drawPlay).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(indicator)
            }

        }

        handleMessage(Message.obtain(null, 48, 0, 0))

    }


    /**
     * Seconds from now until finishTime, read as Unix seconds: 30 seconds ahead gives 30, and a
     * past time gives a negative value. Calendar.timeInMillis counts from the epoch, so the zone
     * does not change the result.
     */
    private fun getlastTime(finishTime: Int): Long{
        var  zone =  TimeZone.getTimeZone("Europe/Moscow")
        val moscow = Calendar.getInstance(zone)
        val milisecondsTime = moscow.timeInMillis
        val secondsTime = milisecondsTime / 1000
        return finishTime - secondsTime

    }

    /**
     * Hands the Message straight to PlayerService.iMsg; when that is null the request is dropped
     * with no error.
     */
    fun sendMessageToService(what: Int, arg1: Int, bundle: Bundle?){

        if(PlayerService.iMsg != null) {
            val msg = Message.obtain(null, what, arg1, 0)
            if(bundle!= null)  msg.data = bundle
            PlayerService.iMsg!!.handleMessage(msg)
        }

    }

    /**
     * AsyncTask that fills a bar once a second on a worker thread. params[0] is the total seconds
     * and params[1] the seconds still remaining; values reach the UI thread through
     * onProgressUpdate.
     */
    class ProgressBarRefresh(val progressBar : ProgressBar?, val startTime :TextView?, val endTime :TextView?): AsyncTask<Int, Int, Void>() {

        constructor()  :  this(null, null, null)
        constructor(progressBar : ProgressBar?) :  this(progressBar, null, null)

        override fun onPreExecute() {
            super.onPreExecute()
            progressBar?.progress = 0
        }

        /**
         * Example: params 180 and 30 publish 150 twice, then 151 up to 179 one second apart, and
         * onPostExecute fills the bar to 180. A cancel is noticed after the current sleep, and a
         * null param throws, because only InterruptedException is caught.
         */
        override fun doInBackground(vararg params: Int?): Void? {
            try {
                val finishTime = params[0]!!
                val startTime = params[1]!!
                var runtime = startTime
                publishProgress(finishTime, finishTime - startTime)
                while (runtime >= 1){
                    // переводим уменьшающийся счетчик времени в растущий индикатор полосы
                    publishProgress(finishTime, finishTime-runtime)
                    runtime--
                    TimeUnit.MILLISECONDS.sleep(1000);
                    if(isCancelled()) return null
                }
            }catch (e: InterruptedException){
                e.printStackTrace()
            }
            return null
        }

        /**
         * values[0] is the total and values[1] the elapsed seconds; both become mm:ss labels and
         * set the bar's max and progress.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            startTime?.setText(String.format("%02d:%02d",values[1]!!/60%60,values[1]!!%60))
            endTime?.setText(String.format("%02d:%02d",values[0]!!/60%60,values[0]!!%60))
            progressBar?.max = values[0]!!
            progressBar?.progress =  values[1]!!
        }

        /**
         * Runs only when the task was not cancelled, because AsyncTask calls onCancelled instead.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            progressBar?.progress = progressBar?.max ?: 0
        }
    }

    fun remove() {
        // Takes this helper out of both notify lists and stops its card timer.
        arrAnotherNotify.remove(this)
        arrForNotify.remove(this)
        subForCommonPlayerCard?.dispose()
    }

    /**
     * State shared by every helper in the process.
     */
    companion object{
        /**
         * Common and card helpers registered by init; handleMessage passes messages on to them.
         */
        var arrForNotify: ArrayList<IMsg> = ArrayList<IMsg>()
        /**
         * Sample helpers registered by init; codes 36 and 49 reach them.
         */
        var arrAnotherNotify: ArrayList<IMsg> = ArrayList<IMsg>()
        /**
         * What the mini player shows: the live stream while isOnAir is true, otherwise the last
         * sample tapped.
         */
        val currPlay = CurrentPlay()
        /**
         * uid of the sample now playing, -1 when none; each tap compares against it to choose
         * between start and stop.
         */
        private var anotherId : Int = -1
        /**
         * Timer for the anotherProgressBar bars, one for all helpers.
         */
        var subForAnotherPlay2 : Disposable? = null
        /**
         * Focused helper: it receives service messages through handleMessageS and is skipped when
         * messages are passed on.
         */
        var iMsg : IMsg? = null

        @JvmStatic
        fun handleMessageS(msg : Message){
            iMsg?.handleMessage(msg)
        }

        /**
         * Copies the track and artist joined by two spaces and shows a toast; does nothing when
         * either part is null.
         */
        fun copyToClipboard(ctx : Context, txtArtist : String?, txtTrack: String?){
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

            if(txtArtist != null && txtTrack != null) {
                val clip = ClipData.newPlainText("LikeFM", txtTrack + "  " + txtArtist)
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(ctx, "скопировано", Toast.LENGTH_SHORT).show()
            }


        }

        /**
         * typeCardPlayer and position travel as arg1 and arg2 of code 43 to MainActivity; uidTrack
         * belongs to the stream and uidTrackAnother to the sample.
         */
        class CurrentPlay{
            var uidTrack : String = "0"
            var isOnAir : Boolean = true
            var position : Int = 0
            var trackAnotherOb : NewSongsTrack? = null
            var typeCardPlayer :Int = 0
            var uidTrackAnother : String = "0"
            var cover = ""
            var track = ""
            var artist = ""
            var pollCnt : String = "0"
        }

        /**
         * HISTORY gets no setup in init.
         */
        enum class TypePlayer{
            COMMON_PLAYER, ANOTHER_FILE, HISTORY, COMMON_PLAYER_CARD
        }

        /**
         * States for onChangeProgressBarState; each mode reacts only to some of them.
         */
        enum class ProgressBarState{
            START_PLAYER, BUFFERED, NO_INTERNET, PLAYER_STARTED, PLAYER_STOP, PLAYER_STOPPED, SHOW_PROGRESS, SHOW_PROGRESS_TITLE
        }
    }

}
