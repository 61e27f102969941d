/*
 * Lets the user pick a day and an hour, sends that to RequestHelper, and lists the tracks in
 * StaticValues.arrHistory as inflated rows, each with its own PlayerHelper. Other code reaches the
 * fragment through the static iMsg receiver and handleMessage. Depending on the message code,
 * handleMessage rebuilds the rows, applies a dark or light theme, or hides the search spinner. The
 * state property passes each write through a 550 ms throttle before onChangeState shows, moves and
 * resizes views for CARD, OPEN_CARD or PLAYER. Delayed work runs on one main-thread Handler and
 * one periodic Rx subscription, and onDestroyView drops both and releases every PlayerHelper.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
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

import ru.talsaro.likefm.R
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.IMsg
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.core.Utils.model.LikeDO
import ru.talsaro.likefm.core.widgets.WheelView
import ru.talsaro.likefm.core.widgets.adapters.ArrayWheelAdapter
import ru.talsaro.likefm.core.widgets.adapters.DayArrayAdapter
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Cover
import ru.talsaro.likefm.ru.talsaro.likefm.core.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.RequestHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.data.FrEvent
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.domain.interactors.OpenCardPlayer2
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper

/**
 * All view access goes through requireView, which throws IllegalStateException when there is no
 * view, so methods that touch views must run between onViewCreated and onDestroyView. The override
 * methods come from FrEvent and IMsg.
 */
class SearchCard : Fragment(), FrEvent, IMsg {


    /**
     * Pixels per dp, read in onCreateView and 0 until then. Multiplying by it turns dp into pixels
     * for animations, and dividing scroll pixels by it gives dp; at density 3, 60dp is 180 px.
     */
    private var density: Float = 0F
    /**
     * Drives the single player preview in the header and is built in onViewCreated. The theme
     * methods set its play and pause drawables, and their ?. calls skip that while it is still
     * null.
     */
    private var playerHelper: PlayerHelper? = null
    /**
     * One holder per row now in trackPollContainer, in arrHistory order at build time. Each holder
     * owns a PlayerHelper that must be removed before the holder is dropped.
     */
    private val arrTracks = arrayListOf<HolderTrack>()

    /**
     * Remembers whether the compact top bar is shown, so the scroll listener starts each fade only
     * once per crossing of the 60dp line.
     */
    private var topLayoutIsOpen = false
    /**
     * Time in ms of the last accepted state write. It starts at 0, so the first write is always
     * accepted.
     */
    private var transitionDT = 0L
    /**
     * Subscription that calls inflateTracks every five minutes. Each new code 35 replaces it,
     * doSearch disposes it, and onDestroyView disposes it.
     */
    private var subForUpdate: Disposable? = null
    // Runs the delayed view updates; onDestroyView drops what is still pending.
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reading gives the last accepted value. A write at t=1000 after one accepted at t=600 is only
     * 400 ms later, so it is dropped silently and state keeps its old value. Writing the same
     * value again after 550 ms still reruns onChangeState.
     */
    var state = OnAirState.CARD
        set(value) {
            // ignore state changes that come too quickly after the previous one
            if (Calendar.getInstance().timeInMillis - transitionDT > 550) {
                transitionDT = Calendar.getInstance().timeInMillis
                // The field must be set before onChangeState runs, because onChangeState branches
                // on state.
                field = value
                onChangeState()
            }
        }


    /**
     * Layout modes of the search card; onChangeState decides which views are visible in each, and
     * onBackBtn treats CARD differently from the other two.
     */
    enum class OnAirState {
        CARD,
        OPEN_CARD,
        PLAYER
    }


    companion object {
        /**
         * Holds one receiver at a time. onViewCreated sets it and onDestroyView clears it if it is
         * still this one, so the most recently created view receives messages.
         */
        var iMsg: IMsg? = null


        /**
         * Returns a new fragment on every call and caches nothing. The instance registers itself
         * for messages only once its view is created.
         */
        fun getInstance(): SearchCard {
            return SearchCard()
        }

        /**
         * Does nothing when no SearchCard is registered, so messages sent before onViewCreated or
         * after onDestroyView are lost.
         */
        fun handleMessageS(msg: Message) {
            iMsg?.handleMessage(msg)
        }
    }


    override fun notifyAboutMsg(msg: Message?) {

    }


