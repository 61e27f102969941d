/*
 * Shows the newest songs from the shared StaticValues.arrActiveNewSongs list as a grid of eight
 * cover cards, and as a poll list that appears when the grid is opened. Data and control arrive as
 * Message objects through the companion's iMsg hook, which onViewCreated points at this fragment
 * and onDestroyView clears. Touches, swipes and taps on the cards assign the state property, whose
 * setter runs onChangeState to animate the grid between its full and shrunk layouts. The poll rows
 * are built once per view, then refreshed in place by message 36 or by a timer. Almost every
 * method reads views through requireView, so they must only run while the view exists.
 */
package ru.talsaro.likefm.fragments

import android.animation.ValueAnimator
import android.graphics.Point
import android.os.Build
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
import ru.talsaro.likefm.ConfigClass
import ru.talsaro.likefm.MainActivity
import ru.talsaro.likefm.PlayerHelper
import ru.talsaro.likefm.R
import ru.talsaro.likefm.StaticValues
import ru.talsaro.likefm.Utils.model.LikeDO
import ru.talsaro.likefm.model.blockPoll.Cover
import ru.talsaro.likefm.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.ru.talsaro.likefm.SharingHelper
import ru.talsaro.likefm.ru.talsaro.likefm.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.network.RequestHelper
import ru.talsaro.likefm.service.IMsg

/**
 * Acts as a Fragment, as an FrEvent that takes back presses through onBackBtn, and as an IMsg
 * whose handleMessage is the single entry point for message codes 35, 36 and 38.
 */
class NewSongsKt : Fragment(),FrEvent,IMsg {

    /**
     * Drives the bottom player preview; created in onViewCreated and released in onDestroyView
     * only if it was initialized.
     */
    private lateinit var playerHelper: PlayerHelper
    private var playerHelperCard: PlayerHelper?=null
    /**
     * Subscription of the poll refresh timer; disposed before a new one is started and again in
     * onDestroyView.
     */
    private var subForUpdate: Disposable? = null
    // Runs the delayed view updates; onDestroyView drops what is still pending.
    private val handler = Handler(Looper.getMainLooper())

    companion object{
        /**
         * Holds the fragment whose view currently exists. It is set in onViewCreated and cleared
         * in that fragment's onDestroyView, so messages sent while it is null are dropped.
         */
        var iMsg:IMsg?=null
        // Each read builds a new, unattached fragment, not a shared instance.
        val instanse:NewSongsKt
            get() {return NewSongsKt()  }
        // Forwards to whichever fragment currently has a view; with none registered, the message
        // is silently ignored.
        fun handleMessageS(msg:Message){
            iMsg?.handleMessage(msg)
        }

    }

    /**
     * Pixel size of the main card in CARD state, computed once in onViewCreated from the screen
     * size and used to scale every sub-card.
     */
    private var card_width: Float=0.0f
    private var card_height:Int=0
    /**
     * Display density, read in onCreateView and used to turn dp values into pixels for the layout
     * and animations.
     */
    private var density:Float=0.0f


    /**
     * Every assignment, even one that repeats the current value, calls onChangeState and restarts
     * the animations, and it needs a live view because onChangeState uses requireView.
     */
    var state: OnAirState = OnAirState.CARD
    set(value) {
        field=value
        onChangeState()
    }

    /**
     * Sizes measured for the eight sub-cards in CARD state, kept so that returning from OPENCARD
     * can animate each card back to its own size.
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
     * Holds the end and bottom padding of constrLayout before OPENCARD sets it to zero, so CARD
     * can restore it, with the end value also used for the start and the bottom value for the top.
     */
    private lateinit var padding: Point

    /**
     * One holder per poll row, in the same order as arrActiveNewSongs was in when the rows were
     * built; updateTracks matches rows to tracks by this index.
     */
    public  val arrPolls :ArrayList<HolderPoll> = ArrayList()




