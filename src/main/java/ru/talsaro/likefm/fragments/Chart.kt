/*
 * Shows a ranked chart of tracks from StaticValues.arrChart, with a top player, a top bar that
 * fades in on scroll, and play, poll and like controls on each row. After its view is created, the
 * fragment registers itself in the companion's iMsg, builds a top PlayerHelper and sends itself
 * message 35. One second later that message builds the rows: a header slot in the fragment's own
 * layout, three slots in an item_chart_first block, then one item_chart2 row for each further
 * track. Each row's views and PlayerHelper go into arrPolls in that order. updateList later
 * rebinds them by chart index, on a timer and on theme messages 45 and 46, and onDestroyView
 * disposes the timer and releases every PlayerHelper.
 */
package ru.talsaro.likefm.fragments

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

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

/**
 * Implements IMsg so handleMessage can be reached through the companion's handleMessageS as well
 * as by direct calls such as the one at the end of onViewCreated.
 */
class ChartKt : Fragment(), FrEvent, IMsg {

    /**
     * Pixels per dp, read in onCreateView; the scroll listener divides scrollY by it to compare
     * the scroll against a 60 dp threshold.
     */
    private var density: Float = 0.toFloat()

    private var playerHelper: PlayerHelper? = null


    /**
     * True while the top bar is faded in; each branch of the scroll listener checks and flips it,
     * so each crossing of the threshold animates only once.
     */
    private var topLayoutIsOpen:Boolean = false

    /**
     * Every assignment, even of the value already held, runs onChangeState through this setter.
     */
    var state:OnAirState = OnAirState.CARD
        set(value) {
            field = value
            onChangeState()
        }

    /**
     * A null msg or an unlisted code falls through the when with no effect; codes 36 and 38 are
     * accepted and ignored.
     */
    override fun handleMessage(msg: Message?) {
        when(msg?.what){
            // Schedules the row build on this thread's looper one second later; with an empty
            // chart nothing is scheduled and nothing here retries. Once rows exist, a repeated 35
            // still reaches inflateActiveTrackPoll, but its arrPolls check skips the build.
            35 -> {
                if(StaticValues.arrChart.isNotEmpty()) {
                    Handler().postDelayed({
                        inflateActiveTrackPoll()
                    }, 1000)
                }
            }
            36, 38 -> {
            }
            // Recolors the fixed views first and then rebinds the rows, so rows from place 4 on
            // get the new palette through setListTheme and unliked buttons get the matching icon.
            // Before the rows exist, updateList's indexing fails and its catch only logs.
            45 -> {
                doDarkTheme()
                updateList()
            }
            46 -> {
                doLightTheme()
                updateList()
            }

        }
    }

    /**
     * Applies the light palette to the fragment's fixed views: background, top bar, top player
     * texts and buttons. List rows are recolored separately by setListTheme. It needs a live view,
     * since requireView throws otherwise.
     */
    private fun doLightTheme() {

            requireView().findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(Color.parseColor("#ffffff"))
            requireView().findViewById<LinearLayout>(R.id.layoutScroll).setBackgroundColor(Color.parseColor("#ffffff"))

            requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setImageResource(R.drawable.open_menu_icon)
            requireView().findViewById<TextView>(R.id.topLayout_textView2).setTextColor(Color.parseColor("#333333"))
            requireView().findViewById<ConstraintLayout>(R.id.topLayout).setBackgroundColor(Color.parseColor("#ffffff"))



            requireView().findViewById<TextView>(R.id.track).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.artist).setTextColor(Color.parseColor("#777777"))
            requireView().findViewById<ImageView>(R.id.playPauseButton).setImageResource(R.drawable.likefm_template_play)

            requireView().findViewById<ImageView>(R.id.btn_poll_player).setImageResource(R.drawable.like)


            requireView().findViewById<TextView>(R.id.cntPoll).setTextColor(Color.parseColor("#000000"))

