/*
 * Shows the on-air screen: a large cover card with its own player, a compact player bar, a top bar
 * that fades in on scroll, and a list of rows built from StaticValues.arrActiveNewSongs with vote
 * counts and vote buttons. onViewCreated sizes the cards, creates two PlayerHelpers, registers
 * this instance as the static iMsg and then sends itself message 35, which builds the rows 700 ms
 * later. Callers can reach the live instance through handleMessageS, whose message codes switch
 * theme, refresh rows or recolor the top card. Row holders in arrPolls and the refresh
 * subscription belong to the view and are torn down in onDestroyView.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

import ru.talsaro.likefm.R
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.IMsg
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.core.Utils.model.LikeDO
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Cover
import ru.talsaro.likefm.ru.talsaro.likefm.core.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.RequestHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.data.FrEvent
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.domain.interactors.OpenCardPlayer2
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper

class OnAirKt : Fragment(), FrEvent, IMsg {

    /**
     * Pixels per dp, set in onCreateView; the card sizes and the 60 dp scroll threshold are
     * converted with it, so it stays 0 until a view has been created.
     */
    private var density = 0.0F
    /**
     * Whether the top bar should currently be shown; the scroll listener flips it, and the delayed
     * hide reads it again so that a reopen during the fade-out wins.
     */
    private var topLayoutIsOpen = false

    companion object{
        /**
         * Returns a new fragment each time; nothing is cached here.
         */
        fun getInstance(): OnAirKt = OnAirKt()
        /**
         * Forwards to whichever instance last ran onViewCreated. It does nothing once
         * onDestroyView or onDestroy has cleared iMsg.
         */
        fun handleMessageS(msg: Message) {
            iMsg?.handleMessage(msg)
        }
        /**
         * Holds only one instance: the most recent onViewCreated overwrites it, so with two live
         * fragments only the later one receives messages.
         */
        var iMsg: IMsg? = null
    }

    enum class OnAirState{
        CARD,
        OPEN_CARD,
        PLAYER
    }

    /**
     * Wall-clock millis of the last state change the setter accepted; 0 means the first change is
     * always accepted.
     */
    private var transitionDT: Long = 0

    /**
     * Drives the compact player bar (idPlayer 1); its play and pause drawables are swapped by the
     * theme methods.
     */
    private var playerHelper: PlayerHelper? = null
    /**
     * Drives the large cover card (idPlayer 2) and keeps the on-cover play and stop drawables in
     * both themes.
     */
    private var playerHelperCard: PlayerHelper? = null

    override fun handleMessage(msg: Message?) {
        // A null msg matches no branch, so the call does nothing; the theme codes restyle the
        // fixed views first and then call updateTracks so the rows are restyled and refilled.
        when (msg?.what){
            46 -> {
                doLightTheme()
                updateTracks()
            }
            45 -> {
                // The dark case mirrors the light one; both rely on setListTheme, which reads
                // ConfigClass.DARKMODE rather than the message code, so the rows follow the flag.
                doDarkTheme()
                updateTracks()
            }
            38 -> {

            }
            36 -> {
                updateTracks()
            }
            35 -> {
                // Delayed by 700 ms; inflateActiveTrackPoll checks for a missing view itself, so a
                // late run after the view is gone just returns.
                Handler(Looper.getMainLooper()).postDelayed({
                    inflateActiveTrackPoll()
                }, 700)
            }
            39 -> {
                // Posted to the main looper so callers on other threads can send this message
                // safely to a handler that touches views.
                Handler(Looper.getMainLooper()).post {
                    // Integer arithmetic on arg1; for example arg1 = 100 gives -830000 + 50 + 0 =
                    // -829950, which is passed as the card's ARGB color int.
                    var color = -Math.abs(msg.arg1) * 8300 + msg.arg1/2 + msg.arg1/250
                    Log.v("color5555", "color = $color")
                    if(requireView().findViewById<CardView>(R.id.cardTop) != null){
                        requireView().findViewById<CardView>(R.id.cardTop).setCardBackgroundColor(color)
                    }
                }
            }
        }
    }
    /**
     * Restyles both headers, the player texts and buttons, and the vote labels with fixed light
     * colors; it does not touch the rows, which setListTheme handles.
     */
    private fun doLightTheme(){
        requireView().findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(Color.parseColor("#ffffff"))
        requireView().findViewById<LinearLayout>(R.id.layoutScroll).setBackgroundColor(Color.parseColor("#ffffff"))
        requireView().findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.shadow_filter)
        requireView().findViewById<ImageView>(R.id.openMenuBtn).setImageResource(R.drawable.open_menu_icon)
        requireView().findViewById<TextView>(R.id.textView2).setTextColor(Color.parseColor("#333333"))

        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setImageResource(R.drawable.open_menu_icon)
        requireView().findViewById<TextView>(R.id.topLayout_textView2).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<ConstraintLayout>(R.id.topLayout).setBackgroundColor(Color.parseColor("#ffffff"))

        //player
        requireView().findViewById<TextView>(R.id.card_track).setTextColor(Color.parseColor("#060606"))
        requireView().findViewById<TextView>(R.id.card_artist).setTextColor(Color.parseColor("#80353639"))
        requireView().findViewById<TextView>(R.id.textView11).setTextColor(Color.parseColor("#353639"))

        requireView().findViewById<TextView>(R.id.track).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.artist).setTextColor(Color.parseColor("#80353639"))

        requireView().findViewById<ImageView>(R.id.playPauseButton).setImageResource(R.drawable.likefm_template_play)
        requireView().findViewById<TextView>(R.id.cntPoll).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.cntPollCard).setTextColor(Color.parseColor("#444444"))

        // Only the compact player's drawables change with the theme, so its later play and pause
        // updates use the matching icon set; the card player keeps its own on-cover icons.
        playerHelper?.drawPause = R.drawable.likefm_template_stop
        playerHelper?.drawPlay = R.drawable.likefm_template_play
    }
    /**
     * Dark counterpart of doLightTheme; the same views get the dark colors and icon variants.
     */
    private fun doDarkTheme(){
        requireView().findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(Color.parseColor("#232426"))
        requireView().findViewById<LinearLayout>(R.id.layoutScroll).setBackgroundColor(Color.parseColor("#232426"))
        requireView().findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.shadow_filter_dark)
        requireView().findViewById<ImageView>(R.id.openMenuBtn).setImageResource(R.drawable.open_menu_icon_dark)
        requireView().findViewById<ConstraintLayout>(R.id.topLayout).setBackgroundColor(Color.parseColor("#232426"))

        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setImageResource(R.drawable.open_menu_icon_dark)
        requireView().findViewById<TextView>(R.id.topLayout_textView2).setTextColor(Color.parseColor("#DCDCDC"))

        requireView().findViewById<TextView>(R.id.textView2).setTextColor(Color.parseColor("#DCDCDC"))
        //player
        requireView().findViewById<TextView>(R.id.card_track).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.card_artist).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.textView11).setTextColor(Color.parseColor("#DCDCDC"))

        requireView().findViewById<TextView>(R.id.track).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.artist).setTextColor(Color.parseColor("#DCDCDC"))

        requireView().findViewById<ImageView>(R.id.playPauseButton).setImageResource(R.drawable.likefm_template_play_dark)
        requireView().findViewById<TextView>(R.id.cntPoll).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.cntPollCard).setTextColor(Color.parseColor("#DCDCDC"))

        playerHelper?.drawPause = R.drawable.likefm_template_stop_dark
        playerHelper?.drawPlay = R.drawable.likefm_template_play_dark
    }

    /**
     * Only inflates and reads density; all wiring waits for onViewCreated so requireView can be
     * used there.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.on_air, container, false)
        density = resources.displayMetrics.density
        return view
    }

    /**
     * Order matters: iMsg must be set before message 35 is handled, and the PlayerHelpers must
     * exist before doDarkTheme so their drawables can be overridden.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iMsg = this

        var lp = requireView().findViewById<CardView>(R.id.card).getLayoutParams()
        // Square card of screen width minus 15 dp per side; for example widthScreen 1080 and
        // density 3.0 give 1080 - 90 = 990 px.
        lp.height = (MainActivity.widthScreen - 30 * density).toInt()
        lp.width = lp.height
        requireView().findViewById<CardView>(R.id.card).setLayoutParams(lp)

        lp = requireView().findViewById<CardView>(R.id.cardTop).getLayoutParams()
        // The top card is a square of the full screen width.
        lp.height = MainActivity.widthScreen
        lp.width = lp.height
        requireView().findViewById<CardView>(R.id.cardTop).setLayoutParams(lp)
        // Asks the scroll view to redraw after its children were resized.
        requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.scrollView).invalidate()

        // The same play/pause ImageView is passed for two parameters, and the nulls leave those
        // optional views out.
        playerHelper = PlayerHelper(
            requireContext(),
            requireView().findViewById(R.id.playPauseButton),
            requireView().findViewById(R.id.playPauseButton),
            requireView().findViewById(R.id.cover),
            requireView().findViewById(R.id.progressBar_playpause),
            requireView().findViewById(R.id.artist),
            requireView().findViewById(R.id.track),
            PlayerHelper.Companion.TypePlayer.COMMON_PLAYER,
            null,
            null,
            null,
            null,
            requireView().findViewById<TextView>(R.id.cntPoll),
            requireView().findViewById<ImageView>(R.id.btn_poll_player),
            null,
            requireView().findViewById<LinearLayout>(R.id.playerLayout)
        ).apply{
            idPlayer = 1
        }
        // The ellipse is set after construction, so it is absent while the constructor runs.
        playerHelper?.ellipse = requireView().findViewById<ImageView>(R.id.elipse)

        playerHelperCard = PlayerHelper(
            requireContext(),
            requireView().findViewById<View>(R.id.playBtnOnCover),
            requireView().findViewById<ImageView>(R.id.playBtnOnCover),
            requireView().findViewById<ImageView>(R.id.bigCover),
            null,
            requireView().findViewById<TextView>(R.id.card_artist),
            requireView().findViewById<TextView>(R.id.card_track),
            PlayerHelper.Companion.TypePlayer.COMMON_PLAYER_CARD,
            null,
            null,
            null,
            null,
            requireView().findViewById<TextView>(R.id.cntPollCard),
            requireView().findViewById<ImageView>(R.id.btn_poll_card),
            null,
            null
        ).apply{
            idPlayer = 2
        }
        playerHelperCard?.drawPlay = R.drawable.playbtn_on_cover
        playerHelperCard?.drawPause = R.drawable.stopbtn_on_cover
        // Called after the drawables are set, so whatever setFocus renders uses the on-cover
        // icons.
        playerHelperCard?.setFocus()

        // Both menu buttons send the same message, what = 40, to MainActivity's handler; nothing
        // happens while that handler is null.
        requireView().findViewById<ImageView>(R.id.openMenuBtn).setOnClickListener(View.OnClickListener {
                MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0, 0))
            })
        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setOnClickListener(View.OnClickListener {
            MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0, 0))
        })

        // Light styling comes from the layout itself, so only the dark case needs to be applied at
        // start.
        if(ConfigClass.DARKMODE == true){
            doDarkTheme()
        }

        // Fade the top bar in once the content is scrolled past 60dp, and out again below it
        requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                if(scrollY / density > 60 && topLayoutIsOpen == false){
                    // With density 2.0 the bar opens from scrollY 122 px upward (61 dp); at
                    // exactly 120 px (60 dp) neither branch runs and the bar keeps its current
                    // state.
                    topLayoutIsOpen = true
                    requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.topLayout).animate().alpha(1.0F).setDuration(200).start()
                }
                else if(scrollY / density < 60 && topLayoutIsOpen == true){
                    topLayoutIsOpen = false
                    requireView().findViewById<ConstraintLayout>(R.id.topLayout).animate().alpha(0.0F).setDuration(200).start()
                    // Waits 220 ms, just past the 200 ms fade, before hiding; it uses view?.
                    // because the view may be gone by then.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if(topLayoutIsOpen == true) {
                            view?.findViewById<ConstraintLayout>(R.id.topLayout)?.visibility =
                                View.VISIBLE
                        }
                        else{
                            view?.findViewById<ConstraintLayout>(R.id.topLayout)?.visibility = View.INVISIBLE
                        }
                    }, 220)
                }
            })

        // Starts the row build through the same path that callers use.
        handleMessage(Message.obtain(null, 35, 0, 0))
        Handler(Looper.getMainLooper()).postDelayed({
            handleMessage(Message.obtain(null, 38, 0, 0))
        }, 300)
    }

    // The rows and their refresh belong to this view: a view made again builds them again.
    override fun onDestroyView() {
        // Cleared first so no message reaches this fragment while its views are being torn down.
        iMsg = null
        subForUpdate?.dispose()
        // Releases each row's PlayerHelper and empties the list, so the isEmpty check in
        // inflateActiveTrackPoll lets the next view build fresh rows.
        arrPolls.forEach { it.playerHelper.remove() }
        arrPolls.clear()
        playerHelper?.remove()
        playerHelperCard?.remove()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Also cleared here in case the fragment is destroyed without this instance's
        // onDestroyView having run last.
        iMsg = null
        super.onDestroy()
    }

    /**
     * Starts at CARD; onBackBtn returns to it.
     */
    var state = OnAirState.CARD
        set(value){
            // Changes less than 150 ms after the last accepted one are dropped silently, without
            // calling onChangeState; for example, setting the state at t = 1000 ms and again at t
            // = 1100 ms keeps the first value.
            if(Calendar.getInstance().timeInMillis - transitionDT > 150) {
                transitionDT = Calendar.getInstance().timeInMillis
                field = value
                onChangeState()
            }
        }

    private fun onChangeState(){
        when(state){
            OnAirState.CARD -> {

            }
            OnAirState.OPEN_CARD -> {

            }
            OnAirState.PLAYER -> {

            }
        }
    }

    /**
     * One list row: its views plus the PlayerHelper that plays its track and handles its vote
     * widgets.
     */
    data class HolderPoll (
        val artist: TextView,
        val track: TextView,
        val cover: ImageView,
        val progressBar: ProgressBar,
        val cntPoll: TextView,
        val btnPoll: ImageView,
        val llTrack: LinearLayout,
        val playerHelper: PlayerHelper
    )

    /**
     * Filled once per view by inflateActiveTrackPoll. updateTracks indexes it in the same order
     * as StaticValues.arrActiveNewSongs.
     */
    private val arrPolls: ArrayList<HolderPoll> = arrayListOf<HolderPoll>()

    /**
     * Refresh timer for the rows; it is created once per row build and disposed in onDestroyView.
     */
    private var subForUpdate: Disposable? = null

    private fun inflateActiveTrackPoll() {
        // The view may be gone by the time this delayed call runs.
        if(view?.findViewById<LinearLayout>(R.id.trackPollContainer) == null){
            return
        }

        // Rows are built only while arrPolls is empty, so repeated message 35 calls do not
        // duplicate them.
        if(arrPolls.isEmpty()) {

            requireView().findViewById<LinearLayout>(R.id.trackPollContainer).removeAllViews()

            StaticValues.arrActiveNewSongs.forEachIndexed { index, track ->
                var itemView = layoutInflater.inflate(R.layout.item_poll, null)

                // The row PlayerHelper gets the track itself, the progress bar, the vote button
                // and the vote count; a second progress bar is attached right after construction.
                val holderPoll = HolderPoll(
                    itemView.findViewById(R.id.artist),
                    itemView.findViewById(R.id.track),
                    itemView.findViewById(R.id.cover),
                    itemView.findViewById(R.id.progressBar),
                    itemView.findViewById(R.id.cntPoll),
                    itemView.findViewById(R.id.btn_poll),
                    itemView.findViewById(R.id.lltrack),
                    PlayerHelper(
                        requireContext(),
                        itemView.findViewById(R.id.progressBar),
                        itemView.findViewById(R.id.btn_poll),
                        itemView.findViewById(R.id.cntPoll),
                        track
                    )
                )
                holderPoll.playerHelper.anotherProgressBar2 = itemView.findViewById(R.id.progressBar2)
                setListTheme(holderPoll)
                requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(itemView)


                // Vote counts and vote button listeners are not set here; updateTracks fills them.
                holderPoll.artist.setText(track.short.titleExecutorFull)
                holderPoll.track.setText(track.short.titleTrack)


                // As in the history list, a track without a cover shows its text but gets no
                // listeners.
                if (track.short.cover != null) {
                    val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                    context?.let {
                        Glide.with(it)
                            .load(cover.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderPoll.cover)
                    }

                    holderPoll.cover.setOnClickListener {
                        // The index matches the row's position in arrActiveNewSongs and arrPolls,
                        // and 2 is passed with it in the same way as to OpenCardPlayer2 below.
                        holderPoll.playerHelper.playAnotherFileNewSong(track, 2, index)
                    }
                    holderPoll.artist.setOnClickListener {
                        OpenCardPlayer2.invoke(
                            2,
                            index
                        )
                    }
                    holderPoll.track.setOnClickListener {
                        OpenCardPlayer2.invoke(
                            2,
                            index
                        )
                    }
                    holderPoll.track.setOnLongClickListener(object : View.OnLongClickListener{
                        override fun onLongClick(v: View?): Boolean {
                            // Copies the artist and title of this row's track; returning true
                            // consumes the long press so no click follows.
                            PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                            return true
                        }

                    })
                    holderPoll.artist.setOnLongClickListener(object : View.OnLongClickListener{
                        override fun onLongClick(v: View?): Boolean {
                            PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                            return true
                        }

                    })
                }

                // Added after the row is filled, so arrPolls[i] corresponds to
                // arrActiveNewSongs[i].
                arrPolls.add(holderPoll)
            }

            // Periodically refresh the poll list
            subForUpdate = Observable.interval(1000, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateTracks()
                }
        }
    }

    /**
     * Restyles and refills every row from the current arrActiveNewSongs and replaces each row's
     * listeners; it is called on messages 36, 45 and 46 and on timer ticks.
     */
    private fun updateTracks() {
        // The try also catches requireView throwing when there is no view, and arrPolls[index]
        // going out of range when the song list is longer than the built rows; either ends the
        // update for the remaining rows.
        try {
            StaticValues.arrActiveNewSongs.forEachIndexed { index, track ->
                if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null) {
                    // forEachIndexed is inline, so this return leaves updateTracks itself, not
                    // just the current row.
                    return
                }

                val holderPoll = arrPolls[index]
                setListTheme(holderPoll)
                holderPoll.artist.setText(track.short.titleExecutorFull)
                holderPoll.track.setText(track.short.titleTrack)

                holderPoll.cntPoll.setText("${track.poll.balSummaObject}")
                // Replaces any earlier listener, so repeated refreshes do not pile up vote
                // requests.
                holderPoll.btnPoll.setOnClickListener(View.OnClickListener {
                    UIHelper.effectSelectItem(it)
                    RequestHelper.pollForTrack(
                        requireContext(),
                        "${track.poll.uidTrack}"
                    )
                })
                // A liked track shows its count plus one; for example balSummaObject 12 is
                // displayed as 13, with the set-like icon.
                if (ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack.toLong()))) {
                    holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                    holderPoll.cntPoll.setText("${track.poll.balSummaObject + 1}")
                } else {
                    // Unliked tracks get the like icon that matches the current theme flag.
                    if (ConfigClass.DARKMODE == true) {
                        holderPoll.btnPoll.setImageResource(R.drawable.like_dark)
                    } else {
                        holderPoll.btnPoll.setImageResource(R.drawable.like)
                    }
                }

                // The cast throws if getObject returns another type. Here that is caught by the
                // surrounding try.
                if (track.short.cover != null) {
                    val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                    context?.let {
                        Glide.with(it)
                            .load(cover.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderPoll.cover)
                    }

                    // Same listeners as the initial build; they are reset here so each one
                    // captures the current track object for this index.
                    holderPoll.cover.setOnClickListener {
                        holderPoll.playerHelper.playAnotherFileNewSong(track, 2, index)
                    }

                    holderPoll.artist.setOnClickListener {
                        OpenCardPlayer2.invoke(
                            2,
                            index
                        )
                    }
                    holderPoll.track.setOnClickListener {
                        OpenCardPlayer2.invoke(
                            2,
                            index
                        )
                    }
                    holderPoll.track.setOnLongClickListener(object : View.OnLongClickListener{
                        override fun onLongClick(v: View?): Boolean {
                            PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                            return true
                        }

                    })
                    holderPoll.artist.setOnLongClickListener(object : View.OnLongClickListener{
                        override fun onLongClick(v: View?): Boolean {
                            PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                            return true
                        }

                    })
                }
            }
        }
        catch(ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Colors a row from ConfigClass.DARKMODE; it is called both when a row is built and on every
     * refresh, so a theme switch reaches the rows through updateTracks.
     */
    private fun setListTheme(holderPoll: HolderPoll) {
        if (ConfigClass.DARKMODE) {
            holderPoll.artist.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.track.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.cntPoll.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.llTrack.setBackgroundColor(Color.parseColor("#16DCDCDC"))
        } else {
            holderPoll.artist.setTextColor(Color.parseColor("#80353639"))
            holderPoll.track.setTextColor(Color.parseColor("#353639"))
            holderPoll.cntPoll.setTextColor(Color.parseColor("#777777"))
            holderPoll.llTrack.setBackgroundColor(Color.parseColor("#20000000"))
        }
    }

    /**
     * Returns true only when the screen is already in CARD. Otherwise it requests CARD and returns
     * false, even if the 150 ms throttle in the setter drops that change.
     */
    override fun onBackBtn(): Boolean {
        if(state == OnAirState.CARD){
            return true
        }
        else{
            state = OnAirState.CARD
            return false
        }
    }

    override fun notifyAboutMsg(msg: Message?) {}
}