    /**
     * Dispatches on msg.what, and a null message or an unknown code does nothing.
     */
    override fun handleMessage(msg: Message?) {

        when(msg?.what){
            // new songs arrived
            35->{
                if (Config.LOG)
                    Log.v("msg5555", "MSG_NEW_SONGS_ARRIVED 1")
                // The eight cards below read indexes 0 to 7, so with fewer than eight entries
                // only the poll rows are built.
                if (!StaticValues.arrActiveNewSongs.isEmpty()){

                    if (Config.LOG)
                        Log.v("msg5555", "MSG_NEW_SONGS_ARRIVED 2")



                    // Runs before the size check, so the poll rows are built even when there are
                    // too few entries for the grid.
                    inflateActiveTrackPoll()
                    if (StaticValues.arrActiveNewSongs.size < 8) return



                    val entry0 = StaticValues.arrActiveNewSongs[0]
                    val entry1 = StaticValues.arrActiveNewSongs[1]
                    val entry2 = StaticValues.arrActiveNewSongs[2]
                    val entry3 = StaticValues.arrActiveNewSongs[3]
                    val entry4 = StaticValues.arrActiveNewSongs[4]
                    val entry5 = StaticValues.arrActiveNewSongs[5]
                    val entry6 = StaticValues.arrActiveNewSongs[6]
                    val entry7 = StaticValues.arrActiveNewSongs[7]


                    // The cover field is turned into a Cover object, and each card loads a
                    // different size from it: 300 for the first card, 200 for cards 2 to 4, 250
                    // for cards 5 and 6, and 150 for the last two.
                    val cover = StaticValues.getObject(entry0.short.cover, Cover::class.java) as Cover
                // Glide is only started while the fragment is attached to a context, so a detached
                // fragment skips the image load.
                context?.let {
                    Glide.with(it)
                            .load(cover.cover300)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(requireView().findViewById(R.id.imgCard1))
                }

                    requireView().findViewById<TextView>(R.id.bestArtist).text=entry0.short.titleExecutorFull
                    requireView().findViewById<TextView>(R.id.bestTrack).text=entry0.short.titleTrack
                    // Only the first card gets a progress bar; cards 2 to 8 pass null.
                    setPlayer(requireView().findViewById(R.id.imgCard1),entry0, requireView().findViewById(R.id.progressBar1))

                    requireView().findViewById<ImageView>(R.id.like1).setOnClickListener {
                        UIHelper.effectSelectItem(it)
                        // Sends a poll vote for the track's poll uid; the like icon and count here
                        // are not changed until the next data update.
                        RequestHelper.pollForTrack(requireContext(),entry0.poll.uidTrack.toString())
                    }
                    requireView().findViewById<TextView>(R.id.textLike1).text=entry0.poll.balSummaObject.toString()
                    requireView().findViewById<ImageView>(R.id.share1).setOnClickListener {
                        UIHelper.effectSelectItem(it)
                        // Shares the title and artist read back from the on-screen TextViews, so
                        // it uses whatever text they show when tapped.
                        SharingHelper.share(requireContext(),requireView().findViewById<TextView>(R.id.bestTrack).text.toString(),requireView().findViewById<TextView>(R.id.bestArtist).text.toString())
                    }
                    requireView().findViewById<TextView>(R.id.textShare1).setOnClickListener {
                        UIHelper.effectSelectItem(it)
                        SharingHelper.share(requireContext(),requireView().findViewById<TextView>(R.id.bestTrack).text.toString(),requireView().findViewById<TextView>(R.id.bestArtist).text.toString())
                    }

                    // When the track is already in the local like list, the server count is shown
                    // plus one, e.g. balSummaObject 41 shows as 42, with the filled icon.
                    if(ConfigClass.persDO.containsInLikeList(LikeDO(entry0.short.uidTrack.toLong())))
                    {
                        requireView().findViewById<ImageView>(R.id.like1).setImageResource(R.drawable.like_setted)
                        requireView().findViewById<TextView>(R.id.textLike1).text=(entry0.poll.balSummaObject+1).toString()
                    }
                    else {
                        requireView().findViewById<ImageView>(R.id.like1).setImageResource(R.drawable.like)
                    }




                    val cover1 = StaticValues.getObject(entry1.short.cover, Cover::class.java) as Cover
                    context?.let {
                        Glide.with(it)
                            .load(cover1.cover200)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(requireView().findViewById(R.id.imgCard2))
                    }
                    setPlayer(requireView().findViewById(R.id.imgCard2),entry1, null)

                    val cover2 = StaticValues.getObject(entry2.short.cover, Cover::class.java) as Cover
                    context?.let {    Glide.with(it)
                            .load(cover2.cover200)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(requireView().findViewById(R.id.imgCard3))
                    }
                    setPlayer(requireView().findViewById(R.id.imgCard3),entry2, null)
                    val cover3 = StaticValues.getObject(entry3.short.cover, Cover::class.java) as Cover
                    context?.let {   Glide.with(it)
                            .load(cover3.cover200)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(requireView().findViewById(R.id.imgCard4))
                    }
                    setPlayer(requireView().findViewById(R.id.imgCard4),entry3, null)
                    val cover4 = StaticValues.getObject(entry4.short.cover, Cover::class.java) as Cover
                    context?.let {   Glide.with(it)
                            .load(cover4.cover250)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(requireView().findViewById(R.id.imgCard5))
                    }
                    setPlayer(requireView().findViewById(R.id.imgCard5),entry4, null)
                    val cover5 = StaticValues.getObject(entry5.short.cover, Cover::class.java) as Cover
                    context?.let {   Glide.with(it)
                            .load(cover5.cover250)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(requireView().findViewById(R.id.imgCard6))
                    }
                    setPlayer(requireView().findViewById(R.id.imgCard6),entry5, null)
                    val cover6 = StaticValues.getObject(entry6.short.cover, Cover::class.java) as Cover
                   // The seventh and eighth entries go to imgCard8 and imgCard9; no imgCard7 is
                   // filled here.
                   context?.let {    Glide.with(it)
                            .load(cover6.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(requireView().findViewById(R.id.imgCard8))
                   }
                    setPlayer(requireView().findViewById(R.id.imgCard8),entry6, null)

                    val cover7 = StaticValues.getObject(entry7.short.cover, Cover::class.java) as Cover
                 context?.let {     Glide.with(it)
                            .load(cover7.cover150)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(requireView().findViewById(R.id.imgCard9))
                 }
                    setPlayer(requireView().findViewById(R.id.imgCard9),entry7, null)

                }

            }
            // system UI changed
            38->{
                if (MainActivity.hasNavBar){
                    // Passes 120 times density to UIHelper.resize when MainActivity reports a
                    // navigation bar and 80 times density otherwise, with the screen width as the
                    // last argument.
                    UIHelper.resize( requireView().findViewById<LinearLayout>(R.id.player_preview),100,120* density,MainActivity.widthScreen)
                }
                else {
                   UIHelper.resize(requireView().findViewById<LinearLayout>(R.id.player_preview),100,80* density,MainActivity.widthScreen)
                }
            }
            // refresh the poll list
            36->{
                // Re-binds the existing poll rows to the current list without inflating new ones.
                updateTracks()
            }


            }

        }

    /**
     * Gives each grid card its own PlayerHelper, plus a swipe listener and a tap listener.
     */
    private fun setPlayer( v:ImageView,  _track: NewSongsTrack,  _pb: ProgressBar?) {

        val playerHelper = PlayerHelper(requireContext(), _pb)

        v.setOnTouchListener { view, event ->


            if (Config.LOG) Log.v("log5555", event.historySize.toString())

           // Only batched MOVE events carry history; the first and last historical Y give the drag
           // direction within this batch.
           if (event.historySize>0){
                val y1 = event.getHistoricalY(0)
                val y2 = event.getHistoricalY(event.historySize - 1)

                if (Config.LOG) Log.v("event_motion", "OPENCARD :" + (y1 - y2))

                // Y falls as the finger moves up, so e.g. y1 500 and y2 490 gives 10, which opens
                // the card, while a downward drag of more than 5 px returns to CARD; drags between
                // -5 and 3 leave the state as it is.
                if (y1 - y2 > 3f) {
                    state = OnAirState.OPENCARD
                }
                else if (y1 - y2 < -5f) {
                    state = OnAirState.CARD
                }
            }

            // Returning false leaves the event unconsumed, so the click listener below still
            // receives taps.
            false
        }

        v.setOnClickListener { view: View? ->
            v.animate().alpha(0.6f).setDuration(150).start()
            // Starts playback of this card's track through its own helper before any animation
            // finishes.
            playerHelper.playAnotherFileNewSong(
                _track, 0, 0
            )
            // Fades the image back 5 ms after the 150 ms fade-out ends, then opens the card at 330
            // ms; both posts go through handler, so onDestroyView cancels them.
            handler.postDelayed({    v.animate().alpha(1.0f).setDuration(150).start() }, 155)


            handler.postDelayed({state=OnAirState.OPENCARD}, 330)
        }

    }

    private var dayOfTheWeek:String = ""

    override fun
            onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                         savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.new_songs, container, false)