        // Also switches the drawables the top PlayerHelper uses for its play and pause states;
        // while there is no helper yet, the safe calls do nothing.
        playerHelper?.setDrawPause(R.drawable.likefm_template_stop)
        playerHelper?.setDrawPlay(R.drawable.likefm_template_play)

    }
    /**
     * Dark counterpart of doLightTheme, touching the same views; here the artist text uses the
     * same light grey as the track text instead of a separate shade.
     */
    private fun doDarkTheme() {

        requireView().findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(Color.parseColor("#232426"))
        requireView().findViewById<LinearLayout>(R.id.layoutScroll).setBackgroundColor(Color.parseColor("#232426"))

        requireView().findViewById<ConstraintLayout>(R.id.topLayout).setBackgroundColor(Color.parseColor("#232426"))
        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setImageResource(R.drawable.open_menu_icon_dark)
        requireView().findViewById<TextView>(R.id.topLayout_textView2).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.track).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<TextView>(R.id.artist).setTextColor(Color.parseColor("#DCDCDC"))
        requireView().findViewById<ImageView>(R.id.playPauseButton).setImageResource(R.drawable.likefm_template_play_dark)
        requireView().findViewById<ImageView>(R.id.btn_poll_player).setImageResource(R.drawable.like_dark)
        requireView().findViewById<TextView>(R.id.cntPoll).setTextColor(Color.parseColor("#DCDCDC"))

        playerHelper?.setDrawPause(R.drawable.likefm_template_stop_dark)
        playerHelper?.setDrawPlay(R.drawable.likefm_template_play_dark)
    }


    /**
     * Only inflates the layout and caches density; all view wiring waits for onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.chart, container, false)
        density = resources.displayMetrics.density
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The companion's iMsg points to the latest fragment whose view was created, and
        // handleMessageS routes through it. onDestroyView and onDestroy clear it.
        iMsg = this


        // Top player bound to the fragment's own player views. It must exist before doDarkTheme
        // below so that its play and pause drawables get the dark set.
        playerHelper = PlayerHelper(
            requireContext(),
            requireView().findViewById<ImageView>(R.id.playPauseButton),
            requireView().findViewById<ImageView>(R.id.playPauseButton),
            requireView().findViewById<ImageView>(R.id.cover),
            requireView().findViewById<ProgressBar>(R.id.progressBar_playpause),
            requireView().findViewById<TextView>(R.id.artist),
            requireView().findViewById<TextView>(R.id.track),
            PlayerHelper.Companion.TypePlayer.COMMON_PLAYER,
            cntPoll =  requireView().findViewById<TextView>(R.id.cntPoll),
            btnPoll =  requireView().findViewById<ImageView>(R.id.btn_poll_player),
            playerLayout =  requireView().findViewById<LinearLayout>(R.id.playerLayout)
        )

        playerHelper?.setEllipse(requireView().findViewById<ImageView>(R.id.elipse))

        // Only the dark palette is applied at start; when DARKMODE is off, the views keep whatever
        // the layout defines.
        if (ConfigClass.DARKMODE)
            doDarkTheme()


        // The top bar logic is registered only on API 23 and above; on older versions the bar
        // keeps its initial state while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
                override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    val decorView = activity?.window?.decorView

                    // The threshold is 60 dp. With density 2.0, scrollY 130 gives 65 and opens the
                    // bar, while scrollY 100 gives 50 and closes it; at exactly 60 neither branch
                    // runs, so the state stays as it was.
                    if(scrollY/density > 60.0f  && !topLayoutIsOpen){

                        topLayoutIsOpen = true
                           // The bar is made visible before fading in; the closing branch only
                           // fades alpha to 0 and leaves visibility at VISIBLE.
                           requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = View.VISIBLE
                           requireView().findViewById<ConstraintLayout>(R.id.topLayout)
                               .animate()
                               .alpha(1.0f)
                               .setDuration(200)
                               .start()


                        // Assigning the flag replaces any other system UI flags; in dark mode the
                        // status bar is left as it is.
                        if(!ConfigClass.DARKMODE)
                            decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

                    }else if(scrollY/density < 60.0f && topLayoutIsOpen) {
                        topLayoutIsOpen = false

                        // Clearing to 0 removes the light status bar flag set on opening, whatever
                        // the theme.
                        decorView?.systemUiVisibility = 0

                        requireView().findViewById<ConstraintLayout>(R.id.topLayout)
                            .animate()
                            .alpha(0.0f)
                            .setDuration(200)
                            .start()

                        Handler().postDelayed({
                            activity?.window?.decorView
                        }, 220)
                    }
                }
            })
        }

        // Forwards message 40, with both args 0, to MainActivity's handler; nothing happens while
        // MainActivity.iMsg is null.
        requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setOnClickListener {
            MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0,0))
        }

        // Goes through handleMessage's case 35, so the first row build waits a second and happens
        // only when the chart already has entries.
        handleMessage(Message.obtain(null, 35, 0,0))
    }

    // The rows and their refresh belong to this view: a view made again builds them again.
    override fun onDestroyView() {
        // Cleared unconditionally, even if another ChartKt has registered since.
        iMsg = null
        subForUpdate?.dispose()
        // An empty arrPolls is what lets inflateActiveTrackPoll build the rows again for the next
        // view.
        arrPolls.forEach { it.playerHelper.remove() }
        arrPolls.clear()
        playerHelper?.remove()
        super.onDestroyView()
    }

    override fun onDestroy() {
        iMsg = null

        super.onDestroy()
    }

    fun onChangeState(){
        when (state) {
            OnAirState.CARD -> {

            }
            OnAirState.OPENCARD -> {

            }
            OnAirState.PLAYER -> {

            }
        }
    }


    /**
     * Runs only while arrPolls is empty and the chart has entries. It reads entries 0 to 2
     * directly, so the chart must hold at least three tracks. Rows are created in place order and
     * appended to arrPolls in the same order, which updateList relies on.
     */
    private fun inflateActiveTrackPoll() {
        // The view may be gone by the time this delayed call runs.
        if(view?.findViewById<LinearLayout>(R.id.trackPollContainer) == null)
            return

        if(arrPolls.isEmpty() && StaticValues.arrChart.isNotEmpty()) {

            // Drops any views left in the container so the rows are not doubled.
            requireView().findViewById<LinearLayout>(R.id.trackPollContainer)?.removeAllViews()

            // Inflated without a parent; the block joins the container only after its three slots
            // are bound.
            var v = layoutInflater.inflate(R.layout.item_chart_first, null)

            val tr1 = StaticValues.arrChart[0]
            val tr2 = StaticValues.arrChart[1]
            val tr3 = StaticValues.arrChart[2]

            v.findViewById<ImageView>(R.id.openMenuBtn).setOnClickListener {
                MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0,0))
            }


            // Header slot for the first track, built from views in the fragment's own layout
            // rather than from the block. It becomes arrPolls[0] and has no row background, place
            // or gradient view.
            var holder = HolderPoll(requireView().findViewById<TextView>(R.id.artist_one),
                requireView().findViewById<TextView>(R.id.track_one),
                requireView().findViewById<ImageView>(R.id.cover_one),
                requireView().findViewById<ProgressBar>(R.id.progressBar_one),
                requireView().findViewById<TextView>(R.id.cntPoll_one),
                requireView().findViewById<ImageView>(R.id.btn_poll_one),

                PlayerHelper(requireContext(),
                    requireView().findViewById<ProgressBar>(R.id.progressBar_one),
                    requireView().findViewById<ImageView>(R.id.btn_poll_one),
                    requireView().findViewById<TextView>(R.id.cntPoll_one),
                    tr1
                ),
                null,
                null,
                null
            )
            addPlayerFirst(holder, tr1, 1)


            // First slot of the block, again for the first track with place 1, so that track
            // appears both in the header and here. This is arrPolls[1], the holder that updateList
            // binds to chart index 0.
            holder = HolderPoll(
                v.findViewById<TextView>(R.id.artist), v.findViewById<TextView>(R.id.track),
                v.findViewById<ImageView>(R.id.cover),
                v.findViewById<ProgressBar>(R.id.progressBar),
                v.findViewById<TextView>(R.id.cntPoll),
                v.findViewById<ImageView>(R.id.btn_poll),

                PlayerHelper(requireContext(),
                    v.findViewById<ProgressBar>(R.id.progressBar),
                    v.findViewById<ImageView>(R.id.btn_poll),
                    v.findViewById<TextView>(R.id.cntPoll),

                    tr1
                ),
                null,
                null,
                v.findViewById<ImageView>(R.id.imgBGGradient)
            )
            addPlayerFirst(holder, tr1, 1)


            // Slots 2 and 3 follow the same pattern and become arrPolls[2] and arrPolls[3]; all
            // three block slots share the block's single gradient view.
            holder = HolderPoll(v.findViewById<TextView>(R.id.artist2), v.findViewById<TextView>(R.id.track2),
                v.findViewById<ImageView>(R.id.cover2),
                v.findViewById<ProgressBar>(R.id.progressBar2),
                v.findViewById<TextView>(R.id.cntPoll2),
                v.findViewById<ImageView>(R.id.btn_poll2),

                PlayerHelper(requireContext(),
                           v.findViewById<ProgressBar>(R.id.progressBar2),
                           v.findViewById<ImageView>(R.id.btn_poll2),
                           v.findViewById<TextView>(R.id.cntPoll2),
                           tr2
                           ),
                null,
                null,
                v.findViewById<ImageView>(R.id.imgBGGradient)
            )
            addPlayerFirst(holder, tr2, 2)

            holder = HolderPoll(v.findViewById<TextView>(R.id.artist3), v.findViewById<TextView>(R.id.track3),
                v.findViewById<ImageView>(R.id.cover3),
                v.findViewById<ProgressBar>(R.id.progressBar3),
                v.findViewById<TextView>(R.id.cntPoll3),
                v.findViewById<ImageView>(R.id.btn_poll3),

                PlayerHelper(requireContext(),
                    v.findViewById<ProgressBar>(R.id.progressBar3),
                    v.findViewById<ImageView>(R.id.btn_poll3),
                    v.findViewById<TextView>(R.id.cntPoll3),
                    tr3
                ),
                null,
                null,
                v.findViewById<ImageView>(R.id.imgBGGradient)
            )
            addPlayerFirst(holder, tr3, 3)

            requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(v)
            // Places 1 to 3 live in the block, so the remaining rows are numbered from 4. With ten
            // tracks, subList(3, 10) yields seven rows with places 4 to 10, and arrPolls ends with
            // eleven holders.
            var i = 4
            for(tr in StaticValues.arrChart.subList(3, StaticValues.arrChart.size)){
               val view = layoutInflater.inflate(R.layout.item_chart2, null)
                addPlayer(view, tr, i)
                i++
            }

            // Observable.interval with 1000 and SECONDS first fires after 1000 seconds and then
            // every 1000 seconds, and updateList runs on the main thread. The Disposable is kept
            // so onDestroyView can stop it.
            subForUpdate = Observable.interval(1000, TimeUnit.SECONDS)
                   .observeOn(AndroidSchedulers.mainThread())
                    .subscribe{
                         updateList()
                    }
        }
    }

    /**
     * Binds a slot's titles, cover and listeners, then appends its holder to arrPolls. The poll
     * count and like icon are not set here; updateList fills them. place is 1-based and becomes
     * the 0-based chart index through place-1, so place 1 plays and opens index 0.
     */
    private fun addPlayerFirst(holderPoll: HolderPoll, tr: NewSongsTrack, place: Int) {
        holderPoll.artist.setText(tr.short.titleExecutorFull)
        holderPoll.track.setText(tr.short.titleTrack)

        // As in the history list, a track without a cover shows its text but gets no listeners.
        // The cast throws if getObject returns anything other than a Cover.
        if (tr.short.cover != null) {
            val cover = StaticValues.getObject(tr.short.cover, Cover::class.java)  as Cover
            if(context!= null)
                Glide.with(context!!)
                    .load(cover.cover150)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(holderPoll.cover)



            // Plays this track through the slot's own PlayerHelper, passing 1 and the 0-based
            // index.
            holderPoll.cover.setOnClickListener {

                holderPoll.playerHelper.playAnotherFileNewSong(tr, 1, place-1)
            }

            holderPoll.artist.setOnClickListener {
                // Message 43 carries 1 in arg1 and the 0-based chart index in arg2 to
                // MainActivity's handler.
                MainActivity.iMsg?.handleMessage(Message.obtain(null, 43, 1,place-1))
            }
            holderPoll.track.setOnClickListener {
                MainActivity.iMsg?.handleMessage(Message.obtain(null, 43, 1,place-1))
            }
            holderPoll.track.setOnLongClickListener {
                // A long press copies artist and title through PlayerHelper.copyToClipboard and
                // returns true to consume the event.
                PlayerHelper.copyToClipboard(requireContext(),  tr.short.titleExecutorFull,tr.short.titleTrack)
                true
            }
            holderPoll.artist.setOnLongClickListener {
                PlayerHelper.copyToClipboard(requireContext(),  tr.short.titleExecutorFull,tr.short.titleTrack)
                true
            }
        }

        arrPolls.add(holderPoll)
    }
    /**
     * Builds one item_chart2 row: wraps its views and a PlayerHelper for the track in a holder,
     * adds the row to the container, themes it and binds it as addPlayerFirst does. Unlike the
     * block slots, these holders fill llTrack, place and bgGradient, which setListTheme colors.
     */
    private fun addPlayer(itemView: View, tr: NewSongsTrack, place: Int) {

        var holder = HolderPoll(itemView.findViewById<TextView>(R.id.artist), itemView.findViewById<TextView>(R.id.track),
            itemView.findViewById<ImageView>(R.id.cover),
            itemView.findViewById<ProgressBar>(R.id.progressBar),
            itemView.findViewById<TextView>(R.id.cntPoll),
            itemView.findViewById<ImageView>(R.id.btn_poll),

            PlayerHelper(requireContext(),
               itemView.findViewById<ProgressBar>(R.id.progressBar),
               itemView.findViewById<ImageView>(R.id.btn_poll),
               itemView.findViewById<TextView>(R.id.cntPoll),
               tr
           ),
            itemView.findViewById<LinearLayout>(R.id.lltrack),
            itemView.findViewById<TextView>(R.id.place),
            itemView.findViewById<ImageView>(R.id.imgBGGradient)
        )

        // These rows carry a second progress bar, handed to the PlayerHelper in addition to the
        // one passed to its constructor.
        holder.playerHelper.setAnotherProgressBar2(itemView.findViewById<ProgressBar>(R.id.progressBar2))

        // Added at once, so rows appear in the container in the order addPlayer is called, which
        // is place order.
        requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(itemView)

        // Themed at creation so a row built under dark mode starts dark; updateList applies the
        // theme again on each refresh.
        setListTheme(holder)

        holder.artist.setText(tr.short.titleExecutorFull)
        holder.track.setText(tr.short.titleTrack)
        // Shows the 1-based place, for example 4 for the first row of this kind.
        holder.place?.setText(place.toString())

        // As in the history list, a track without a cover shows its text but gets no listeners.
        if (tr.short.cover != null) {
            val cover = StaticValues.getObject(tr.short.cover, Cover::class.java)  as Cover
            if(context!= null)
                Glide.with(context!!)
                    .load(cover.cover150)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(holder.cover)



            holder.cover.setOnClickListener {
                holder.playerHelper.playAnotherFileNewSong(tr, 1, place-1)
            }

            holder.artist.setOnClickListener {
                MainActivity.iMsg?.handleMessage(Message.obtain(null, 43, 1,place-1))
            }
            holder.track.setOnClickListener {
                MainActivity.iMsg?.handleMessage(Message.obtain(null, 43, 1,place-1))
            }
            holder.track.setOnLongClickListener {
                PlayerHelper.copyToClipboard(requireContext(),  tr.short.titleExecutorFull,tr.short.titleTrack)
                true
            }
            holder.artist.setOnLongClickListener {
                PlayerHelper.copyToClipboard(requireContext(),  tr.short.titleExecutorFull,tr.short.titleTrack)
                true
            }
        }

        arrPolls.add(holder)
    }

    /**
     * Holder i+1 gets chart entry i, so the mapping holds only while arrChart has no more entries
     * than rows were built for. Any exception, such as an index past the end of arrPolls or
     * requireView with no view, is printed and ends the refresh at that row.
     */
    private fun updateList() {
        try {

            // Loops over the chart as it is now, not as it was when the rows were built.
            for ((i, tr) in StaticValues.arrChart.withIndex()) {
                // arrPolls[0] is the header holder, chart rows start at index 1
                val holderPoll = arrPolls[i + 1]

                if(requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null)
                    break


                // Only entries from index 3 on, the item_chart2 rows, are themed again; the header
                // and the three block slots keep their colors.
                if(i>2)
                    setListTheme(holderPoll)


                holderPoll.artist.setText(tr.short.titleExecutorFull)
                holderPoll.track.setText(tr.short.titleTrack)
                // Shows balSummaObject; for a liked track the branch below overwrites it with one
                // more.
                holderPoll.cntPoll.setText(tr.poll.balSummaObject.toString())

                // The listener is replaced on each refresh and, after the selection effect, sends
                // a poll for tr.poll.uidTrack.
                holderPoll.btnPoll.setOnClickListener { v: View ->
                    UIHelper.effectSelectItem(v)

                    RequestHelper.pollForTrack(
                        requireContext(),
                        tr.poll.uidTrack.toString()
                    )
                }

                // Liked state is looked up by tr.short.uidTrack. Example: with balSummaObject 41,
                // a liked track shows like_setted and 42, and an unliked one shows 41 with the
                // theme's plain icon.
                if (ConfigClass.persDO.containsInLikeList(LikeDO(tr.short.uidTrack.toLong()))) {
                    holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                    holderPoll.cntPoll.setText((tr.poll.balSummaObject + 1).toString())
                } else {
                    if (ConfigClass.DARKMODE)
                        holderPoll.btnPoll.setImageResource(R.drawable.like_dark)
                    else
                        holderPoll.btnPoll.setImageResource(R.drawable.like)
                }

                // Listeners are rebound only when the entry has a cover; a row whose entry has no
                // cover keeps whatever listeners it already had.
                if (tr.short.cover != null) {
                    val cover = StaticValues.getObject(
                        tr.short.cover,
                        Cover::class.java
                    ) as Cover
                    if (context != null)
                        Glide.with(context!!)
                            .load(cover.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holderPoll.cover)

                    // The loop index i is the 0-based chart index, equal to the place-1 used when
                    // the row was built; for example, the row with place 4 has i equal to 3.
                    holderPoll.cover.setOnClickListener {
                        holderPoll.playerHelper.playAnotherFileNewSong(
                            tr,
                            1,
                            i
                        )
                    }

                    holderPoll.artist.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(
                            Message.obtain(
                                null,
                                43,
                                1,
                                i
                            )
                        )
                    }
                    holderPoll.track.setOnClickListener {
                        MainActivity.iMsg?.handleMessage(
                            Message.obtain(
                                null,
                                43,
                                1,
                                i
                            )
                        )
                    }
                    holderPoll.track.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(
                            requireContext(),
                            tr.short.titleExecutorFull,
                            tr.short.titleTrack
                        )
                        true
                    }
                    holderPoll.artist.setOnLongClickListener {
                        PlayerHelper.copyToClipboard(
                            requireContext(),
                            tr.short.titleExecutorFull,
                            tr.short.titleTrack
                        )
                        true
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Colors a holder's texts and, where present, its row background, place number and gradient.
     * The optional views are null in the header and block slots, so the safe calls skip them
     * there. Eight-digit colors put alpha first: #20000000 is black at alpha 0x20.
     */
    private fun setListTheme(holderPoll:HolderPoll) {
        if (ConfigClass.DARKMODE) {
            holderPoll.artist.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.track.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.cntPoll.setTextColor(Color.parseColor("#DCDCDC"))

            holderPoll.llTrack?.setBackgroundColor(Color.parseColor("#16DCDCDC"))
            holderPoll.place?.setTextColor(Color.parseColor("#DCDCDC"))
            holderPoll.bgGradient?.setImageResource(R.drawable.transparent_rect_dark)
        }else{
            holderPoll.artist.setTextColor(Color.parseColor("#80353639"))
            holderPoll.track.setTextColor(Color.parseColor("#353639"))
            holderPoll.cntPoll.setTextColor(Color.parseColor("#777777"))

            holderPoll.llTrack?.setBackgroundColor(Color.parseColor("#20000000"))
            holderPoll.place?.setTextColor(Color.parseColor("#30353639"))
            holderPoll.bgGradient?.setImageResource(R.drawable.transparent_rect)
        }
    }

    /**
     * Animates v from its current height to targetHeight, truncated to Int, with a decelerating
     * curve over duration ms. Each frame writes the same value to both height and width, so 120.7
     * ends the view at 120 by 120.
     */
    fun collapse(v: View, duration: Long, targetHeight: Float) {
        val prevHeight = v.height

        val valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight.toInt())
        valueAnimator.setInterpolator(DecelerateInterpolator())
        valueAnimator.addUpdateListener( { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.layoutParams.width = animation.animatedValue as Int
            v.requestLayout()
        })
        valueAnimator.setInterpolator(DecelerateInterpolator())
        valueAnimator.duration = duration
        valueAnimator.start()
    }
    /**
     * Runs two animators at once, one for height and one for width, each from the view's current
     * size to its truncated target. They share duration and interpolator, so they move in step,
     * and each frame requests a layout.
     */
    fun resize(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {
        val prevHeight = v.height
        val prevWidth = v.width

        var valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight.toInt())
        valueAnimator.setInterpolator(DecelerateInterpolator())
        valueAnimator.addUpdateListener( { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        })
        valueAnimator.setInterpolator(DecelerateInterpolator())
        valueAnimator.duration = duration
        valueAnimator.start()

        // Reassigning the variable does not cancel the height animator, which has already started.
        valueAnimator = ValueAnimator.ofInt(prevWidth, targetWidth.toInt())
        valueAnimator.setInterpolator(DecelerateInterpolator())
        valueAnimator.addUpdateListener( { animation ->
            v.layoutParams.width = animation.animatedValue as Int
            v.requestLayout()
        })
        valueAnimator.setInterpolator(DecelerateInterpolator())
        valueAnimator.duration = duration
        valueAnimator.start()
    }

    /**
     * Returns true only when already in CARD. From any other state it resets to CARD, which runs
     * onChangeState through the setter, and returns false.
     */
    override fun onBackBtn(): Boolean {
        if(state == OnAirState.CARD)
            return true
        else {
            state = OnAirState.CARD
            return false
        }
    }

    companion object{
        /**
         * Returns a new fragment with no arguments set.
         */
        fun getInstanse(): ChartKt {
            return  ChartKt()
        }

        /**
         * Shared by all ChartKt instances rather than held per fragment; handleMessageS drops
         * messages while it is null.
         */
        var iMsg:IMsg? = null
        fun handleMessageS(msg: Message) {
            iMsg?.handleMessage(msg)
        }
    }



    /**
     * Views and PlayerHelper of one chart slot or row. llTrack and place are set only for
     * item_chart2 rows, bgGradient is set for those rows and for the block slots, and all three
     * are null for the header.
     */
    data class HolderPoll(val artist: TextView, val track: TextView, val cover: ImageView,
                          val progressBar: ProgressBar, val cntPoll: TextView, val btnPoll: ImageView,
                          val playerHelper: PlayerHelper,
                          val llTrack: LinearLayout?,
                          val place: TextView?,
                          val bgGradient: ImageView?
    )

    /**
     * Holders in build order: header, three block slots, then the item_chart2 rows, so after a
     * build its size is arrChart.size plus one. An empty list is the signal that the rows still
     * need building.
     */
    val arrPolls = ArrayList<HolderPoll>()

    /**
     * Refresh timer subscription; null until the first build and disposed in onDestroyView.
     */
    private var subForUpdate: Disposable? = null


    override fun notifyAboutMsg(msg: Message?) {

    }


    enum class OnAirState {
        CARD,
        OPENCARD,
        PLAYER
    }

}
