/*
 * Builds a new-songs screen: a large card holding eight song tiles sized from the screen, plus a
 * hidden list of poll rows, all filled from StaticValues.arrActiveNewSongs. Messages reach
 * handleMessage either directly or through the static handleMessageS; message 35 binds the tiles
 * and rows, and 36 re-binds the rows. Swipes on the card, tiles and scroll view, tile taps and the
 * back button set state, and its setter runs onChangeState to animate between the full card and a
 * shrunken card with the rows shown. onCreateView must record density before onViewCreated
 * measures, and the squareSize fields must be measured before any return to CARD. onDestroyView
 * releases the message link, pending posts, the timer and the player helpers.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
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

import java.util.concurrent.TimeUnit

import ru.talsaro.likefm.Config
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
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.share.SharingHelper

class NewSongsKt : Fragment(), FrEvent, IMsg {

	companion object {
		/**
		 * Points to the instance whose view was created most recently; its onDestroyView clears
		 * it, so messages sent after that are dropped.
		 */
		var iMsg: IMsg? = null

		/**
		 * Returns a new fragment on every call; no instance is kept here.
		 */
		fun getInstanse(): NewSongsKt {
			return NewSongsKt()
		}

		/**
		 * Forwards msg to whichever instance iMsg points at; when no view is alive the message is
		 * dropped without error.
		 */
		fun handleMessageS(msg: Message) {
			if (iMsg != null) iMsg!!.handleMessage(msg)
		}
	}

	/**
	 * Groups the views of one poll row with that row's own PlayerHelper, which is built with the
	 * row's progress bar so playback started from the row reports progress there.
	 */
	data class HolderPoll(
			val artist: TextView,
			val track: TextView,
			val cover: ImageView,
			val progressBar: ProgressBar,
			val cntPoll: TextView,
			val btnPoll: ImageView,

			val playerHelper: PlayerHelper
	)

	/**
	 * Outer card height in pixels, set in onViewCreated; together with card_width it is the base
	 * for every tile size and the size the card returns to in CARD.
	 */
	private var card_height = 0
	private var card_width = 0f
	/**
	 * Screen density from onCreateView, used to turn dp values such as 140, 125 and 90 into
	 * pixels.
	 */
	private var density = 0f
	/**
	 * Tile sizes for the CARD state, measured once in onViewCreated; squareSize1 belongs to
	 * cardView1, while squareSize2 through squareSize8 belong to cardView3 through cardView9, one
	 * step off in numbering.
	 */
	private lateinit var squareSize1: Point
	private lateinit var squareSize2: Point
	private lateinit var squareSize3: Point
	private lateinit var squareSize4: Point
	private lateinit var squareSize5: Point
	private lateinit var squareSize6: Point
	private lateinit var squareSize7: Point
	private lateinit var squareSize8: Point
	/**
	 * Original end and bottom padding of constrLayout; OPENCARD zeroes the padding and CARD
	 * restores x on the left and right and y on the top and bottom.
	 */
	private lateinit var padding: Point
	private var playerHelper: PlayerHelper? = null
	private var playerHelperCard: PlayerHelper? = null
	/**
	 * Timer subscription started when the poll rows are built; it is disposed before a new one
	 * starts and in onDestroyView.
	 */
	private var subForUpdate: Disposable? = null
	// Runs the delayed view updates; onDestroyView drops what is still pending.
	private val handler = Handler(Looper.getMainLooper())

	/**
	 * CARD is the resting full card, OPENCARD the shrunken card with the rows visible; PLAYER has
	 * an empty branch in onChangeState.
	 */
	enum class OnAirState {
		CARD, OPENCARD, PLAYER
	}

	/**
	 * Every assignment, even of the current value, runs onChangeState and restarts the size
	 * animations; because onChangeState calls requireView, state must only be set while the view
	 * exists.
	 */
	var state: OnAirState = OnAirState.CARD
		set(value) {
			field = value
			onChangeState()
		}


	/**
	 * Filled once per view by inflateActiveTrackPoll; after that it is only reused until
	 * onDestroyView empties it.
	 */
	val arrPolls = ArrayList<HolderPoll>()

	private var dayOfTheWeek: String = ""

	/**
	 * Only inflates and records density; all sizing waits for onViewCreated, which depends on the
	 * density set here.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view: View = inflater.inflate(R.layout.new_songs, container, false)
		density = resources.displayMetrics.density
		return view
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Makes this instance the target of handleMessageS until its view is destroyed.
		iMsg = this

		// The poll rows start hidden and become visible only when the card opens.
		requireView().findViewById<LinearLayout>(R.id.trackPollContainer).visibility = View.GONE

		// Card height grows faster than linearly with screen height. For heightScreen 2000 and
		// density 2.5: 2000 / 2.5 / 2000.1 ≈ 0.40, plus 0.30 gives 0.70, so card_height = 1399. A
		// screen 1080 pixels wide gives card_width 972.
		card_height = (MainActivity.heightScreen * ((MainActivity.heightScreen / density / 2000.1) + 0.30)).toInt()
		card_width = MainActivity.widthScreen * .9f
		var lp = requireView().findViewById<CardView>(R.id.card).layoutParams
		lp.height = card_height
		lp.width = card_width.toInt()
		requireView().findViewById<CardView>(R.id.card).layoutParams = lp

		// These calls must follow the card sizing above, because mesureSquareCard reads
		// card_height and card_width; mode 1 keeps each tile rectangular.
		var v = requireView().findViewById<CardView>(R.id.cardView1)
		squareSize1 = mesureSquareCard(v, .46f, .70f, 1)
		v = requireView().findViewById<CardView>(R.id.cardView3)
		squareSize2 = mesureSquareCard(v, .22f, .30f, 1)
		v = requireView().findViewById<CardView>(R.id.cardView4)
		squareSize3 = mesureSquareCard(v, .22f, .30f, 1)
		v = requireView().findViewById<CardView>(R.id.cardView5)
		squareSize4 = mesureSquareCard(v, .29f, .50f, 1)
		v = requireView().findViewById<CardView>(R.id.cardView6)
		squareSize5 = mesureSquareCard(v, .29f, .50f, 1)
		v = requireView().findViewById<CardView>(R.id.cardView7)
		squareSize6 = mesureSquareCard(v, .23f, .3333f, 1)
		v = requireView().findViewById<CardView>(R.id.cardView8)
		squareSize7 = mesureSquareCard(v, .23f, .3333f, 1)
		v = requireView().findViewById<CardView>(R.id.cardView9)
		squareSize8 = mesureSquareCard(v, .23f, .3333f, 1)

		// Captured before any state change, so CARD can restore the padding that OPENCARD removes.
		padding = Point(requireView().findViewById<ConstraintLayout>(R.id.constrLayout).paddingEnd
				, requireView().findViewById<ConstraintLayout>(R.id.constrLayout).paddingBottom)


		v = requireView().findViewById<CardView>(R.id.card)
		// Compares the first and last batched Y positions of a move event: a finger moving up
		// opens the card, and any other move closes it. Events with no history, such as a plain
		// down or up, change nothing, and returning true keeps the touch on the card.
		v?.setOnTouchListener { view, motionEvent ->
			if (motionEvent.historySize > 0) {
				val y1: Float = motionEvent.getHistoricalY(0)
				val y2: Float = motionEvent.getHistoricalY(motionEvent.historySize - 1)
				if (Config.LOG) Log.v("event_motion", "y1 " + y1 + " y2 " + y2)
				if (y2 < y1) { // движение вверх
					state = OnAirState.OPENCARD
				} else { // движение вниз
					state = OnAirState.CARD
				}

			}
			true
		}

		requireView().findViewById<LinearLayout>(R.id.player_preview).setOnClickListener {
		}

		// Drives the fixed player strip of this screen; it is released in onDestroyView.
		playerHelper = PlayerHelper(requireContext()
				, view.findViewById<ImageView>(R.id.playPauseButton)
				, view.findViewById<ImageView>(R.id.playPauseButton)
				, view.findViewById<ImageView>(R.id.cover)
				, view.findViewById<ProgressBar>(R.id.progressBar_playpause)
				, view.findViewById<TextView>(R.id.artist)
				, view.findViewById<TextView>(R.id.track)
				, PlayerHelper.Companion.TypePlayer.COMMON_PLAYER
				, null, null, null, null
				, view.findViewById<TextView>(R.id.cntPoll)
				, view.findViewById<ImageView>(R.id.btn_poll_player)
				, null, null)

		// Only a downward drag while the list sits at the very top closes the card. Returning
		// false lets the scroll view still scroll normally.
		requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnTouchListener { _, motionEvent ->
			if (motionEvent.historySize > 0 && requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollY == 0) {
				val y1: Float = motionEvent.getHistoricalY(0)
				val y2: Float = motionEvent.getHistoricalY(motionEvent.historySize - 1)
				if (Config.LOG) Log.v("scrollView", "y1 " + y1 + " y2 " + y2 + " scrollY: " + requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollY)
				if (y2 < y1) { // движение вверх
				} else { // движение вниз
					state = OnAirState.CARD
				}

			}
			false
		}

		// 35: new songs arrived
		// Initial fill from data that is already loaded.
		handleMessage(Message.obtain(null, 35, 0, 0))

		// 38: system UI changed
		handleMessageS(Message.obtain(null, 38, 0, 0))
	}

	/**
	 * Sizes a tile as fractions of the card: height = card_height × 0.9 × coefH and width =
	 * card_width × 0.8 × coefW, both truncated. With 1399 and 972, coefH .46 and coefW .70 give
	 * 579 by 544. Mode 1 uses both values, mode 0 makes a square of the smaller and mode 2 a
	 * square of the larger. Any other mode leaves the params untouched. The params object is
	 * changed in place, and the result is width then height.
	 */
	private fun mesureSquareCard(v: CardView, coefH: Float, coefW: Float, mode: Int): Point {
		val lp = v.layoutParams
		val heightOfSquare = (card_height * .9 * coefH).toInt()
		val widthOfSquare = (card_width * .8 * coefW).toInt()
		when (mode) {
			0 -> {
				if (heightOfSquare > widthOfSquare) {
					lp.height = widthOfSquare
					lp.width = widthOfSquare
				} else {
					lp.height = heightOfSquare
					lp.width = heightOfSquare
				}
			}
			1 -> {
				lp.height = heightOfSquare
				lp.width = widthOfSquare
			}
			2 -> {
				if (heightOfSquare > widthOfSquare) {
					lp.height = heightOfSquare
					lp.width = heightOfSquare
				} else {
					lp.height = widthOfSquare
					lp.width = widthOfSquare
				}
			}
		}
		return Point(lp.width, lp.height)
	}

	/**
	 * Clears iMsg only if it still points here, so a newer instance stays hooked up. Removing the
	 * handler posts stops the delayed alpha, state and row-building calls from reaching a
	 * destroyed view.
	 */
	override fun onDestroyView() {
		if (iMsg === this) iMsg = null
		handler.removeCallbacksAndMessages(null)
		subForUpdate?.dispose()
		arrPolls.forEach { it.playerHelper.remove() }
		arrPolls.clear()
		playerHelper?.remove()
		super.onDestroyView()
	}

	/**
	 * Returns false when it handled the back press by closing the card, and true only when the
	 * card is already closed.
	 */
	override fun onBackBtn(): Boolean {
		if (state != OnAirState.CARD) {
			state = OnAirState.CARD
			return false
		} else return true
	}

	override fun handleMessage(msg: Message?) {
		when (msg?.what) {
			// new songs arrived
			35 -> {
				if (Config.LOG) Log.v("msg5555", "MSG_NEW_SONGS_ARRIVED 1")

				// With no songs nothing is built. The cards read indexes 0–7 directly, so with
				// fewer than eight songs only the poll rows are built.
				if (StaticValues.arrActiveNewSongs.isEmpty()) return
				if (Config.LOG) Log.v("msg5555", "MSG_NEW_SONGS_ARRIVED 2")
				// The rows are built before the size check, so even a single song yields a poll
				// list.
				inflateActiveTrackPoll()
				if (StaticValues.arrActiveNewSongs.size < 8) return

				// Tiles map to fixed views: songs 1 to 6 go to imgCard1 to imgCard6, and songs 7
				// and 8 go to imgCard8 and imgCard9. Song 1 also fills the title texts and the
				// like and share controls. Its cover uses the 300 size, while the others use 200,
				// 250 or 150 to match their tile.
				val song1 = StaticValues.arrActiveNewSongs[0]
				val song2 = StaticValues.arrActiveNewSongs[1]
				val song3 = StaticValues.arrActiveNewSongs[2]
				val song4 = StaticValues.arrActiveNewSongs[3]
				val song5 = StaticValues.arrActiveNewSongs[4]
				val song6 = StaticValues.arrActiveNewSongs[5]
				val song7 = StaticValues.arrActiveNewSongs[6]
				val song8 = StaticValues.arrActiveNewSongs[7]

				// GLIDE
				var cover = StaticValues.getObject(song1.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover300).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(requireView().findViewById<ImageView>(R.id.imgCard1))
				requireView().findViewById<TextView>(R.id.bestArtist).text = song1.short.titleExecutorFull
				requireView().findViewById<TextView>(R.id.bestTrack).text = song1.short.titleTrack

				// Only the first tile gets a progress bar; the others pass null.
				setPlayer(requireView().findViewById(R.id.imgCard1), song1, requireView().findViewById<ProgressBar>(R.id.progressBar1))


				requireView().findViewById<ImageView>(R.id.like1).setOnClickListener {
					UIHelper.effectSelectItem(it)
					RequestHelper.pollForTrack(requireContext(), song1.poll.uidTrack.toString())
				}
				// The count first shows the server total; the check below adds one when the track
				// is in the local like list.
				requireView().findViewById<TextView>(R.id.textLike1).text = song1.poll.balSummaObject.toString()

				requireView().findViewById<ImageView>(R.id.share1).setOnClickListener {
					UIHelper.effectSelectItem(it)
					// Shares whatever the title views show at tap time, read from the views rather
					// than from song1.
					SharingHelper.share(requireContext(), requireView().findViewById<TextView>(R.id.bestTrack).text.toString(), requireView().findViewById<TextView>(R.id.bestArtist).text.toString())
				}
				// по кнопку текстом
				requireView().findViewById<TextView>(R.id.textShare1).setOnClickListener {
					UIHelper.effectSelectItem(it)
					SharingHelper.share(requireContext(), requireView().findViewById<TextView>(R.id.bestTrack).text.toString(), requireView().findViewById<TextView>(R.id.bestArtist).text.toString())
				}

				// проверка лайкались или нет
				if (ConfigClass.persDO.containsInLikeList(LikeDO(song1.short.uidTrack.toLong()))) {
					requireView().findViewById<ImageView>(R.id.like1).setImageResource(R.drawable.like_setted)
					requireView().findViewById<TextView>(R.id.textLike1).text = (song1.poll.balSummaObject + 1).toString()
				} else {
					requireView().findViewById<ImageView>(R.id.like1).setImageResource(R.drawable.like)
				}


				cover = StaticValues.getObject(song2.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(requireView().findViewById<ImageView>(R.id.imgCard2))

				setPlayer(requireView().findViewById(R.id.imgCard2), song2, null)

				cover = StaticValues.getObject(song3.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(requireView().findViewById<ImageView>(R.id.imgCard3))

				setPlayer(requireView().findViewById(R.id.imgCard3), song3, null)

				cover = StaticValues.getObject(song4.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(requireView().findViewById<ImageView>(R.id.imgCard4))
				setPlayer(requireView().findViewById(R.id.imgCard4), song4, null)

				cover = StaticValues.getObject(song5.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover250).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(requireView().findViewById<ImageView>(R.id.imgCard5))
				setPlayer(requireView().findViewById(R.id.imgCard5), song5, null)

				cover = StaticValues.getObject(song6.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover250).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(requireView().findViewById<ImageView>(R.id.imgCard6))
				setPlayer(requireView().findViewById(R.id.imgCard6), song6, null)

				cover = StaticValues.getObject(song7.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(requireView().findViewById<ImageView>(R.id.imgCard8))
				setPlayer(requireView().findViewById(R.id.imgCard8), song7, null)

				cover = StaticValues.getObject(song8.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(requireView().findViewById<ImageView>(R.id.imgCard9))
				setPlayer(requireView().findViewById(R.id.imgCard9), song8, null)
			}
			// Re-binds the existing rows without building new ones.
			36 -> {
				updateTracks()
			}
			// system UI changed
			38 -> {
				// The preview strip is resized with 120 dp when a navigation bar is present and 80
				// dp otherwise, converted to pixels with density.
				if (MainActivity.hasNavBar) {
					UIHelper.resize(requireView().findViewById<LinearLayout>(R.id.player_preview), 100, 120 * density, MainActivity.widthScreen.toFloat())
				} else {
					UIHelper.resize(requireView().findViewById<LinearLayout>(R.id.player_preview), 100, 80 * density, MainActivity.widthScreen.toFloat())
				}
			}
		}

	}

	/**
	 * Each tile gets its own PlayerHelper from getInstanse, with the progress bar given here or
	 * none.
	 */
	private fun setPlayer(v: ImageView, song: NewSongsTrack, progressBar: ProgressBar?) {
		val helper: PlayerHelper = PlayerHelper.getInstanse(requireContext(), progressBar)
		// Measures the vertical travel of a move. y1 − y2 above 3 px opens the card, below −5 px
		// closes it, and anything in between is ignored: 100 to 96 gives 4 and opens, while 100 to
		// 103 gives −3 and does nothing. Returning false lets the click listener below still fire.
		v.setOnTouchListener { _, motionEvent ->
			if(Config.LOG) Log.v("log5555", motionEvent.historySize.toString())
			if (motionEvent.historySize > 0) {
				val y1: Float = motionEvent.getHistoricalY(0)
				val y2: Float = motionEvent.getHistoricalY(motionEvent.historySize - 1)
				if (Config.LOG) Log.v("event_motion", "OPENCARD :" + (y1 - y2))
				if (y1 - y2 > +3f) { // движение вверх
					state = OnAirState.OPENCARD
				} else if (y1 - y2 < -5f) { // движение вниз
					state = OnAirState.CARD
				}

			}
			false
		}
		// A tap dims the tile to 60% over 150 ms and starts the song. It restores full opacity at
		// 155 ms, once the fade has ended, and opens the card at 330 ms, after the fade-back has
		// finished.
		v.setOnClickListener {
			v.animate().alpha(.60f).setDuration(150).start()
			helper.playAnotherFileNewSong(song, 0, 0)
			handler.postDelayed({
				v.animate().alpha(1f).setDuration(150).start()
			}, 155)
			handler.postDelayed({
				state = OnAirState.OPENCARD
			}, 150 + 180)

		}
	}

	/**
	 * Runs only through the state setter; PLAYER makes no visual change.
	 */
	fun onChangeState() {
		when (state) {
			OnAirState.OPENCARD -> {
				// Shrinks the card to a 140 dp square, keeps the first tile at 125 dp and shrinks
				// every other tile to zero, all over 500 ms, while sliding the card 90 dp to the
				// left.
				requireView().findViewById<LinearLayout>(R.id.trackPollContainer).visibility = View.VISIBLE

				requireView().findViewById<CardView>(R.id.cardView1).elevation = 7.0f
				requireView().findViewById<ConstraintLayout>(R.id.constrLayout).setPadding(0, 0, 0, 0)

				var v = requireView().findViewById<CardView>(R.id.card)
				collapse(v, 500, 140f * density, 140f * density)

				v = requireView().findViewById<CardView>(R.id.cardView1)
				collapse(v, 500, 125f * density, 125f * density)
				v = requireView().findViewById<CardView>(R.id.cardView3)
				collapse(v, 500, 0f * density, 0f * density)
				v = requireView().findViewById<CardView>(R.id.cardView4)
				collapse(v, 500, 0f * density, 0f * density)
				v = requireView().findViewById<CardView>(R.id.cardView5)
				collapse(v, 500, 0f * density, 0f * density)
				v = requireView().findViewById<CardView>(R.id.cardView6)
				collapse(v, 500, 0f * density, 0f * density)
				v = requireView().findViewById<CardView>(R.id.cardView7)
				collapse(v, 500, 0f * density, 0f * density)
				v = requireView().findViewById<CardView>(R.id.cardView8)
				collapse(v, 500, 0f * density, 0f * density)
				v = requireView().findViewById<CardView>(R.id.cardView9)
				collapse(v, 500, 0f * density, 0f * density)
				v = requireView().findViewById<CardView>(R.id.card)
				v.animate().translationX(-90 * density).setDuration(500).start()

				requireView().findViewById<ConstraintLayout>(R.id.bestNewTitleConstLayout).visibility = View.VISIBLE
				// Posted at 510 ms so the rows are built just after the 500 ms animations end; if
				// they already exist, the call does nothing.
				handler.postDelayed({
					inflateActiveTrackPoll()
				}, 510)
			}
			OnAirState.CARD -> {
				// Grows everything back to the sizes measured in onViewCreated. Tiles 3 to 9 go
				// through collapse, which animates toward any target in either direction; only
				// expand also forces the view visible.
				requireView().findViewById<CardView>(R.id.cardView1).elevation = 4.0f
				requireView().findViewById<ConstraintLayout>(R.id.constrLayout).setPadding(padding.x, padding.y, padding.x, padding.y)

				var v = requireView().findViewById<CardView>(R.id.card)
				expand(v, 500, card_height.toFloat(), card_width)

				var dest = squareSize1.y.toFloat()
				v = requireView().findViewById<CardView>(R.id.cardView1)
				expand(v, 500, dest, squareSize1.x.toFloat())

				dest = squareSize2.y.toFloat()
				v = requireView().findViewById<CardView>(R.id.cardView3)
				collapse(v, 500, dest, squareSize2.x.toFloat())
				dest = squareSize3.y.toFloat()
				v = requireView().findViewById<CardView>(R.id.cardView4)
				collapse(v, 500, dest, squareSize3.x.toFloat())

				dest = squareSize4.y.toFloat()
				v = requireView().findViewById<CardView>(R.id.cardView5)
				collapse(v, 500, dest, squareSize4.x.toFloat())
				dest = squareSize5.y.toFloat()
				v = requireView().findViewById<CardView>(R.id.cardView6)
				collapse(v, 500, dest, squareSize5.x.toFloat())

				dest = squareSize6.y.toFloat()
				v = requireView().findViewById<CardView>(R.id.cardView7)
				collapse(v, 500, dest, squareSize6.x.toFloat())
				dest = squareSize7.y.toFloat()
				v = requireView().findViewById<CardView>(R.id.cardView8)
				collapse(v, 500, dest, squareSize7.x.toFloat())
				dest = squareSize8.y.toFloat()
				v = requireView().findViewById<CardView>(R.id.cardView9)
				collapse(v, 500, dest, squareSize8.x.toFloat())
				v = requireView().findViewById<CardView>(R.id.card)
				// Returns the card to its resting horizontal position.
				v.animate().translationX(0 * density).setDuration(500).start()
				requireView().findViewById<ConstraintLayout>(R.id.bestNewTitleConstLayout).visibility = View.INVISIBLE
			}
			OnAirState.PLAYER -> {
			}
		}
	}

	/**
	 * Builds one row per active song only on the first call for a view; later calls do nothing,
	 * even if the song list has changed. Existing rows are refreshed only by updateTracks.
	 */
	private fun inflateActiveTrackPoll() {
		if (arrPolls.isEmpty()) {
			StaticValues.arrActiveNewSongs.forEach {
				// Rows are inflated without a parent and added to trackPollContainer in song-list
				// order, so arrPolls index i matches song i.
				val v = layoutInflater.inflate(R.layout.item_poll, null)
				val holder = HolderPoll(v.findViewById(R.id.artist)
						, v.findViewById(R.id.track)
						, v.findViewById(R.id.cover)
						, v.findViewById(R.id.progressBar)
						, v.findViewById(R.id.cntPoll)
						, v.findViewById(R.id.btn_poll)
						, PlayerHelper.getInstanse(requireContext(), v.findViewById<ProgressBar>(R.id.progressBar)))

				requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(v)
				holder.artist.text = it.short.titleExecutorFull
				holder.track.text = it.short.titleTrack
				holder.cntPoll.text = it.poll.balSummaObject.toString()
				// Each listener captures its own song through it, so a vote always goes to that
				// row's track.
				holder.btnPoll.setOnClickListener { view ->
					UIHelper.effectSelectItem(view)
					RequestHelper.pollForTrack(requireContext(), it.poll.uidTrack.toString())
				}

				// проверка лайкались или нет
				if (ConfigClass.persDO.containsInLikeList(LikeDO(it.short.uidTrack.toLong()))) {
					holder.btnPoll.setImageResource(R.drawable.like_setted)
					holder.cntPoll.text = (it.poll.balSummaObject + 1).toString()
				} else holder.btnPoll.setImageResource(R.drawable.like)

				val cover = StaticValues.getObject(it.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.cover)

				// Tapping the cover, artist or title plays that row's song through the row's own
				// PlayerHelper.
				holder.cover.setOnClickListener { _ ->
					holder.playerHelper.playAnotherFileNewSong(it, 0, 0)
				}
				holder.artist.setOnClickListener { _ ->
					holder.playerHelper.playAnotherFileNewSong(it, 0, 0)
				}
				holder.track.setOnClickListener { _ ->
					holder.playerHelper.playAnotherFileNewSong(it, 0, 0)
				}
				// A long press copies the artist and title; returning true consumes the press so
				// no click follows.
				holder.track.setOnLongClickListener { _ ->
					PlayerHelper.copyToClipboard(requireContext(), it.short.titleExecutorFull, it.short.titleTrack)
					return@setOnLongClickListener true
				}
				holder.artist.setOnLongClickListener { _ ->
					PlayerHelper.copyToClipboard(requireContext(), it.short.titleExecutorFull, it.short.titleTrack)
					return@setOnLongClickListener true
				}

				arrPolls.add(holder)
			}

			// Subscribed together with each build of the rows. Each tick re-binds the rows on the
			// main thread.
			subForUpdate?.dispose()
			// The interval is 1000 seconds, so the first re-bind comes after that long, then one
			// every 1000 seconds.
			subForUpdate = Observable.interval(1000, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
				updateTracks()
			}
		}
	}

	/**
	 * Re-binds row i to song i in list order, refreshing texts, like state, cover and listeners so
	 * they point at the current songs. Any exception, including an index past arrPolls when the
	 * list holds more songs than rows, ends the pass with a printed stack trace; rows already
	 * handled keep their new values.
	 */
	private fun updateTracks() {
		try {
			var i = 0
			StaticValues.arrActiveNewSongs.forEach {

				val holder = arrPolls[i++]
				// This return leaves updateTracks entirely, not just the current song, because
				// forEach is inlined.
				if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null) return
				holder.artist.text = it.short.titleExecutorFull
				holder.track.text = it.short.titleTrack
				holder.cntPoll.text = it.poll.balSummaObject.toString()
				holder.btnPoll.setOnClickListener { view ->
					UIHelper.effectSelectItem(view)
					RequestHelper.pollForTrack(requireContext(), it.poll.uidTrack.toString())
				}

				// проверка лайкались или нет
				if (ConfigClass.persDO.containsInLikeList(LikeDO(it.short.uidTrack.toLong()))) {
					holder.btnPoll.setImageResource(R.drawable.like_setted)
					// Same like rule as when building: a liked track shows its total plus one.
					holder.cntPoll.text = (it.poll.balSummaObject + 1).toString()
				} else holder.btnPoll.setImageResource(R.drawable.like)

				val cover = StaticValues.getObject(it.short.cover, Cover::class.java) as Cover
				if (context != null) Glide.with(context!!).load(cover.cover150).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.cover)

				holder.cover.setOnClickListener { _ ->
					holder.playerHelper.playAnotherFileNewSong(it, 0, 0)
				}
				holder.artist.setOnClickListener { _ ->
					holder.playerHelper.playAnotherFileNewSong(it, 0, 0)
				}
				holder.track.setOnClickListener { _ ->
					holder.playerHelper.playAnotherFileNewSong(it, 0, 0)
				}
				holder.track.setOnLongClickListener { _ ->
					PlayerHelper.copyToClipboard(requireContext(), it.short.titleExecutorFull, it.short.titleTrack)
					return@setOnLongClickListener true
				}
				holder.artist.setOnLongClickListener { _ ->
					PlayerHelper.copyToClipboard(requireContext(), it.short.titleExecutorFull, it.short.titleTrack)
					return@setOnLongClickListener true
				}

			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun notifyAboutMsg(msg: Message?) {
	}

	/**
	 * Animates height and width in parallel with two decelerating animators, from the current
	 * laid-out size to the targets truncated to Int. Setting the view VISIBLE first lets a hidden
	 * view grow. For example, a card at 350 px returning to card_width 972 widens from 350 to 972
	 * over the duration.
	 */
	fun expand(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {
		var prevHeight = v.height
		var prevWidth = v.width

		v.visibility = View.VISIBLE
		val valueAnimatorHeight: ValueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight.toInt())
		valueAnimatorHeight.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
			v.layoutParams.height = animation.animatedValue as Int
			// Each frame writes the params and requests layout so the new size takes effect.
			v.requestLayout()
		})
		valueAnimatorHeight.interpolator = DecelerateInterpolator()
		valueAnimatorHeight.duration = duration
		valueAnimatorHeight.start()

		val valueAnimatorWidth = ValueAnimator.ofInt(prevWidth, targetWidth.toInt())
		valueAnimatorWidth.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
			v.layoutParams.width = animation.animatedValue as Int
			v.requestLayout()
		})
		valueAnimatorWidth.interpolator = DecelerateInterpolator()
		valueAnimatorWidth.duration = duration
		valueAnimatorWidth.start()
	}

	/**
	 * Runs the same animation as expand but leaves visibility alone, so a view shrunk to zero
	 * stays in the layout as visible but empty. At density 2.5, a 972 px wide card going to 140 dp
	 * animates from 972 to 350. A view not yet laid out starts from 0.
	 */
	fun collapse(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {
		var prevHeight: Int = v.height
		var prevWidth = v.width
		val valueAnimatorHeight = ValueAnimator.ofInt(prevHeight, targetHeight.toInt())
		valueAnimatorHeight.interpolator = DecelerateInterpolator()
		valueAnimatorHeight.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
			v.layoutParams.height = animation.animatedValue as Int
			v.requestLayout()
		})
		valueAnimatorHeight.interpolator = DecelerateInterpolator()
		valueAnimatorHeight.duration = duration
		valueAnimatorHeight.start()

		val valueAnimatorWidth = ValueAnimator.ofInt(prevWidth, targetWidth.toInt())
		valueAnimatorWidth.interpolator = DecelerateInterpolator()
		valueAnimatorWidth.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
			v.layoutParams.width = animation.animatedValue as Int
			v.requestLayout()
		})
		valueAnimatorWidth.interpolator = DecelerateInterpolator()
		valueAnimatorWidth.duration = duration
		valueAnimatorWidth.start()
	}

}