       // Density must be set here, before onViewCreated uses it for card sizes and onChangeState
       // uses it for dp targets.
       density  = resources.displayMetrics.density

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers this fragment as the message target before the messages at the end of this
        // method are sent.
        iMsg = this



        // The poll list stays hidden until OPENCARD makes it visible.
        requireView().findViewById<LinearLayout>(R.id.trackPollContainer).visibility=View.GONE
        // On a 1920 px tall screen at density 3, 1920/3 = 640, 640/2000.1 is about 0.32, plus 0.3
        // gives 0.62, so card_height is about 1190 px, and on a 1080 px wide screen card_width is
        // 972 px.
        card_height = (MainActivity.heightScreen * (MainActivity.heightScreen / density / 2000.1 + 0.3)).toInt()
        card_width = 0.9f * MainActivity.widthScreen

        var lp: ViewGroup.LayoutParams = requireView().findViewById<CardView>(R.id.card).layoutParams
        lp.height = card_height
        lp.width = card_width.toInt()

        requireView().findViewById<CardView>(R.id.card).layoutParams=(lp)


        // Must run after card_height and card_width are set; with the values above, cardView1 gets
        // height 1190×0.9×0.46 = 492 and width 972×0.8×0.7 = 544.
        squareSize1= mesureSquareCard( requireView().findViewById(R.id.cardView1), 0.46f,0.7f,1)
        squareSize2= mesureSquareCard( requireView().findViewById(R.id.cardView3), 0.22f,0.3f,1)
        squareSize3= mesureSquareCard( requireView().findViewById(R.id.cardView4), 0.22f,0.3f,1)
        squareSize4= mesureSquareCard( requireView().findViewById(R.id.cardView5), 0.29f,0.5f,1)
        squareSize5= mesureSquareCard( requireView().findViewById(R.id.cardView6), 0.29f,0.5f,1)
        squareSize6= mesureSquareCard( requireView().findViewById(R.id.cardView7), 0.23f,0.3333f,1)
        squareSize7= mesureSquareCard( requireView().findViewById(R.id.cardView8), 0.23f,0.3333f,1)
        squareSize8= mesureSquareCard( requireView().findViewById(R.id.cardView9), 0.23f,0.3333f,1)