    /**
     * Dispatches on msg.what, and a null msg or an unlisted code does nothing. It runs view code
     * directly, so it must be called on the main thread while the view exists; onViewCreated calls
     * it itself with codes 35 and 38.
     */
    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            35 -> {
                // When arrHistory is empty nothing is scheduled, and any earlier refresh
                // subscription keeps running.
                if (StaticValues.arrHistory.isNotEmpty()) {
                    // The rows are built 1.5 s later rather than now. Posting through handler lets
                    // onDestroyView cancel the build.
                    handler.postDelayed({
                        inflateTracks()
                    }, 1500)
                    // refresh the list every five minutes
                    val observable = Observable.interval(5 * 60, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    // Disposing first keeps only one refresh subscription alive when code 35
                    // arrives repeatedly.
                    subForUpdate?.dispose()
                    subForUpdate = observable.subscribe {
                        inflateTracks()
                    }
                }
            }

            37 -> {
                // Hides the spinner that doSearch showed, then rebuilds the rows from arrHistory.
                requireView().findViewById<ProgressBar>(R.id.progressBarSearch).visibility = View.INVISIBLE
                inflateSearchResult()
            }

            38 -> {
            }

            // Repaints the fixed views, then rebuilds the rows. Row colors come from
            // ConfigClass.DARKMODE inside setListTheme, not from the message code, so rows match
            // the header only when DARKMODE already agrees.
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
     * Sets fixed colors and icons on the header, the player preview and the top bar. It also gives
     * playerHelper the light play and stop drawables for the icons it changes later.
     */
    private fun doLightTheme() {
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

        playerHelper?.drawPause = R.drawable.likefm_template_stop
        playerHelper?.drawPlay = R.drawable.likefm_template_play
    }

    /**
     * Mirrors doLightTheme on the same sixteen views with dark colors and _dark drawables. A view
     * added to one method needs the matching change in the other, or switching back leaves it in
     * the other theme's look.
     */
    private fun doDarkTheme() {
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


        playerHelper?.drawPause = R.drawable.likefm_template_stop_dark
        playerHelper?.drawPlay = R.drawable.likefm_template_play_dark
    }


    /**
     * Inflates without attaching, because the container adds the view itself. Density is read here
     * because onChangeState and the scroll listener need it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.search_card, container, false)
        density = this.resources.displayMetrics.density

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registering before the listeners and the closing handleMessage calls means static
        // handleMessageS calls reach this fragment from now on.
        iMsg = this


        // The arguments follow PlayerHelper's constructor in order, and playPauseButton fills two
        // of them. ellipse is set afterwards in apply.
        playerHelper = PlayerHelper(
            requireContext(),
            requireView().findViewById<ImageView>(R.id.playPauseButton),
            requireView().findViewById<ImageView>(R.id.playPauseButton),
            requireView().findViewById<ImageView>(R.id.cover),
            requireView().findViewById<ProgressBar>(R.id.progressBar_playpause),
            requireView().findViewById<TextView>(R.id.artist),
            requireView().findViewById<TextView>(R.id.track),
            PlayerHelper.Companion.TypePlayer.COMMON_PLAYER,
            null,
            null,
            null,
            null,
            requireView().findViewById<TextView>(R.id.cntPoll),
            requireView().findViewById<ImageView>(R.id.btn_poll_player),
            null,
            requireView().findViewById<LinearLayout>(R.id.player_preview_search)
        ).apply { ellipse = requireView().findViewById<ImageView>(R.id.elipse) }


        // Any touch on the list, including each move, requests PLAYER, and the setter's throttle
        // limits this to one transition per 550 ms. Returning false leaves the touch to the scroll
        // view, so scrolling still works.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnTouchListener { _, _ ->
            state = SearchCard.OnAirState.PLAYER
            false
        }

        // An OnTouchListener sees the down, the moves and the up of one touch; only the down
        // toggles the card. Returning true consumes the touch.
        requireView().findViewById<CardView>(R.id.searchCard).setOnTouchListener { _, event ->
            if (event.action != MotionEvent.ACTION_DOWN) return@setOnTouchListener true
            // Each press toggles between OPEN_CARD and PLAYER; from CARD the first press opens the
            // card.
            if (state == OnAirState.OPEN_CARD) {
                state = OnAirState.PLAYER
            } else {
                state = OnAirState.OPEN_CARD
            }
            true
        }




        // Item i covers hour i to i+1, so the wheel's currentItem serves directly as the hour in
        // doSearch. There are 24 items, indexed 0 to 23.
        requireView().findViewById<WheelView>(R.id.timePicker2hour).viewAdapter =
            ArrayWheelAdapter(this.context, arrayOf("00:00  01:00", "01:00  02:00", "02:00  03:00", "03:00  04:00", "04:00  05:00"
                , "05:00  06:00", "06:00  07:00", "07:00  08:00", "08:00  09:00", "09:00  10:00", "10:00  11:00", "11:00  12:00", "12:00  13:00"
                , "13:00  14:00", "14:00  15:00", "15:00  16:00", "16:00  17:00", "17:00  18:00", "18:00  19:00", "19:00  20:00", "20:00  21:00"
                , "21:00  22:00", "22:00  23:00", "23:00  00:00"))


        // Captured once when the view is created. It is the base for the day wheel and for every
        // doSearch, so a view kept open across midnight still counts days from its creation day.
        val calendar = Calendar.getInstance()
        requireView().findViewById<WheelView>(R.id.day).viewAdapter = DayArrayAdapter(this.context, calendar)


        // The text button and btnSearch run the same search with the same shared calendar.
        requireView().findViewById<TextView>(R.id.btnChoiceTime).setOnClickListener {
            doSearch(calendar)
        }

        requireView().findViewById<Button>(R.id.btnSearch).setOnClickListener {
            doSearch(calendar)
        }

        requireView().findViewById<ImageView>(R.id.openMenuBtn).setOnClickListener {
            // Sends code 40 to MainActivity's receiver when one is registered, and does nothing
            // otherwise; the top-bar menu button does the same.
            MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0, 0))
        }

        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setOnClickListener {
            MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0, 0))
        }


        // Only dark mode is applied at start. In light mode the views keep their layout colors
        // until code 46 arrives.
        if (ConfigClass.DARKMODE) {
            doDarkTheme()
        }


        // show the compact top bar once the list is scrolled past 60dp
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->

            if (scrollY / density > 60 && !topLayoutIsOpen) {
                topLayoutIsOpen = true
                requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = View.VISIBLE
                // The bar is made visible before the fade-in so the alpha animation can be seen.
                requireView().findViewById<ConstraintLayout>(R.id.topLayout).animate().alpha(1F).setDuration(200).start()
            } else if (scrollY / density < 60 && topLayoutIsOpen) {
                topLayoutIsOpen = false
                requireView().findViewById<ConstraintLayout>(R.id.topLayout).animate().alpha(0F).setDuration(200).start()
                // Runs after the 200 ms fade and reads topLayoutIsOpen at that moment. A quick
                // scroll back down in between therefore leaves the reopened bar visible instead of
                // hiding it.
                handler.postDelayed({
                    if (topLayoutIsOpen) requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = View.VISIBLE
                    else requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = View.INVISIBLE
                }, 220)
            }

        }




        // Takes the same path as an incoming message: with history already loaded, rows appear 1.5
        // s later and the five-minute refresh starts.
        handleMessage(Message.obtain(null, 35, 0, 0))
        handleMessage(Message.obtain(null, 38, 0, 0))


    }


    /**
     * Collapses the card, shows the spinner, builds a date from the two wheels, writes the period
     * labels and queues the request. handleMessage hides the spinner again on code 37.
     */
    private fun doSearch(calendar: Calendar) {
        state = OnAirState.PLAYER

        requireView().findViewById<ProgressBar>(R.id.progressBarSearch).visibility = View.VISIBLE

        // The item index doubles as the hour, 0 to 23.
        val hour = requireView().findViewById<WheelView>(R.id.timePicker2hour).currentItem


        var day = requireView().findViewById<WheelView>(R.id.day).currentItem


        // day offset relative to wheel item 25
        day -= 25
        // Clone, so calendar stays the fixed base for later searches.
        val calendarClone = calendar.clone() as Calendar
        // For example, item 24 gives -1, and from 1 January that yields 31 December of the year
        // before.
        calendarClone.add(Calendar.DAY_OF_YEAR, day)


        // The pattern has no Locale, so the month and weekday names follow the device's default
        // locale. With hour 9 the label ends in 09:00-10:00.
        val sdf = SimpleDateFormat("d MMM EEE")
        requireView().findViewById<TextView>(R.id.textPeriod).text = sdf.format(calendarClone.time) + " " + String.format("%02d", hour) + ":00-" +
                (String.format("%02d", hour + 1) + ":00")

        // textTime gets the same string as textPeriod.
        requireView().findViewById<TextView>(R.id.textTime).text = requireView().findViewById<TextView>(R.id.textPeriod).text

        // Stops the periodic refresh so that its inflateTracks no longer runs after a search.
        subForUpdate?.dispose()

        // The request goes out 500 ms later, unless the view is destroyed by then.
        handler.postDelayed({
            // Calendar.MONTH is zero-based, hence the +1, so 31 December is sent as month 12, day
            // 31 with the chosen hour. The lambda captures calendarClone and hour, so turning the
            // wheels during the 500 ms changes nothing.
            RequestHelper.getSearchHistory(requireContext(), calendarClone.get(Calendar.YEAR), calendarClone.get(Calendar.MONTH) + 1, calendarClone.get(Calendar.DAY_OF_MONTH), hour)
        }, 500)
    }

    /**
     * Unregisters first so no new message reaches a view being torn down. It then cancels the
     * refresh and queued callbacks, which would call requireView and throw once the view is gone,
     * and releases the header PlayerHelper and every row's PlayerHelper.
     */
    override fun onDestroyView() {
        // The identity check leaves a newer SearchCard's registration in place.
        if (iMsg === this) iMsg = null
        subForUpdate?.dispose()
        handler.removeCallbacksAndMessages(null)
        playerHelper?.remove()
        arrTracks.forEach { it.playerHelper.remove() }
        super.onDestroyView()
    }


    /**
     * The state setter calls this after each accepted change. CARD only sets visibilities and
     * leaves the card's position, size and the dim overlay as they were, while OPEN_CARD and
     * PLAYER also animate them.
     */
    fun onChangeState() {

        when (state) {
            OnAirState.CARD -> {

                requireView().findViewById<TextView>(R.id.btnChoiceTime).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textView13).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView14).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.include2).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textPeriod).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textTime).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llsearch).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textView).visibility = View.INVISIBLE
            }

            OnAirState.OPEN_CARD -> {
                requireView().findViewById<TextView>(R.id.textPeriod).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textTime).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.llsearch).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.btnChoiceTime).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView13).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textView14).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.include2).visibility = View.VISIBLE

                // translationY is absolute, so -60 * density puts the card 60dp above its layout
                // position however often it opens; at density 2 that is -120 px. The card and
                // constraintLayout2 get the same resize call.
                requireView().findViewById<CardView>(R.id.searchCard).animate().translationY(-60 * density).setDuration(300).start()
                UIHelper.resize(requireView().findViewById<CardView>(R.id.searchCard), 300, 390 * density, MainActivity.widthScreen.toFloat())
                UIHelper.resize(requireView().findViewById<ConstraintLayout>(R.id.constraintLayout2), 300, 390 * density, MainActivity.widthScreen.toFloat())

                requireView().findViewById<ConstraintLayout>(R.id.bgSearchCard).visibility = View.INVISIBLE

                // The overlay is made visible before fading to half alpha. Touching it requests
                // PLAYER and returns true, so views beneath it get no touch. Each open sets a new
                // listener, replacing the old one.
                requireView().findViewById<LinearLayout>(R.id.dimedBgS).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.dimedBgS).animate().alpha(0.5F).setDuration(400).start()
                requireView().findViewById<LinearLayout>(R.id.dimedBgS).setOnTouchListener { _, _ ->
                    state = OnAirState.PLAYER
                    true
                }
            }

            OnAirState.PLAYER -> {
                requireView().findViewById<TextView>(R.id.textPeriod).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textTime).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llsearch).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textView).visibility = View.INVISIBLE

                requireView().findViewById<TextView>(R.id.btnChoiceTime).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textView13).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textView14).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.include2).visibility = View.INVISIBLE

                requireView().findViewById<ConstraintLayout>(R.id.bgSearchCard).visibility = View.INVISIBLE

                // Moves the card to 150dp below its layout position; coming from OPEN_CARD that is
                // a 210dp move.
                requireView().findViewById<CardView>(R.id.searchCard).animate().translationY(150 * density).setDuration(300).start()
                UIHelper.resize(requireView().findViewById<CardView>(R.id.searchCard), 350, 100 * density, MainActivity.widthScreen.toFloat())

                requireView().findViewById<LinearLayout>(R.id.dimedBgS).animate().alpha(0F).setDuration(400).start()

                // Hides the overlay right after its 400 ms fade so it stops catching touches. The
                // 550 ms throttle keeps a new OPEN_CARD from arriving before this runs, so it
                // cannot hide a freshly opened overlay.
                handler.postDelayed({
                    requireView().findViewById<LinearLayout>(R.id.dimedBgS).visibility = View.INVISIBLE

                }, 401)
            }


        }
    }


    /**
     * Rebuilds every row from arrHistory. It releases the old holders, empties the container, then
     * inflates item_search for each track. Click and long-press handlers are set only on rows
     * whose track has a cover. A row whose setup throws is logged and skipped, but it stays in the
     * container, because addView runs before the text and cover steps.
     */
    private fun inflateTracks() {

        // Returns unchanged when the layout has no trackPollContainer.
        if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null) return


        // Each old PlayerHelper is removed before its holder is dropped, because only arrTracks
        // holds it.
        arrTracks.forEach {
            it.playerHelper.remove()
        }
        arrTracks.clear()



        if (arrTracks.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.trackPollContainer).removeAllViews()
            StaticValues.arrHistory.forEachIndexed { index, track ->
                try {

                    // Inflated with a null parent, so the item root's layout_ attributes are not
                    // applied, and addView gives it the container's default params.
                    val item = layoutInflater.inflate(R.layout.item_search, null)
                    // Each row gets its own PlayerHelper, bound to that row's progress bar, like
                    // button, count and track.
                    val h = HolderTrack(
                        item.findViewById(R.id.artist),
                        item.findViewById(R.id.track),
                        item.findViewById(R.id.cover),
                        item.findViewById(R.id.progressBar),
                        item.findViewById(R.id.cntPoll),
                        item.findViewById(R.id.btn_poll),
                        item.findViewById(R.id.lltrack),
                        item.findViewById(R.id.timeText),
                        PlayerHelper(requireContext(),
                            item.findViewById(R.id.progressBar),
                            item.findViewById(R.id.btn_poll),
                            item.findViewById(R.id.cntPoll),
                            track)
                        )

                    requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(item)

                    // Colors follow ConfigClass.DARKMODE at the moment the row is built.
                    setListTheme(h)

                    h.artist.text = track.short.titleExecutorFull
                    h.track.text = track.short.titleTrack

                    // The time falls back from wasBroadcast.time to lastTimeStringTime and then to
                    // the placeholder --:--.
                    if (track.wasBroadcast != null) h.timeText.text = track.wasBroadcast.time
                    else if (track.lastTimeStringTime == null) h.timeText.text = "--:--"
                    else h.timeText.text = track.lastTimeStringTime


                    if (track.short.cover != null) {
                        // The cover is converted through StaticValues.getObject. If the cast fails
                        // it throws, and the catch below skips the rest of the row, leaving it
                        // without an image or handlers.
                        val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover

                        if (this.context != null) {
                            Glide.with(this.context!!).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(h.cover)
                        }

                        h.cover.setOnClickListener {
                            // Playing from a row collapses the card first. 3 and index are passed
                            // through unchanged, and index is the track's position in arrHistory.
                            state = OnAirState.PLAYER
                            h.playerHelper.playAnotherFileNewSong(track, 3, index)
                        }
                        h.track.setOnClickListener {
                            OpenCardPlayer2.invoke(3, index)
                        }
                        h.artist.setOnClickListener {
                            OpenCardPlayer2.invoke(3, index)
                        }
                        h.track.setOnLongClickListener {
                            // Returning true consumes the long press, so the track's click
                            // listener does not also fire.
                            PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                            true
                        }
                        h.artist.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                            true
                        }
                    }

                    arrTracks.add(h)


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }


    private fun updateTracks() {
        try {
            StaticValues.arrHistory.forEachIndexed { index, track ->
                try {
                    val h = arrTracks[index]

                    if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null) return

                    setListTheme(h)

                    h.artist.text = track.short.titleExecutorFull
                    h.track.text = track.short.titleTrack
                    h.timeText.text = track.wasBroadcast.time



                    if (track.poll != null) {
                        h.cntPoll.text = track.poll.balSummaObject.toString()
                        h.btnPoll.setOnClickListener {
                            UIHelper.effectSelectItem(it)
                            RequestHelper.pollForTrack(requireContext(), track.poll.uidTrack.toString())
                        }
                    }

                    if (ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack.toLong()))) {
                        h.btnPoll.setImageResource(R.drawable.like_setted)
                        if (track.poll != null) h.cntPoll.text = (track.poll.balSummaObject + 1).toString()
                    } else {
                        if (ConfigClass.DARKMODE) h.btnPoll.setImageResource(R.drawable.like_dark)
                        else h.btnPoll.setImageResource(R.drawable.like)
                    }


                    if (track.short.cover != null) {
                        val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover

                        if (this.context != null) {
                            Glide.with(this.context!!).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(h.cover)
                        }

                        h.cover.setOnClickListener {
                            h.playerHelper.playAnotherFileNewSong(track, 3, index)
                        }
                        h.track.setOnClickListener {
                            OpenCardPlayer2.invoke(3, index)
                        }
                        h.artist.setOnClickListener {
                            OpenCardPlayer2.invoke(3, index)
                        }
                        h.track.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                            true
                        }
                        h.artist.setOnLongClickListener {
                            PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack)
                            true
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Does the same rebuild as inflateTracks after a search result arrives, with two differences.
     * Track and artist clicks are set on every row, not only on rows with a cover. The cover click
     * plays without changing state, and there is no long-press copy.
     */
    private fun inflateSearchResult() {

        if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null) return

        arrTracks.forEach {
            it.playerHelper.remove()
        }
        arrTracks.clear()



        requireView().findViewById<LinearLayout>(R.id.trackPollContainer).removeAllViews()
        StaticValues.arrHistory.forEachIndexed { index, track ->
            try {
                val item = layoutInflater.inflate(R.layout.item_search, null)
                val h = HolderTrack(
                    item.findViewById(R.id.artist),
                    item.findViewById(R.id.track),
                    item.findViewById(R.id.cover),
                    item.findViewById(R.id.progressBar),
                    item.findViewById(R.id.cntPoll),
                    item.findViewById(R.id.btn_poll),
                    item.findViewById(R.id.lltrack),
                    item.findViewById(R.id.timeText),
                    PlayerHelper(requireContext(),
                        item.findViewById(R.id.progressBar),
                        item.findViewById(R.id.btn_poll),
                        item.findViewById(R.id.cntPoll),
                        track))

                requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(item)

                setListTheme(h)

                h.artist.text = track.short.titleExecutorFull
                h.track.text = track.short.titleTrack

                // Same time fallback as in inflateTracks: wasBroadcast, then lastTimeStringTime,
                // then --:--.
                if (track.wasBroadcast == null) {
                    if (track.lastTimeStringTime == null) h.timeText.text = "--:--"
                    else h.timeText.text = track.lastTimeStringTime
                } else h.timeText.text = track.wasBroadcast.time


                h.track.setOnClickListener {
                    OpenCardPlayer2.invoke(3, index)
                }
                h.artist.setOnClickListener {
                    OpenCardPlayer2.invoke(3, index)
                }


                if (track.short.cover != null) {
                    val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover

                    if (this.context != null) {
                        Glide.with(this.context!!).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(h.cover)
                    }

                    // Unlike inflateTracks, this does not set state, so the card layout stays as
                    // it is while the track starts.
                    h.cover.setOnClickListener {
                        h.playerHelper.playAnotherFileNewSong(track, 3, index)
                    }
                }

                arrTracks.add(h)

            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Colors one row according to ConfigClass.DARKMODE. Colors are #AARRGGBB: #80353639 is the
     * light text color at about half alpha (0x80 of 0xFF), and #16DCDCDC is the dark text color at
     * about 9% alpha as a row background.
     */
    private fun setListTheme(holderPoll: HolderTrack) {
        if (ConfigClass.DARKMODE) {
            holderPoll.artist.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.track.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.cntPoll.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.timeText.setTextColor(Color.parseColor("#DCDCDC"))
            // llTrack is the only nullable holder field; a row without lltrack just gets no
            // background.
            holderPoll.llTrack?.setBackgroundColor(Color.parseColor("#16DCDCDC"))
        } else {
            holderPoll.artist.setTextColor(Color.parseColor("#80353639"))
            holderPoll.track.setTextColor(Color.parseColor("#353639"))
            holderPoll.cntPoll.setTextColor(Color.parseColor("#777777"))
            holderPoll.timeText.setTextColor(Color.parseColor("#353639"))
            holderPoll.llTrack?.setBackgroundColor(Color.parseColor("#20000000"))
        }
    }

    /**
     * Holds the views of one inflated item_search row and the PlayerHelper built for it, so that
     * row can be released or recolored later.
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
     * Returns true only in CARD. In other states it requests PLAYER and returns false, and if the
     * throttle drops that write, state stays as it was and false is still returned.
     */
    override fun onBackBtn(): Boolean {
        if (state == OnAirState.CARD) return true
        else state = OnAirState.PLAYER
        return false
    }
}
