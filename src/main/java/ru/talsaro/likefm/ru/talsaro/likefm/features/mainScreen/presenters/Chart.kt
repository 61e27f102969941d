/*
 * Shows a chart of tracks from StaticValues.arrChart as a scrolling list. Each row has its own
 * PlayerHelper for playback, the like count and the like button, and one more player sits at the
 * top of the screen. Messages reaching the companion's iMsg start a delayed row inflation (35) or
 * switch to the dark or light theme (45, 46); a theme switch recolours the fixed views and then
 * rebinds every row through updateList. Inflation runs once per view and stores holders in
 * arrPolls in chart order, which updateList relies on when it maps chart index i to arrPolls[i +
 * 1]. A scroll listener fades a top bar in and out, and onDestroyView stops the refresh timer and
 * releases each row's helper.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters

import android.animation.ValueAnimator
import android.graphics.Color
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

import ru.talsaro.likefm.R
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.IMsg
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.core.Utils.model.LikeDO
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Cover
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.ru.talsaro.likefm.core.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.RequestHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.data.FrEvent
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.domain.interactors.OpenCardPlayer2
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper

/**
 * Registers itself as the static message target in onViewCreated and clears it in onDestroyView
 * and onDestroy, so messages sent through handleMessageS while no view exists are dropped.
 */
class ChartKt : Fragment(), FrEvent, IMsg{

	/**
	 * Pixels per dp, set in onCreateView and used by the scroll listener to compare scrollY in dp;
	 * it stays 0 until the view is created.
	 */
	private var density: Float = 0f

	/**
	 * Remembers whether the top bar is shown, so each threshold crossing starts its fade animation
	 * once instead of on every scroll event.
	 */
	private var topLayoutIsOpen: Boolean = false

	companion object{
		/**
		 * Set to the fragment while its view exists; handleMessageS forwards to whatever is stored
		 * here, so at most one fragment receives these messages at a time.
		 */
		var iMsg: IMsg? = null
		/**
		 * Each read of this getter builds a new, unattached ChartKt; it does not return the
		 * registered iMsg.
		 */
		val instanse: ChartKt
			get() = ChartKt()

		fun handleMessageS(msg: Message){
			iMsg?.handleMessage(msg)
		}
	}

	override fun notifyAboutMsg(msg: Message) {
	}

	/**
	 * Dispatches on msg.what: 35 inflates the chart rows after a one-second delay, but only when
	 * the chart already has tracks; 45 and 46 restyle the fixed views, then rebind all rows so
	 * their like icons match the new theme.
	 */
	override fun handleMessage(msg: Message?) {
		when (msg?.what){
			35 -> {
				if(StaticValues.arrChart.isNotEmpty()) Handler().postDelayed({ inflateActiveTrackPoll() } , 1000)
			}
			45 -> { doDarkTheme(); updateList() }
			46 -> { doLightTheme(); updateList() }
		}
	}

	/**
	 * Binds the views of one chart row to its PlayerHelper. llTrack, place and bgGradient are
	 * nullable because only some rows have them: the top-screen row has none, the three rows of
	 * the first block have only bgGradient, and the item_chart2 rows have all three. setListTheme
	 * reaches them with safe calls.
	 */
	data class HolderPoll (val artist: TextView,
					  val track: TextView,
					  val cover: ImageView,
					  val progressBar: ProgressBar,
					  val cntPoll: TextView,
					  val btnPoll: ImageView,
					  val playerHelper: PlayerHelper,
					  val llTrack: LinearLayout?,
					  val place: TextView?,
					  val bgGradient: ImageView?
	)

	/**
	 * Row holders in build order: index 0 is the row in the fragment's own layout, 1 to 3 are the
	 * first block's rows for chart tracks 0 to 2, and 4 onward are the item_chart2 rows for tracks
	 * 3 onward. An empty list means the rows have not been built for this view.
	 */
	val arrPolls: ArrayList<HolderPoll> = arrayListOf()

	/**
	 * Periodic refresh started by inflateActiveTrackPoll and disposed in onDestroyView.
	 */
	private var subForUpdate: Disposable? = null

	/**
	 * Drives the shared top player created in onViewCreated; the theme methods swap its play and
	 * pause drawables.
	 */
	private var playerHelper: PlayerHelper? = null

	/**
	 * Calls requireView(), so it must only run while the view exists. Message handlers reach it
	 * only while iMsg is set, which is between onViewCreated and onDestroyView.
	 */
	private fun doLightTheme(){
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
		// The helper's own drawables are swapped too, so icons it sets later on play or pause keep
		// the light look.
		playerHelper?.drawPause = R.drawable.likefm_template_stop
		playerHelper?.drawPlay = R.drawable.likefm_template_play
	}

