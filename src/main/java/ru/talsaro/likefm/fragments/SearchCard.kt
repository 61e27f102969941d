/*
 * Shows a screen for searching past tracks by day and hour, above a list of track rows built from
 * StaticValues.arrHistory. A card holds the day and hour wheels; a search shows the chosen period
 * and asks RequestHelper for that hour. The card moves between three states through the state
 * property, whose debounced setter calls onChangeState to swap visibility, slide and resize the
 * card and fade a dimming layer. Other code reaches the fragment through the static iMsg hook and
 * handleMessageS, and message codes rebuild the list, switch themes or end a search. Delayed view
 * work runs on one main-thread Handler and a periodic rebuild on an Rx subscription, both
 * cancelled in onDestroyView.
 */
package ru.talsaro.likefm.fragments

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import ru.talsaro.likefm.ConfigClass
import ru.talsaro.likefm.MainActivity
import ru.talsaro.likefm.PlayerHelper
import ru.talsaro.likefm.R
import ru.talsaro.likefm.StaticValues
import ru.talsaro.likefm.Utils.model.LikeDO
import ru.talsaro.likefm.model.blockPoll.Cover
import ru.talsaro.likefm.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.ru.talsaro.likefm.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.network.RequestHelper
import ru.talsaro.likefm.service.IMsg
import ru.talsaro.likefm.widgets.WheelView
import ru.talsaro.likefm.widgets.adapters.ArrayWheelAdapter
import ru.talsaro.likefm.widgets.adapters.DayArrayAdapter

/**
 * Экран параметров поиска
 */
class SearchCard: Fragment(), FrEvent, IMsg {
    /**
     * Holds the scroll listener's last decision about the top bar. The delayed visibility update
     * reads it again, so a decision reversed during the fade wins.
     */
    private var topLayoutIsOpen = false
    private var dayOfTheWeek = ""

    override fun notifyAboutMsg(msg: Message?) {}
    /**
     * Periodic list rebuild started by message 35. It is disposed before a new one is made, when a
     * search starts and in onDestroyView, so at most one runs.
     */
    private var subForUpdate: Disposable? = null
    // Runs the delayed view updates; onDestroyView drops what is still pending.
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Time in milliseconds of the last accepted state change, read by the debounce in the state
     * setter. It starts at 0, so the first assignment always passes.
     */
    private var transitionDT = 0L
    /**
     * CARD is the initial value and the only state where onChangeState shows textView13 and
     * textView14. OPENCARD raises and enlarges the card and dims the background. PLAYER lowers and
     * shrinks the card and hides the search controls.
     */
    enum class OnAirState {
        CARD,
        OPENCARD,
        PLAYER
    }
    /**
     * Views of one inflated item_search row plus the PlayerHelper bound to them. llTrack is
     * nullable, so setListTheme reaches it with a safe call.
     */
    data class HolderTrack(
        val artist: TextView,
        val track: TextView,
        val cover: ImageView,
        val progressBar: ProgressBar,
        val cntPoll: TextView,
        val btnPoll: ImageView,
        val llTrack: LinearLayout?,
        val timeText: TextView,


        val playerHelper: PlayerHelper
    )
    /**
     * Holders in the order their rows were added. updateTracks matches them to
     * StaticValues.arrHistory by index, and every rebuild first calls remove on each helper and
     * then clears the list.
     */
    val arrTracks = ArrayList<HolderTrack>()
    /**
     * Accepts a value only if more than 550 ms passed since the last accepted one; otherwise the
     * assignment is silently dropped. For example, a change at 1000 ms is taken, one at 1400 ms is
     * ignored and one at 1600 ms is taken. An accepted value equal to the current one still
     * re-runs onChangeState.
     */
    var state: OnAirState = SearchCard.OnAirState.CARD
        set(value) {
            val now = Calendar.getInstance().timeInMillis
            if (now - transitionDT > 550) {
                transitionDT = now
                field = value
                onChangeState()
            }
        }

    /**
     * Pixels per dp, cached in onCreateView. It converts the scroll offset to dp and the dp sizes
     * of the animations to pixels.
     */
    private var density = 0f