        // Captured before any state change, since OPENCARD zeros this padding.
        padding = Point(requireView().findViewById<ConstraintLayout>(R.id.constrLayout).paddingEnd,requireView().findViewById<ConstraintLayout>(R.id.constrLayout).paddingBottom)


        // Any drag with history switches state: moving up (y2 < y1) opens and anything else,
        // including no movement, returns to CARD; returning true consumes every touch on the card.
        requireView().findViewById<CardView>(R.id.card)?.setOnTouchListener(View.OnTouchListener { v, event ->
              var y1:Float= 0f
            var y2:Float= 0f
             if (event.historySize>0) {
                  y1 = event.getHistoricalY(0)
                  y2 = event.getHistoricalY(event.historySize - 1)
                 if (Config.LOG) Log.v("event_motion", "y1 $y1 y2 $y2")

                 if (y2 < y1) {
                     state = OnAirState.OPENCARD
                      }
                 else {
                     state = OnAirState.CARD

                  }
            }
            true
        })



        // An empty listener still makes the preview clickable, so taps on it are consumed by it
        // and do not reach the views under it.
        requireView().findViewById<LinearLayout>(R.id.player_preview).setOnClickListener { }

            playerHelper = PlayerHelper(requireContext(),
                requireView().findViewById<ImageView>(R.id.playPauseButton),
                requireView().findViewById<ImageView>(R.id.playPauseButton),
                requireView().findViewById<ImageView>(R.id.cover),
                requireView().findViewById<ProgressBar>(R.id.progressBar_playpause),
                requireView().findViewById<TextView>(R.id.artist),
                requireView().findViewById<TextView>(R.id.track),
                PlayerHelper.Companion.TypePlayer.COMMON_PLAYER,
                null, null, null, null,
                requireView().findViewById<TextView>(R.id.cntPoll),
                requireView().findViewById<ImageView>(R.id.btn_poll_player),null,null)