	/**
	 * Mirror of doLightTheme, with the same view set and the dark colours and drawables.
	 */
	private fun doDarkTheme(){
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
		playerHelper?.drawPause = R.drawable.likefm_template_stop_dark
		playerHelper?.drawPlay = R.drawable.likefm_template_play_dark
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.chart, container, false)
		// Captured here so the scroll listener can convert pixel offsets to dp without asking for
		// resources on each scroll event.
		density = resources.displayMetrics.density
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Registering first means theme messages sent through handleMessageS already reach this
		// fragment while the rest of setup runs.
		iMsg = this
		playerHelper = PlayerHelper.getInstance(requireContext(), requireView().findViewById(R.id.playPauseButton), requireView().findViewById(R.id.playPauseButton), requireView().findViewById(R.id.cover), requireView().findViewById(R.id.progressBar_playpause), requireView().findViewById(R.id.artist), requireView().findViewById(R.id.track), PlayerHelper.Companion.TypePlayer.COMMON_PLAYER, cntPoll = requireView().findViewById(R.id.cntPoll), btnPoll = requireView().findViewById(R.id.btn_poll_player), toParent = requireView().findViewById(R.id.playerLayout))
		playerHelper?.ellipse = requireView().findViewById(R.id.elipse)

		// Must come after playerHelper is created, because doDarkTheme also sets the helper's
		// drawables through a safe call and would skip them if the helper were still null.
		if(ConfigClass.DARKMODE) doDarkTheme()

		requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
			val decorView = activity?.window?.decorView
			// scrollY is in pixels and density in px per dp, so the test is in dp. For example,
			// density 3 and scrollY 200 give 66.7 dp, which opens the bar; scrollY 150 gives 50
			// dp, which closes it. A value of exactly 60 dp matches neither branch and leaves the
			// bar as it is.
			if (scrollY / density > 60) {
				if(!topLayoutIsOpen) {
					topLayoutIsOpen = true
					requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = View.VISIBLE
					requireView().findViewById<ConstraintLayout>(R.id.topLayout).animate().alpha(1f).setDuration(200)
						.start()
					// A light status bar is requested only in light mode, so dark text on the
					// status bar never appears over the dark theme.
					if (!ConfigClass.DARKMODE)
						if (decorView != null) {
						decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					}
				}
			}else if(scrollY / density < 60 && topLayoutIsOpen){
				// Closing resets the system UI flags in both themes before the bar fades to
				// transparent.
				topLayoutIsOpen = false
				if (decorView != null) {
					decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
				}
				requireView().findViewById<ConstraintLayout>(R.id.topLayout).animate().alpha(0f).setDuration(200).start()
				Handler().postDelayed({ activity?.window?.decorView }, 220)
			}
		}

		requireView().findViewById<ImageView>(R.id.topLayout_openMenuBtn).setOnClickListener { MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0, 0)) }
		// Called directly rather than through iMsg, so the rows are built on every view creation
		// once the one-second delay has passed.
		handleMessage(Message.obtain(null, 35, 0, 0))

	}

	// The rows and their refresh belong to this view: a view made again builds them again.
	override fun onDestroyView() {
		iMsg = null
		// Stops the periodic updateList, which would otherwise call requireView() after the view
		// is gone.
		subForUpdate?.dispose()
		// Each row's helper is released before the list is cleared, so the next view starts with
		// empty arrPolls and inflateActiveTrackPoll builds the rows again.
		arrPolls.forEach { it.playerHelper.remove() }
		arrPolls.clear()
		playerHelper?.remove()
		super.onDestroyView()
	}

	override fun onDestroy() {
		iMsg = null
		super.onDestroy()
	}

	enum class OnAirState{
		CARD, OPENCARD, PLAYER
	}

	/**
	 * Each assignment, even of the current value, runs onChangeState through the setter.
	 */
	var state: OnAirState = OnAirState.CARD
		set(value) {
			field = value
			onChangeState()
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
	 * Builds every chart row once per view. Tracks 0 to 2 fill the fragment's own row and one
	 * item_chart_first block; each later track gets an item_chart2 row. The method then starts the
	 * periodic refresh. Any exception is printed and swallowed, so a failed build leaves arrPolls
	 * partly filled or empty.
	 */
	private fun inflateActiveTrackPoll(){

		// The view may be gone by the time this delayed call runs.
		if(view?.findViewById<LinearLayout>(R.id.trackPollContainer) == null) return

		try {
			// The empty check makes inflation run once per view. A repeated message 35 therefore
			// cannot add a second set of rows.
			if (arrPolls.isEmpty() && StaticValues.arrChart.isNotEmpty()) {

				requireView().findViewById<LinearLayout>(R.id.trackPollContainer)?.removeAllViews()
				// Tracks 0, 1 and 2 are read by index, so the chart must hold at least three
				// items. With fewer, the read throws after the container has been cleared, and the
				// catch below ends the build.
				val itemView = layoutInflater.inflate(R.layout.item_chart_first, null)
				val trackFirst = StaticValues.arrChart[0]
				val trackSecond = StaticValues.arrChart[1]
				val trackThird = StaticValues.arrChart[2]


				itemView.findViewById<ImageView>(R.id.openMenuBtn).setOnClickListener {
					MainActivity.iMsg?.handleMessage(Message.obtain(null, 40, 0, 0))
				}

				// Binds the rows of the first block. Unlike addPlayer, it sets no place text and
				// applies no list theme. place is 1-based, and the listeners pass place - 1 as the
				// zero-based chart position.
				fun addPlayerFirst(holderPoll: HolderPoll, track: NewSongsTrack, place: Int) {

					holderPoll.artist.text = track.short.titleExecutorFull
					holderPoll.track.text = track.short.titleTrack
					// As in the history list, a track without a cover shows its text but gets no
					// listeners.
					if (track.short.cover != null) {
						val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
						context?.let { Glide.with(it).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holderPoll.cover) }
						holderPoll.cover.setOnClickListener {
							holderPoll.playerHelper.playAnotherFileNewSong(track, 1, pos = place -1) }
						holderPoll.artist.setOnClickListener {
							OpenCardPlayer2.invoke(1, place-1)
						}
						holderPoll.track.setOnClickListener {
							OpenCardPlayer2.invoke(1, place-1)
						}
						holderPoll.track.setOnLongClickListener {
							PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack); true
						}
						holderPoll.artist.setOnLongClickListener {
							PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack); true
						}
					}

					arrPolls.add(holderPoll)
				}

				// This row lives in the fragment's own layout, not in itemView, and shows the same
				// first track as holderPoll2. It takes arrPolls index 0, so updateList, which
				// starts at index 1, never rebinds it.
				val holderPoll1 = HolderPoll(requireView().findViewById(R.id.artist_one),
						requireView().findViewById(R.id.track_one),
						requireView().findViewById(R.id.cover_one),
						requireView().findViewById(R.id.progressBar_one),
						requireView().findViewById(R.id.cntPoll_one),
						requireView().findViewById(R.id.btn_poll_one),
						PlayerHelper.getInstance(requireContext(), requireView().findViewById(R.id.progressBar_one), requireView().findViewById(R.id.btn_poll_one), requireView().findViewById(R.id.cntPoll_one), trackFirst),
						null, null, null)

				addPlayerFirst(holderPoll1, trackFirst, 1)

				val holderPoll2 = HolderPoll(itemView.findViewById(R.id.artist),
						itemView.findViewById(R.id.track),
						itemView.findViewById(R.id.cover),
						itemView.findViewById(R.id.progressBar),
						itemView.findViewById(R.id.cntPoll),
						itemView.findViewById(R.id.btn_poll),
						PlayerHelper.getInstance(requireContext(), itemView.findViewById(R.id.progressBar), itemView.findViewById(R.id.btn_poll), itemView.findViewById(R.id.cntPoll),trackFirst),
						llTrack = null, place = null,
						bgGradient = itemView.findViewById(R.id.imgBGGradient))
				addPlayerFirst(holderPoll2, trackFirst, 1)

				val holderPoll3 = HolderPoll(itemView.findViewById(R.id.artist2),
						itemView.findViewById(R.id.track2),
						itemView.findViewById(R.id.cover2),
						itemView.findViewById(R.id.progressBar2),
						itemView.findViewById(R.id.cntPoll2),
						itemView.findViewById(R.id.btn_poll2),
						PlayerHelper.getInstance(requireContext(), itemView.findViewById(R.id.progressBar2), itemView.findViewById(R.id.btn_poll2), itemView.findViewById(R.id.cntPoll2),trackSecond),
						llTrack = null, place = null,
						bgGradient = itemView.findViewById(R.id.imgBGGradient))
				addPlayerFirst(holderPoll3, trackSecond, 2)

				val holderPoll4 = HolderPoll(itemView.findViewById(R.id.artist3),
						itemView.findViewById(R.id.track3),
						itemView.findViewById(R.id.cover3),
						itemView.findViewById(R.id.progressBar3),
						itemView.findViewById(R.id.cntPoll3),
						itemView.findViewById(R.id.btn_poll3),
						PlayerHelper.getInstance(requireContext(), itemView.findViewById(R.id.progressBar3), itemView.findViewById(R.id.btn_poll3), itemView.findViewById(R.id.cntPoll3),trackThird),
						llTrack = null, place = null,
						bgGradient = itemView.findViewById(R.id.imgBGGradient))
				addPlayerFirst(holderPoll4, trackThird, 3)

				// Added after all three of its rows are bound, so the block appears in the
				// container before any item_chart2 row.
				requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(itemView)

				// 1-based place of the next row. The first three places are taken by the first
				// block, so later rows start at 4.
				var cntPlayerInBlock = 4
				// Tracks from index 3 to the end; a chart of exactly three tracks gives an empty
				// loop. For a chart of 10 tracks this adds places 4 to 10, and arrPolls ends with
				// 11 holders.
				for(track in StaticValues.arrChart.subList(3, StaticValues.arrChart.size)) {
					val item = layoutInflater.inflate(R.layout.item_chart2, null)
					addPlayer(item, track, cntPlayerInBlock)
					cntPlayerInBlock++
				}


				// interval waits one full period before its first emission, so the first refresh
				// runs 1000 seconds after inflation and every 1000 seconds after that, always on
				// the main thread.
				subForUpdate = Observable.interval( 1000, TimeUnit.SECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe{
							updateList()
						}

			}
		}catch (e: Exception){
			e.printStackTrace()
		}
	}

	/**
	 * Builds one item_chart2 row, adds it to the container, themes it and binds its text, cover
	 * and listeners; cntPlayerInBlock is the 1-based place shown on the row.
	 */
	private fun addPlayer(itemView: View, track: NewSongsTrack, cntPlayerInBlock: Int){
		val holderPoll = HolderPoll(itemView.findViewById(R.id.artist),
				itemView.findViewById(R.id.track),
				itemView.findViewById(R.id.cover),
				itemView.findViewById(R.id.progressBar),
				itemView.findViewById(R.id.cntPoll),
				itemView.findViewById(R.id.btn_poll),
				PlayerHelper.getInstance(requireContext(), itemView.findViewById(R.id.progressBar), itemView.findViewById(R.id.btn_poll), itemView.findViewById(R.id.cntPoll),track),
				llTrack = itemView.findViewById(R.id.lltrack),
				place = itemView.findViewById(R.id.place),
				bgGradient = itemView.findViewById(R.id.imgBGGradient))
		// This row layout has a second progress bar, which is passed to the helper besides the one
		// in the constructor.
		holderPoll.playerHelper.anotherProgressBar2 = itemView.findViewById(R.id.progressBar2)

		// The view is added before it is themed and filled in, so the container order matches the
		// order of arrPolls.
		requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(itemView)
		setListTheme(holderPoll)
		holderPoll.artist.text = track.short.titleExecutorFull
		holderPoll.track.text = track.short.titleTrack
		holderPoll.place?.text = cntPlayerInBlock.toString()
		// As in the history list, a track without a cover shows its text but gets no listeners.
		if (track.short.cover != null) {
			val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
			context?.let { Glide.with(it).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holderPoll.cover) }
			holderPoll.cover.setOnClickListener {
				// Positions given to the player and card are zero-based; place 4 plays chart index
				// 3.
				holderPoll.playerHelper.playAnotherFileNewSong(track, 1, pos = cntPlayerInBlock -1) }
			holderPoll.artist.setOnClickListener {
				OpenCardPlayer2.invoke(1, cntPlayerInBlock-1)
			}
			holderPoll.track.setOnClickListener {
				OpenCardPlayer2.invoke(1, cntPlayerInBlock-1)
			}
			holderPoll.track.setOnLongClickListener {
				PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack); true
			}
			holderPoll.artist.setOnLongClickListener {
				PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack); true
			}
		}

		arrPolls.add(holderPoll)
	}

	/**
	 * Rebinds each row from the current chart: titles, like count, like icon, cover and listeners.
	 * Chart index i goes to arrPolls[i + 1] because index 0 holds the row in the fragment's own
	 * layout. If the rows are not built yet, arrPolls[1] throws, and the catch ends the whole
	 * pass.
	 */
	private fun updateList(){
		try {
			StaticValues.arrChart.forEachIndexed { index, track ->
				val holderPoll = arrPolls[index + 1]
				// forEachIndexed is inline, so this return leaves updateList itself, not only the
				// current track.
				if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null) return
				// Indices 0 to 2 are the first block's rows, which keep their layout colours; only
				// item_chart2 rows are recoloured.
				if (index > 2) setListTheme(holderPoll)
				holderPoll.artist.text = track.short.titleExecutorFull
				holderPoll.track.text = track.short.titleTrack
				holderPoll.cntPoll.text = track.poll.balSummaObject.toString()
				holderPoll.btnPoll.setOnClickListener {
					UIHelper.effectSelectItem(it)
					// The vote is sent with the poll's track id, while the liked check below uses
					// the short record's id.
					RequestHelper.pollForTrack(
							requireContext(),
							track.poll.uidTrack.toString()
					)
				}
				// A liked track shows the filled icon and its count plus one, so a balSummaObject
				// of 12 is shown as 13. Otherwise the plain icon matching the current theme is
				// restored.
				if (ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack.toLong()))) {
					holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
					holderPoll.cntPoll.text = (track.poll.balSummaObject + 1).toString()
				} else if (ConfigClass.DARKMODE) holderPoll.btnPoll.setImageResource(R.drawable.like_dark) else holderPoll.btnPoll.setImageResource(R.drawable.like)

				if (track.short.cover != null) {
					val cover = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
					context?.let { Glide.with(it).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holderPoll.cover) }
					holderPoll.cover.setOnClickListener {
						holderPoll.playerHelper.playAnotherFileNewSong(track, 1, pos = index) }
					holderPoll.artist.setOnClickListener {
						OpenCardPlayer2.invoke(1, index)
					}
					holderPoll.track.setOnClickListener {
						OpenCardPlayer2.invoke(1, index)
					}
					holderPoll.track.setOnLongClickListener {
						PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack); true
					}
					holderPoll.artist.setOnLongClickListener {
						PlayerHelper.copyToClipboard(requireContext(), track.short.titleExecutorFull, track.short.titleTrack); true
					}
				}
			}
		}catch (e: Exception) { e.printStackTrace()	}
	}

	/**
	 * Colour strings with eight hex digits carry alpha first: "#80353639" is the track text colour
	 * at about half opacity, and "#16DCDCDC" is a light grey at about 9% opacity. The nullable
	 * views are skipped on rows that lack them.
	 */
	private fun setListTheme(holderPoll: HolderPoll){
		if(ConfigClass.DARKMODE){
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
	 * Animates both height and width from the current height to targetHeight, so the view ends
	 * square at that size. Each frame writes layoutParams and asks for a new layout.
	 */
	fun collapse(v: View, duration: Long, targetHeight: Float) {
		val valueAnimator =
				ValueAnimator.ofInt(v.height, targetHeight.toInt())
		valueAnimator.interpolator = DecelerateInterpolator()
		valueAnimator.addUpdateListener { animation ->
			v.layoutParams.height = animation.animatedValue as Int

			v.layoutParams.width = animation.animatedValue as Int
			v.requestLayout()
		}
		valueAnimator.interpolator = DecelerateInterpolator()

		valueAnimator.duration = duration
		valueAnimator.start()
	}

	/**
	 * Runs two animators at once with the same duration and interpolator: one takes the height to
	 * targetHeight, the other takes the width from its start value to targetWidth.
	 */
	fun resize(v: View, duration: Long, targetHeight: Float, targetWidth: Float, ) {
		var prevWidth = v.width

		val valueAnimator =
				ValueAnimator.ofInt(v.height, targetHeight.toInt())
		valueAnimator.interpolator = DecelerateInterpolator()
		valueAnimator.addUpdateListener { animation ->
			v.layoutParams.height = animation.animatedValue as Int
			v.requestLayout()
		}
		valueAnimator.interpolator = DecelerateInterpolator()

		valueAnimator.duration = duration
		valueAnimator.start()

		val valueAnimator2 =
				ValueAnimator.ofInt(prevWidth, targetWidth.toInt())
		valueAnimator2.interpolator = DecelerateInterpolator()
		valueAnimator2.addUpdateListener { animation ->
			v.layoutParams.width = animation.animatedValue as Int
			v.requestLayout()
		}
		valueAnimator2.interpolator = DecelerateInterpolator()

		valueAnimator2.duration = duration
		valueAnimator2.start()
	}

	/**
	 * Returns true only when the state is already CARD; from any other state it resets to CARD,
	 * which runs onChangeState, and returns false.
	 */
	override fun onBackBtn(): Boolean {
		if (state  == OnAirState.CARD) return true
		state = OnAirState.CARD
		return false
	}
}