    /**
     * Helper bound to the player views in the main layout, created in onViewCreated and released
     * in onDestroyView. The theme methods swap its play and pause icons.
     */
    private var playerHelper: PlayerHelper? = null
    private var playerHelperCard: PlayerHelper? = null

    companion object {
        /**
         * Static route for handleMessageS. While it is null, for example between onDestroyView and
         * the next onViewCreated, messages are dropped.
         */
        var iMsg: IMsg? = null
        /**
         * Returns a new instance on each call; no arguments are set.
         */
        fun getInstanse(): SearchCard{
            return SearchCard()
        }

        /**
         * Передача сообщений фрагменту
         */
        fun handleMessageS(msg: Message) {
            // Runs handleMessage on whichever instance last set the hook, on the caller's thread.
            iMsg?.handleMessage(msg)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the layout; listeners and helpers are attached in onViewCreated, once
        // requireView works.
        val view =  inflater.inflate(R.layout.search_card, container, false)
        val displayMetrics = resources.displayMetrics
        density = displayMetrics.density
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Static hook used by handleMessageS. It points at the latest view-created instance and is
        // cleared in onDestroyView.
        iMsg = this
        // Binds the main player helper to the player views by id. playPauseButton is passed for
        // both of the first two view parameters.
        playerHelper = PlayerHelper(requireContext(), requireView().findViewById(R.id.playPauseButton), requireView().findViewById(R.id.playPauseButton), requireView().findViewById(R.id.cover), requireView().findViewById(R.id.progressBar_playpause), requireView().findViewById(R.id.artist), requireView().findViewById(R.id.track), player_type = PlayerHelper.Companion.TypePlayer.COMMON_PLAYER, cntPollTrack =requireView().findViewById(R.id.cntPoll), btnPoll =requireView().findViewById(R.id.btn_poll_player), llPopUp =requireView().findViewById(R.id.player_preview_search))
        playerHelper?.setEllipse(requireView().findViewById(R.id.elipse))

        // Any touch on the scroll view asks for PLAYER, which the debounce may drop. Returning
        // false leaves the touch to the scroll view, so scrolling still works.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnTouchListener { _, _ ->
            state = OnAirState.PLAYER
            false
        }

        // Consumes the touch and toggles between OPENCARD and PLAYER. Only the down of a gesture
        // toggles; its moves and up are consumed too.
        requireView().findViewById<CardView>(R.id.searchCard).setOnTouchListener{ _, event ->
            if (event.action != MotionEvent.ACTION_DOWN) return@setOnTouchListener true
            if (state == OnAirState.OPENCARD){
                state = OnAirState.PLAYER
            }else {
                state = OnAirState.OPENCARD
            }
            true
        }


        // Twenty-four labels whose position equals the starting hour. doSearch reads the wheel's
        // currentItem as that hour, so position 9 means 09:00 to 10:00.
        val hours = arrayOf("00:00  01:00","01:00  02:00","02:00  03:00","03:00  04:00","04:00  05:00","05:00  06:00","06:00  07:00","07:00  08:00","08:00  09:00","09:00  10:00","10:00  11:00","11:00  12:00","12:00  13:00","13:00  14:00","14:00  15:00","15:00  16:00","16:00  17:00","17:00  18:00","18:00  19:00","19:00  20:00","20:00  21:00","21:00  22:00","22:00  23:00","23:00  00:00")
        val timePicker2hour1: WheelView = requireView().findViewById(R.id.timePicker2hour)
        timePicker2hour1.setViewAdapter(ArrayWheelAdapter<String>(context, hours))

        // Read once when the view is created. The day wheel adapter and every later doSearch use
        // this same instance as the base date.
        val calendar = Calendar.getInstance()
        val timePicker2day: WheelView = requireView().findViewById(R.id.day)
        timePicker2day.setViewAdapter(DayArrayAdapter(context, calendar))
        // The text button and the search button run the same search with the shared calendar.
        requireView().findViewById<TextView>(R.id.btnChoiceTime).setOnClickListener{
            doSearch(calendar)
        }
        requireView().findViewById<Button>(R.id.btnSearch).setOnClickListener{
            doSearch(calendar)
        }
        requireView().findViewById<ImageView>(R.id.openMenuBtn).setOnClickListener{
            // Both menu buttons, the one in the page and the one in the top bar, send what 40 with
            // both args 0 to the activity's hook, if one is set.
            MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0,0))
        }
        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setOnClickListener{
            MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0,0))
        }

        // Only dark mode is applied here; the light colours are presumably the layout's own until
        // message 46 calls doLightTheme.
        if (ConfigClass.DARKMODE){
            doDarkTheme()
        }


        // The scroll listener is only attached on API 23 and up, so on older devices the top bar
        // never changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY.toFloat()/density > 60 && !topLayoutIsOpen) {
                    topLayoutIsOpen = true
                    requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.topLayout).animate().alpha(1f).setDuration(200L).start()

                } else if (scrollY.toFloat()/density < 60 && topLayoutIsOpen) {
                    topLayoutIsOpen = false
                    requireView().findViewById<ConstraintLayout>(R.id.topLayout).animate().alpha(0f).setDuration(200L).start()
                    // Runs 20 ms after the 200 ms fade ends. It hides the bar only if
                    // topLayoutIsOpen is still false, so a scroll back past 60 dp during the fade
                    // leaves it visible.
                    handler.postDelayed({
                        if (topLayoutIsOpen) {
                            requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = VISIBLE
                        }else {
                            requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = INVISIBLE
                        }
                    }, 200+20)
                }

            })
        }




        // Sends codes 35 and 38 through handleMessage. Code 35 schedules the first list build when
        // history data is present; 38 has an empty branch.
        handleMessage(Message.obtain(null, 35,0,0))
        handleMessage(Message.obtain(null, 38,0,0))
    }

    /**
     * Collapses the card, shows the search spinner, writes the chosen period into periodText and
     * textTime, stops the periodic rebuild and, 500 ms later, requests data for the chosen day and
     * hour. The spinner is hidden again in the 37 branch of handleMessage.
     */
    private fun doSearch(calendar: Calendar) {
        state = OnAirState.PLAYER

        requireView().findViewById<ProgressBar>(R.id.progressBarSearch).visibility = VISIBLE

        // Position of the hour wheel, used directly as the start hour.
        val index = requireView().findViewById<WheelView>(R.id.timePicker2hour).currentItem
        // The day wheel position is shifted by 25 to give an offset in days from the shared
        // calendar. Position 25 is that date, 24 the day before and 23 two days before.
        val dayIndex = requireView().findViewById<WheelView>(R.id.day).currentItem-25

        // Works on a copy so that repeated searches always count from the same base date.
        val calendarClone = calendar.clone() as Calendar
        calendarClone.add(Calendar.DAY_OF_YEAR, dayIndex)
        // The date is formatted in the device's default locale; in an English locale it reads like
        // "5 Mar Tue".
        val dateString = SimpleDateFormat("d MMM EEE").format(calendarClone.time)

        // Builds e.g. "5 Mar Tue 09:00-10:00" for hour 9; hour 23 gives "23:00-24:00". textTime
        // then copies the same text.
        requireView().findViewById<TextView>(R.id.periodText).text = dateString + " " + String.format("%02d", index) + ":00-" + String.format("%02d", (index+1)) + ":00"
        requireView().findViewById<TextView>(R.id.textTime).text = requireView().findViewById<TextView>(R.id.periodText).text

        // Stops the periodic rebuild so it no longer calls inflateTracks after a search.
        subForUpdate?.dispose()
        // Posted on the same handler, so onDestroyView cancels the request if the view goes away
        // within the 500 ms.
        handler.postDelayed({
            // Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
            RequestHelper.getSearchHistory(requireContext(), calendarClone.get(Calendar.YEAR), calendarClone.get(Calendar.MONTH)+1, calendarClone.get(
                Calendar.DAY_OF_MONTH), index)
        },500)
    }

    /**
     * Clears the static hook only if it still points here, so a newer instance's hook is kept. The
     * Rx timer and the handler callbacks are stopped because both would call requireView after the
     * view is gone. The player helpers are then released.
     */
    override fun onDestroyView() {
        if (iMsg === this) iMsg = null
        subForUpdate?.dispose()
        handler.removeCallbacksAndMessages(null)
        playerHelper?.remove()
        arrTracks.forEach { it.playerHelper.remove() }
        super.onDestroyView()
    }

    /**
     * Переключение режимов
     */
    fun onChangeState(){
        // Applies the current state to the views. It is called by the state setter only after the
        // debounce accepts a value.
        when(state){
            // Only visibility is changed here; this branch does not move or resize the card or
            // touch the dimming layer.
            OnAirState.CARD -> {
                requireView().findViewById<TextView>(R.id.btnChoiceTime).visibility = INVISIBLE
                requireView().findViewById<TextView>(R.id.textView13).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.textView14).visibility = VISIBLE
                requireView().findViewById<View>(R.id.include2).visibility = INVISIBLE
                    requireView().findViewById<TextView>(R.id.textPeriod).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.textTime).visibility = VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llsearch).visibility = INVISIBLE
                requireView().findViewById<TextView>(R.id.textView).visibility = INVISIBLE

            }
            // Shows the search controls, raises the card and fades in the dimming layer.
            OnAirState.OPENCARD -> {
                requireView().findViewById<TextView>(R.id.textPeriod).visibility = INVISIBLE
                requireView().findViewById<TextView>(R.id.textTime).visibility = INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.llsearch).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.textView).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.btnChoiceTime).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.textView13).visibility = INVISIBLE
                requireView().findViewById<TextView>(R.id.textView14).visibility = INVISIBLE
                requireView().findViewById<View>(R.id.include2).visibility = VISIBLE
                // Raises the card by 60 dp over 300 ms. With density 3 that is 180 px upward.
                requireView().findViewById<CardView>(R.id.searchCard).animate().translationY(-60*density).setDuration(300).start()
                // The card and constraintLayout2 go through UIHelper.resize with the same
                // arguments: 300, 390 dp in pixels and the screen width.
                UIHelper.resize(requireView().findViewById<CardView>(R.id.searchCard), 300, 390*density, MainActivity.widthScreen)
                UIHelper.resize(requireView().findViewById<ConstraintLayout>(R.id.constraintLayout2), 300, 390*density, MainActivity.widthScreen)

                requireView().findViewById<ConstraintLayout>(R.id.bgSearchCard).visibility = INVISIBLE

                // The layer is made visible before the fade to alpha 0.5 over 400 ms, since an
                // invisible view would not be seen.
                requireView().findViewById<LinearLayout>(R.id.dimedBgS).visibility = VISIBLE
                requireView().findViewById<LinearLayout>(R.id.dimedBgS).animate().alpha(0.5f).setDuration(400).start()
                // A touch on the dimmed area asks for PLAYER and is consumed, so it does not reach
                // the views beneath.
                requireView().findViewById<LinearLayout>(R.id.dimedBgS).setOnTouchListener { _, _ -> state = OnAirState.PLAYER
                    true}
            }
            // Hides the search controls and lowers and shrinks the card.
            OnAirState.PLAYER -> {
                requireView().findViewById<TextView>(R.id.textPeriod).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.textTime).visibility = VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llsearch).visibility = INVISIBLE
                requireView().findViewById<TextView>(R.id.textView).visibility = INVISIBLE
                requireView().findViewById<TextView>(R.id.btnChoiceTime).visibility = INVISIBLE
                requireView().findViewById<TextView>(R.id.textView13).visibility = INVISIBLE
                requireView().findViewById<TextView>(R.id.textView14).visibility = INVISIBLE
                requireView().findViewById<View>(R.id.include2).visibility = INVISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.bgSearchCard).visibility = INVISIBLE
                // Moves the card 150 dp below its layout position over 300 ms, and UIHelper.resize
                // gets 350 and 100 dp in pixels.
                requireView().findViewById<CardView>(R.id.searchCard).animate().translationY(150*density).setDuration(300).start()
                UIHelper.resize(requireView().findViewById<CardView>(R.id.searchCard), 350, 100*density, MainActivity.widthScreen)
                requireView().findViewById<LinearLayout>(R.id.dimedBgS).animate().alpha(0f).setDuration(400).start()
                // Hides the layer 1 ms after its 400 ms fade ends, so that it stops catching
                // touches once it can no longer be seen.
                handler.postDelayed({
                    requireView().findViewById<LinearLayout>(R.id.dimedBgS).visibility = INVISIBLE
                }, 400+1)
            }
        }
    }

    /**
     * Отрисовка трэков на экране
     */
    private fun inflateTracks(){
        // Rebuilds the whole list from StaticValues.arrHistory. It releases and drops the old
        // holders, empties the container and inflates one item_search row per entry. The history
        // index goes into each row's play call and messages. It is called after the 1500 ms delay,
        // by the periodic timer and on theme switches.
        if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null){
            return
        }
        // Old helpers are released before their rows are removed from the container.
        arrTracks.forEach {
            it.playerHelper.remove()
        }
        arrTracks.clear()

        if (arrTracks.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.trackPollContainer).removeAllViews()

            for ((index, track) in StaticValues.arrHistory.withIndex()) {
                // Each entry is built inside its own try, so one failing entry is logged and the
                // loop moves on to the next.
                try{
                val view = layoutInflater.inflate(R.layout.item_search, null)
                val artist = view.findViewById<TextView>(R.id.artist)
                val trackTitle = view.findViewById<TextView>(R.id.track)
                val cover = view.findViewById<ImageView>(R.id.cover)
                val llTrack = view.findViewById<LinearLayout>(R.id.lltrack)
                val progress = view.findViewById<ProgressBar>(R.id.progressBar)
                val cntPoll = view.findViewById<TextView>(R.id.cntPoll)
                val btnPoll = view.findViewById<ImageView>(R.id.btn_poll)

                val timeText = view.findViewById<TextView>(R.id.timeText)
                // Each row gets its own helper holding this entry's track, bound to the row's
                // progress bar, like button and count.
                val playerItemHelper = PlayerHelper(requireContext(), progress,btnPoll,cntPoll,track)

                val holderPoll = HolderTrack(artist, trackTitle, cover, progressBar = progress, cntPoll = cntPoll, btnPoll = btnPoll, llTrack = llTrack, timeText = timeText, playerHelper = playerItemHelper)

                requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(view)

                // Colours are set on every build, so a rebuild after a theme message picks up the
                // current mode.
                setListTheme(holderPoll)

                holderPoll.artist.text = track.short.titleExecutorFull
                holderPoll.track.text = track.short.titleTrack
                // The time shown is the broadcast's time if present, otherwise lastTimeStringTime,
                // and "--:--" when both are null.
                if (track.wasBroadcast == null) {
                    if (track.lastTimeStringTime == null) {
                        holderPoll.timeText.text = "--:--"
                    }else {
                        holderPoll.timeText.text = track.lastTimeStringTime
                    }
                }else {
                    holderPoll.timeText.text = track.wasBroadcast.time
                }
                // The cover is decoded from the stored value with StaticValues.getObject. The
                // click and long-click listeners below are attached only to rows whose entry has a
                // cover.
                if (track.short.cover != null) {
                    val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                    context?.let { Glide.with(it).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holderPoll.cover) }
                    // Tapping the cover asks for PLAYER and then plays this entry through the
                    // row's helper, passing 3 and the history index.
                    holderPoll.cover.setOnClickListener {
                        state = SearchCard.OnAirState.PLAYER

                        holderPoll.playerHelper.playAnotherFileNewSong(track,3, index)
                    }
                    // Tapping the title or artist sends what 43 to the activity's hook, with arg1
                    // 3 and arg2 the history index.
                    holderPoll.track.setOnClickListener{
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 43,3, index))
                    }
                    holderPoll.artist.setOnClickListener{
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 43,3, index))
                    }
                    // A long press copies artist and title through PlayerHelper.copyToClipboard
                    // and returns true, so no click follows.
                    holderPoll.track.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }
                    holderPoll.artist.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }

                }
                    // Reached only if every step above succeeded, so a failed entry leaves no
                    // holder.
                    arrTracks.add(holderPoll)
            } catch (e: java.lang.Exception){
                e.printStackTrace()
            }}

        }
    }

    /**
     * Обновление трэков на экране
     */
    private fun updateTracks(){
        // Refreshes the rows in place. Each history entry is matched to the holder at the same
        // index, and texts, like state, cover and listeners are rewritten without inflating new
        // views. A missing holder or a null value throws inside the inner try; the error is logged
        // and that entry is skipped.
        try{

        for ((index, track) in StaticValues.arrHistory.withIndex()) {
            try {
                // Throws IndexOutOfBoundsException when there are fewer holders than history
                // entries; the inner catch logs it.
                val holderPoll = arrTracks.get(index)

                if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null) {
                    return
                }
                setListTheme(holderPoll)

                holderPoll.artist.text = track.short.titleExecutorFull
                holderPoll.track.text = track.short.titleTrack
                // Unlike the build methods, there is no fallback here when wasBroadcast is null.
                holderPoll.timeText.text = track.wasBroadcast.time
                if (track.poll != null) {
                    // The count and the like-button handler are set only when poll data exists.
                    // The handler plays the selection effect and sends the vote with the poll's
                    // uidTrack.
                    holderPoll.cntPoll.text = track.poll?.balSummaObject.toString()
                    holderPoll.btnPoll.setOnClickListener {
                        UIHelper.effectSelectItem(it)
                        RequestHelper.pollForTrack(requireContext(), track.poll!!.uidTrack.toString())
                    }
                }
                // Checks whether this track's uid is in the like list; a null uidTrack throws at
                // the !! and is caught below.
                if (ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack!!.toLong()))) {
                    holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                    if (track.poll != null) {
                        // A liked track shows the poll sum plus one, so a sum of 12 is shown as
                        // 13.
                        holderPoll.cntPoll.text = (track.poll?.balSummaObject!! + 1).toString()
                    }
                } else {
                    if (ConfigClass.DARKMODE) {
                        holderPoll.btnPoll.setImageResource(R.drawable.like_dark)
                    } else {
                        holderPoll.btnPoll.setImageResource(R.drawable.like)
                    }
                }
                if (track.short.cover != null) {
                    val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                    context?.let {
                        Glide.with(it).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderPoll.cover)
                    }
                    holderPoll.cover.setOnClickListener {
                        holderPoll.playerHelper.playAnotherFileNewSong(track, 3, index)
                    }
                    holderPoll.track.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 43, 3, index))
                    }
                    holderPoll.artist.setOnClickListener{
                        MainActivity.iMsg?.handleMessage(Message.obtain(null, 43,3, index))
                    }
                    holderPoll.track.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }
                    holderPoll.artist.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                        true
                    }

                }
            }catch (e:Throwable){
                e.printStackTrace()
            }
        }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Отрисовка трэков после поиска
     */
    private fun inflateSearchResult(){
        // Rebuilds the list the same way as inflateTracks and is run by message 37. Here the title
        // and artist listeners are set whatever the cover, the cover tap plays without changing
        // state, and no long-press copy is set.
        if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null){
            return
        }
            arrTracks.forEach {
                it.playerHelper.remove()
            }
            arrTracks.clear()

            requireView().findViewById<LinearLayout>(R.id.trackPollContainer).removeAllViews()

            for ((index, track) in StaticValues.arrHistory.withIndex()) {
              try{
                val view = layoutInflater.inflate(R.layout.item_search, null)
                val artist = view.findViewById<TextView>(R.id.artist)
                val trackTitle = view.findViewById<TextView>(R.id.track)
                val cover = view.findViewById<ImageView>(R.id.cover)
                val progress = view.findViewById<ProgressBar>(R.id.progressBar)
                val cntPoll = view.findViewById<TextView>(R.id.cntPoll)
                val btnPoll = view.findViewById<ImageView>(R.id.btn_poll)
                val llTrack = view.findViewById<LinearLayout>(R.id.lltrack)

                val timeText = view.findViewById<TextView>(R.id.timeText)

                // Same helper as in inflateTracks, with the track passed by name.
                val playerItemHelper = PlayerHelper(requireContext(), progress,btnPoll,cntPoll, track = track)

                val holderPoll = HolderTrack(artist, trackTitle, cover, progressBar = progress, cntPoll = cntPoll, btnPoll = btnPoll, llTrack = llTrack, timeText = timeText, playerHelper = playerItemHelper)

                requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(view)

                setListTheme(holderPoll)

                holderPoll.artist.text = track.short.titleExecutorFull
                holderPoll.track.text = track.short.titleTrack

                if (track.wasBroadcast == null) {
                    if (track.lastTimeStringTime == null) {
                        holderPoll.timeText.text = "--:--"
                    }else {
                        holderPoll.timeText.text = track.lastTimeStringTime
                    }
                }else {
                    holderPoll.timeText.text = track.wasBroadcast.time
                }


                holderPoll.track.setOnClickListener{
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 43,3, index))
                }
                holderPoll.artist.setOnClickListener{
                    MainActivity.iMsg?.handleMessage(Message.obtain(null, 43,3, index))
                }

                if (track.short.cover != null) {
                    val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                    context?.let { Glide.with(it).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holderPoll.cover) }
                    holderPoll.cover.setOnClickListener {
                        holderPoll.playerHelper.playAnotherFileNewSong(track,3,  index)
                    }
                }
                   arrTracks.add(holderPoll)
             }catch (e:Throwable){
                  e.printStackTrace()
                 }
            }

    }

    /**
     * Установка темы для трэков
     */
    private fun setListTheme(holderPoll: HolderTrack) {
        // Recolours one row for the current mode. llTrack is optional and skipped when null.
        if (ConfigClass.DARKMODE) {
            holderPoll.artist.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.track.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.cntPoll.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.timeText.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.llTrack?.setBackgroundColor(Color.parseColor("#16DCDCDC"))
        } else {
            // With Color.parseColor an eight-digit value is ARGB, so the artist text is the track
            // colour at alpha 0x80.
            holderPoll.artist.setTextColor(Color.parseColor("#80353639"))
            holderPoll.track.setTextColor(Color.parseColor("#353639"))
            holderPoll.cntPoll.setTextColor(Color.parseColor("#777777"))
            holderPoll.timeText.setTextColor(Color.parseColor("#353639"))
            holderPoll.llTrack?.setBackgroundColor(Color.parseColor("#20000000"))
        }
    }

    /**
     * Returns true only in CARD. In any other state it asks for PLAYER and returns false, even if
     * the debounce drops that assignment. Within this class nothing assigns CARD after start-up.
     */
    override fun onBackBtn(): Boolean {
        if ( state == OnAirState.CARD) {
            return  true
        }else {
            state = OnAirState.PLAYER
            return false
        }
    }

    /**
     * Обработчик сообщений из других модулей приложения
     */
    override fun handleMessage(msg: Message?) {
        // Messages are handled on the caller's thread and the branches touch views, so callers
        // must use the main thread. A null message or an unlisted code does nothing.
        when(msg?.what){
            // With history present, builds the list after 1500 ms and then every 300 s. The
            // interval ticks on an Rx background scheduler, and observeOn moves each rebuild to
            // the main thread. The first tick comes 300 s after subscribing.
            35 -> {
                if (StaticValues.arrHistory.isNotEmpty()){
                    handler.postDelayed({inflateTracks()}, 1500)
                    subForUpdate?.dispose()
                    subForUpdate = Observable.interval(300, TimeUnit.SECONDS). observeOn(AndroidSchedulers. mainThread()).subscribe {
                        inflateTracks()
                    }
                }
            }
            // Hides the spinner shown by doSearch and rebuilds the list with inflateSearchResult.
            37 -> {
                requireView().findViewById<ProgressBar>(R.id.progressBarSearch).visibility = INVISIBLE
                inflateSearchResult()
            }

            // Intentionally empty; onViewCreated sends this code and it has no effect.
            38 -> {
            }

            // Code 45 switches to dark colours and 46 to light ones; both rebuild the list, so
            // setListTheme recolours every row.
            45 -> {
                doDarkTheme()
                inflateTracks()

            }

            46 -> {
                doLightTheme()
                inflateTracks()

            }
        }
    }

    /**
     * Установлена светлая тема приложения
     */
    private fun doLightTheme(){
        // Sets light colours on the page, the top bar and the main player views, then gives the
        // player helper the light play and stop icons.
        requireView().findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(Color.parseColor("#ffffff"))
        requireView().findViewById<LinearLayout>(R.id.layoutScroll).setBackgroundColor(Color.parseColor("#ffffff"))
        requireView().findViewById<ConstraintLayout>(R.id.bgSearchCard).setBackgroundColor(Color.parseColor("#ffffff"))
        requireView().findViewById<TextView>(R.id.textView2).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<TextView>(R.id.textView13).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<LinearLayout>(R.id.player_preview_search).setBackgroundColor(Color.parseColor("#ffffff"))
        requireView().findViewById<TextView>(R.id.track).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.artist).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<ImageView>(R.id.playPauseButton).setImageResource(R.drawable.likefm_template_play)
        requireView().findViewById<ImageView>(R.id.btn_poll_player).setImageResource(R.drawable.like)
        requireView().findViewById<TextView>(R.id.cntPoll).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.textView14).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<ImageView>(R.id.openMenuBtn).setImageResource(R.drawable.open_menu_icon)
        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setImageResource(R.drawable.open_menu_icon)
        requireView().findViewById<TextView>(R.id.topLayout_textView2).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<ConstraintLayout>(R.id.topLayout).setBackgroundColor(Color.parseColor("#ffffff"))
        // The helper keeps these icons for later state changes, on top of the image set directly
        // on playPauseButton above.
        playerHelper?.setDrawPause(R.drawable.likefm_template_stop)
        playerHelper?.setDrawPlay(R.drawable.likefm_template_play)
    }

    /**
     * Установлена тёмная тема приложения
     */
    private fun doDarkTheme(){
        // Dark version of doLightTheme covering the same views, with the dark icons for the menu
        // buttons, like button and player helper.
        requireView().findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(Color.parseColor("#232426"))
        requireView().findViewById<LinearLayout>(R.id.layoutScroll).setBackgroundColor(Color.parseColor("#232426"))
        requireView().findViewById<TextView>(R.id.textView2).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.textView13).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.track).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.artist).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<LinearLayout>(R.id.player_preview_search).setBackgroundColor(Color.parseColor("#444444"))
        requireView().findViewById<ImageView>(R.id.playPauseButton).setImageResource(R.drawable.likefm_template_play_dark)
        requireView().findViewById<ImageView>(R.id.btn_poll_player).setImageResource(R.drawable.like_dark)
        requireView().findViewById<TextView>(R.id.cntPoll).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<ConstraintLayout>(R.id.bgSearchCard).setBackgroundColor(Color.parseColor("#232426"))
        requireView().findViewById<TextView>(R.id.textView14).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<ImageView>(R.id.openMenuBtn).setImageResource(R.drawable.open_menu_icon_dark)

        requireView().findViewById<ConstraintLayout>(R.id.topLayout).setBackgroundColor(Color.parseColor("#232426"))
        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setImageResource(R.drawable.open_menu_icon_dark)
        requireView().findViewById<TextView>(R.id.topLayout_textView2).setTextColor(Color.parseColor("#DCDCDC"))
        playerHelper?.setDrawPause(R.drawable.likefm_template_stop_dark)
        playerHelper?.setDrawPlay(R.drawable.likefm_template_play_dark)
    }

}