        // Only when the list is scrolled to the top does a downward or still drag return to CARD;
        // it returns false so normal scrolling continues.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnTouchListener { v, event ->

            var y1:Float
            var y2:Float
            if (event.historySize>0&&requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollY==0){

                y1 = event?.getHistoricalY(0) ?: 0f
                y2 = event?.getHistoricalY((event?.historySize ?: 2) - 1) ?: 0f
                if (Config.LOG) Log.v(
                    "scrollView", "y1 $y1 y2 $y2 scrollY: "+requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollY)


                if (y2 >= y1) {  //вниз

                    state = OnAirState.CARD
                }
            }
            false
        }


        // Fills the grid and poll rows from whatever arrActiveNewSongs holds now, without waiting
        // for a new-songs message.
        handleMessage(Message.obtain(null, 35, 0, 0))

        // Sent through the companion hook, which already points at this fragment, to size the
        // player preview.
        handleMessageS(Message.obtain(null, 38, 0, 0))

    }

    /**
     * Sizes a sub-card from 90% of card_height times coefH and 80% of card_width times coefW,
     * writes the result into its layout params and returns it as (width, height).
     */
    private fun mesureSquareCard(v: CardView, coefH: Float, coefW: Float, mode:Int):Point{



        val lp: ViewGroup.LayoutParams = v.layoutParams

        val height=(card_height*0.9*coefH).toInt()
        val width =(card_width*0.8* coefW).toInt()


        // Mode 0 makes a square from the smaller side, mode 1 keeps both sides and mode 2 makes a
        // square from the larger side; every call in onViewCreated uses mode 1.
        when(mode){
            0->{
                if (height>width){
                    lp.width=width
                    lp.height=width
                }
                else{
                    lp.height=height
                    lp.width=height
                }
            }
            1->{
                lp.height=height
                lp.width=width
            }
            2->{
                if (height>width){
                    lp.height=height
                    lp.width=height
                }
                else{
                    lp.height=width
                    lp.width=width
                }
            }
        }

        // For a mode other than 0, 1 or 2 the existing layout params are returned unchanged.
        return Point(lp.width,lp.height)

    }



    /**
     * Clears the hook only if it still points here, so a newer fragment's registration is kept;
     * pending posts and the timer are stopped before the views they touch go away, and arrPolls is
     * emptied so a new view rebuilds its rows.
     */
    override fun onDestroyView() {
        if (iMsg === this) iMsg=null
        handler.removeCallbacksAndMessages(null)
        subForUpdate?.dispose()
        arrPolls.forEach { it.playerHelper.remove() }
        arrPolls.clear()
        if (::playerHelper.isInitialized) playerHelper.remove()
        super.onDestroyView()
    }

 /**
  * onChangeState has no PLAYER branch, so assigning PLAYER only stores the value.
  */
 public  enum class OnAirState {
        CARD,
        OPENCARD,
        PLAYER
    }
    /**
     * Switches between the full grid and the shrunk corner card; both branches animate over 500
     * ms.
     */
    fun onChangeState(){

        when(state){
            OnAirState.CARD->{
                if (Build.VERSION.SDK_INT>=21)
                {
                    // Elevation is set only on API 21 and above; older versions skip it.
                    requireView().findViewById<CardView>(R.id.cardView1).elevation=4f
                }

                requireView().findViewById<ConstraintLayout>(R.id.constrLayout).setPadding(padding.x,padding.y,padding.x,padding.y)



                // The main card and cardView1 go back to their measured sizes through expand,
                // which also makes them visible; the other seven go back to their squareSize
                // values through collapse.
                expand(requireView().findViewById(R.id.card),500, card_height.toFloat(), card_width)

                expand(requireView().findViewById(R.id.cardView1),500, squareSize1.y.toFloat(), squareSize1.x.toFloat())
                collapse(requireView().findViewById(R.id.cardView3),500, squareSize2.y.toFloat(), squareSize2.x.toFloat())
                collapse(requireView().findViewById(R.id.cardView4),500, squareSize3.y.toFloat(), squareSize3.x.toFloat())
                collapse(requireView().findViewById(R.id.cardView5),500, squareSize4.y.toFloat(), squareSize4.x.toFloat())
                collapse(requireView().findViewById(R.id.cardView6),500, squareSize5.y.toFloat(), squareSize5.x.toFloat())
                collapse(requireView().findViewById(R.id.cardView7),500, squareSize6.y.toFloat(), squareSize6.x.toFloat())
                collapse(requireView().findViewById(R.id.cardView8),500, squareSize7.y.toFloat(), squareSize7.x.toFloat())
                collapse(requireView().findViewById(R.id.cardView9),500, squareSize8.y.toFloat(), squareSize8.x.toFloat())



                // Undoes the 90 dp left shift that OPENCARD applies.
                requireView().findViewById<CardView>(R.id.card).animate().translationX(0*density).setDuration(500).start()



                requireView().findViewById<ConstraintLayout>(R.id.bestNewTitleConstLayout).visibility=View.INVISIBLE



            }
            OnAirState.OPENCARD->{

                // Makes the poll list visible at the start of the animation; rows may not exist
                // yet until the delayed build below runs.
                requireView().findViewById<LinearLayout>(R.id.trackPollContainer).visibility=View.VISIBLE

                if (Build.VERSION.SDK_INT>=21)
                {
                    requireView().findViewById<CardView>(R.id.cardView1).elevation=7f
                }


                requireView().findViewById<ConstraintLayout>(R.id.constrLayout).setPadding(0,0,0,0)

                var t: View = requireView().findViewById(R.id.card)
                // Shrinks the main card to a 140 dp square and cardView1 to 125 dp, and sizes the
                // other seven to zero so only the first cover stays.
                collapse(requireView().findViewById(R.id.card),500, 140*density, 140*density)
                collapse(requireView().findViewById(R.id.cardView1),500, 125*density, 125*density)
                collapse(requireView().findViewById(R.id.cardView3),500, 0*density, 0*density)
                collapse(requireView().findViewById(R.id.cardView4),500, 0*density, 0*density)
                collapse(requireView().findViewById(R.id.cardView5),500, 0*density, 0*density)
                collapse(requireView().findViewById(R.id.cardView6),500, 0*density, 0*density)
                collapse(requireView().findViewById(R.id.cardView7),500, 0*density, 0*density)
                collapse(requireView().findViewById(R.id.cardView8),500, 0*density, 0*density)
                collapse(requireView().findViewById(R.id.cardView9),500, 0*density, 0*density)



                // On a density 3 screen this moves the card 270 px to the left.
                t.animate().translationX(-90 * density).setDuration(500).start()


                requireView().findViewById<ConstraintLayout>(R.id.bestNewTitleConstLayout).visibility=View.VISIBLE


                // Waits 510 ms, just past the 500 ms animations, before building the rows; if they
                // already exist the call does nothing.
                handler.postDelayed({
                    inflateActiveTrackPoll()

                }, 510)

            }

        }
    }

    /**
     * Inflates one item_poll row per entry, binds text, like state, cover and listeners, adds it
     * to trackPollContainer and records its holder, then starts the refresh timer.
     */
    private fun inflateActiveTrackPoll() {
        // Rows are built only once per view, and later changes go through updateTracks, which
        // reuses these holders by index.
        if (arrPolls.isEmpty()) {
            for (track in StaticValues.arrActiveNewSongs) {
                // Inflated with no parent and attached by addView below.
                val trackView = layoutInflater.inflate(R.layout.item_poll, null)
                val artist = trackView.findViewById<TextView>(R.id.artist)
                val trackTitle = trackView.findViewById<TextView>(R.id.track)
                val cover = trackView.findViewById<ImageView>(R.id.cover)
                val progressBar =
                    trackView.findViewById<ProgressBar>(R.id.progressBar)
                val cntPoll = trackView.findViewById<TextView>(R.id.cntPoll)
                val btnPoll = trackView.findViewById<ImageView>(R.id.btn_poll)
                // Each row owns its own PlayerHelper, which onDestroyView releases.
                val playerHelper = PlayerHelper(requireContext(), trackView.findViewById<ProgressBar>(R.id.progressBar))

                val holderPoll = HolderPoll(
                    artist,
                    trackTitle,
                    cover,
                    progressBar,
                    cntPoll,
                    btnPoll,
                    playerHelper
                )

                requireView().findViewById<LinearLayout>(R.id.trackPollContainer).addView(trackView)

                holderPoll.artist.text = track.short.titleExecutorFull
                holderPoll.track.text = track.short.titleTrack
                holderPoll.cntPoll.text = track.poll.balSummaObject.toString()

                holderPoll.btnPoll.setOnClickListener {
                    UIHelper.effectSelectItem(it)
                    RequestHelper.pollForTrack(requireContext(),track.poll.uidTrack.toString())
                }

                // Uses the same like rule as the first grid card: a liked track shows its count
                // plus one and the filled icon.
                if(ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack.toLong())))
                {
                    holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                    holderPoll.cntPoll.text=(track.poll.balSummaObject+1).toString()
                }
                else {
                    holderPoll.btnPoll.setImageResource(R.drawable.like)
                }

                val cover1 = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                context?.let {
                    Glide.with(it)
                        .load(cover1.cover150)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holderPoll.cover)
                }

                // Tapping the cover, artist or title plays this row's track; a long press on
                // artist or title copies both strings.
                holderPoll.cover.setOnClickListener { holderPoll.playerHelper.playAnotherFileNewSong(track, 0, 0) }
                holderPoll.artist.setOnClickListener { holderPoll.playerHelper.playAnotherFileNewSong(track, 0, 0) }
                holderPoll.track.setOnClickListener { holderPoll.playerHelper.playAnotherFileNewSong(track, 0, 0) }
                holderPoll.track.setOnLongClickListener {
                    PlayerHelper.copyToClipboard(
                        requireContext(),
                        track.short.titleExecutorFull,
                        track.short.titleTrack
                    )
                    true
                }
                holderPoll.artist.setOnLongClickListener {
                    PlayerHelper.copyToClipboard(
                        requireContext(),
                        track.short.titleExecutorFull,
                        track.short.titleTrack
                    )
                    true
                }


                arrPolls.add(holderPoll)



            }
            // Disposes any previous timer so only one is active.
            subForUpdate?.dispose()
            // First fires after 1000 seconds and then every 1000 seconds, with each tick delivered
            // on the main thread to updateTracks.
            subForUpdate = Observable.interval(1000, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateTracks() }
        }
    }

    /**
     * Rewrites each existing row in place by list position, so row i shows the track now at index
     * i of arrActiveNewSongs.
     */
    private fun updateTracks(){
        try{
            var i=0
            for (track in StaticValues.arrActiveNewSongs)
            {
                // If the list now has more entries than rows, this index goes past arrPolls and
                // throws, and the catch below ends the pass for the remaining entries.
                val holderPoll=arrPolls[i]
                // requireView throws when no view exists, and that is also absorbed by the catch.
                if (requireView().findViewById<LinearLayout>(R.id.trackPollContainer) == null) {
                    break
                }
                holderPoll.artist.text = track.short.titleExecutorFull
                holderPoll.track.text = track.short.titleTrack
                holderPoll.cntPoll.text = track.poll.balSummaObject.toString()

                // Listeners are set again so their closures use the track now at this index, not
                // the one the row was built with.
                holderPoll.btnPoll.setOnClickListener {
                    UIHelper.effectSelectItem(it)
                    RequestHelper.pollForTrack(requireContext(),track.poll.uidTrack.toString())
                }

                if(ConfigClass.persDO.containsInLikeList(LikeDO(track.short.uidTrack.toLong())))
                {
                    holderPoll.btnPoll.setImageResource(R.drawable.like_setted)
                    holderPoll.cntPoll.text=(track.poll.balSummaObject+1).toString()
                }
                else {
                    holderPoll.btnPoll.setImageResource(R.drawable.like)
                }

                val cover1 = StaticValues.getObject(track.short.cover, Cover::class.java) as Cover
                context?.let {
                    Glide.with(it)
                        .load(cover1.cover150)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holderPoll.cover)
                }

                holderPoll.cover.setOnClickListener { holderPoll.playerHelper.playAnotherFileNewSong(track, 0, 0) }
                holderPoll.artist.setOnClickListener { holderPoll.playerHelper.playAnotherFileNewSong(track, 0, 0) }
                holderPoll.track.setOnClickListener { holderPoll.playerHelper.playAnotherFileNewSong(track, 0, 0) }
                holderPoll.track.setOnLongClickListener {
                    PlayerHelper.copyToClipboard(
                        requireContext(),
                        track.short.titleExecutorFull,
                        track.short.titleTrack
                    )
                    true
                }
                holderPoll.artist.setOnLongClickListener {
                    PlayerHelper.copyToClipboard(
                        requireContext(),
                        track.short.titleExecutorFull,
                        track.short.titleTrack
                    )
                    true
                }
                i++
            }
        }
        catch (ex:Exception){
            // Any failure stops the refresh for the remaining rows; rows already updated keep
            // their new values.
            ex.printStackTrace()
        }
    }

    /**
     * Animates the view's height and width from their current pixel values to the targets at the
     * same time, writing layout params and requesting layout on each frame.
     */
    fun expand(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {

           val prevHeight = v.height

        val prevWidth = v.width
        // Made visible first so the growth can be seen even if the view was hidden.
        v.visibility = View.VISIBLE
        // Starts from v.height, which is 0 before the first layout pass, so an unmeasured view
        // grows from nothing.
        val valueAnimatorHeight = ValueAnimator.ofInt(prevHeight, targetHeight.toInt())
        valueAnimatorHeight.addUpdateListener { animation ->
            val layoutParams = v.layoutParams
            layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimatorHeight.interpolator = DecelerateInterpolator()
        valueAnimatorHeight.duration = duration
        valueAnimatorHeight.start()

        val valueAnimatorWidth = ValueAnimator.ofInt(prevWidth, targetWidth.toInt())
        valueAnimatorWidth.addUpdateListener { animation ->
            val layoutParams = v.layoutParams
            layoutParams.width = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimatorWidth.interpolator = DecelerateInterpolator()
        valueAnimatorWidth.duration = duration
        valueAnimatorWidth.start()
    }
    /**
     * Works like expand but leaves visibility alone, so a view sized to zero keeps its visibility
     * state.
     */
    fun collapse(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {
        val prevHeight = v.height
        val prevWidth = v.width
        val valueAnimatorHeight = ValueAnimator.ofInt(prevHeight, targetHeight.toInt())
        valueAnimatorHeight.interpolator = DecelerateInterpolator()
        valueAnimatorHeight.addUpdateListener { animation ->
            val layoutParams = v.layoutParams
            layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimatorHeight.interpolator = DecelerateInterpolator()
        valueAnimatorHeight.duration = duration
        valueAnimatorHeight.start()

        val valueAnimatorWigth = ValueAnimator.ofInt(prevWidth, targetWidth.toInt())
        valueAnimatorWigth.interpolator = DecelerateInterpolator()
        valueAnimatorWigth.addUpdateListener { animation ->
            val layoutParams = v.layoutParams
            layoutParams.width = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimatorWigth.interpolator = DecelerateInterpolator()
        valueAnimatorWigth.duration = duration
        valueAnimatorWigth.start()
    }

    /**
     * Returns true only when the grid is already in CARD state; otherwise it switches back to
     * CARD, which starts the animation, and returns false.
     */
    override fun onBackBtn():Boolean{
        return if (this.state==OnAirState.CARD){
            true
        } else{
            this.state=OnAirState.CARD
            false
        }

    }

    override fun notifyAboutMsg(msg: Message) {

    }

    /**
     * Row views plus the row's own player helper, kept so updateTracks can re-bind a row without
     * inflating it again.
     */
    public data class HolderPoll  (val artist: TextView,
                               val track: TextView,
                               val cover: ImageView,
                               val progressBar: ProgressBar,
                               val cntPoll: TextView,
                               val btnPoll: ImageView,
                               val playerHelper: PlayerHelper
                              )








}
