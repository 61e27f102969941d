/*
 * Runs the main screen: a three-page ViewPager, a slide-up menu, two slide-up player panels and a
 * pair of linked volume bars. Other components reach the screen through the static iMsg and send
 * Message objects, and handleMessage maps their what codes to state changes, list refreshes, card
 * recoloring or status bar styling. setState throttles transitions and onChangeState runs the
 * animation for the new state. The second player plays from StaticValues.arrQueue at index
 * curTrack, and modePlayer2 picks which list fills that queue. The dark-mode switch is saved in
 * preferences and pushed to the page fragments as message 45 or 46. onDestroy clears the shared
 * track lists, disposes the list timers and stops PlayerService.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.Calendar

import kotlin.math.abs

import ru.talsaro.likefm.Config
import ru.talsaro.likefm.R
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.IMsg
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.core.Utils.PersistenceHelper
import ru.talsaro.likefm.core.Utils.model.LikeDO
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Cover
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.features.player.PlayerService
import ru.talsaro.likefm.ru.talsaro.likefm.core.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.RequestHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.data.ListHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt
import ru.talsaro.likefm.ru.talsaro.likefm.features.notification.NotificationHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper

/**
 * Implements IMsg so the activity can be stored in the companion iMsg and receive messages from
 * fragments and helpers. notifyAboutMsg is empty, so all behavior goes through handleMessage.
 */
class MainActivity : AppCompatActivity() , IMsg {

    /**
     * Created in onCreate with the support fragment manager and attached to the ViewPager
     * R.id.container.
     */
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    /**
     * Helper bound to the first player card's views. It is built once in initPlayers, and
     * onDestroy releases it with remove().
     */
    private var playerHelperCard: PlayerHelper? = null

    /**
     * Set and cleared only by onChangeState. onBackPressed reads it first, so an open menu is
     * closed before any player panel.
     */
    var isMenuOpen = false
    /**
     * True from PLAYER_OPEN until PLAYER_CLOSE. It is also passed to ListHelper, so the history
     * list knows whether the first panel is showing.
     */
    var isPlayerOpen = false
    /**
     * True from PLAYER_OPEN2 until PLAYER_CLOSE2. It gates the second-panel list refreshes in
     * message 36 and in both theme methods.
     */
    var isPlayer2Open = false
    /**
     * Counts back presses made while nothing is open. It goes back to 0 whenever a back press
     * closes the menu or a player panel, and when the app exits.
     */
    var cntBackPressed = 0
    /**
     * Set by the About menu item and cleared by the close button or by a back press. The page is
     * only shown or hidden, with no animation.
     */
    var isAboutPageOpen =false

    /**
     * Time in milliseconds of the last transition that setState accepted. It starts at 0, so the
     * first call always passes the 150 ms check.
     */
    private var transitionDT: Long = 0

    /**
     * Time of the previous touch event on either player scroll view. Both swipe-to-close listeners
     * in initPlayers share it.
     */
    private var scrViewTmpDT: Long = 0
    /**
     * Y coordinate of that previous touch event, in pixels relative to the touched view.
     */
    private var scrViewTmpY = 0f

    /**
     * Volume that a mute icon restores when tapped at zero. It starts at 1, so unmuting before any
     * mute gives volume 1.
     */
    private var  tempSoundVolume =1

    /**
     * Last page chosen in the pager. The theme methods reuse it to restyle the status bar for the
     * page that is showing.
     */
    private var  positionPage =0

    /**
     * Only setState assigns this, and onChangeState reads it right after.
     */
    private var  state =FormOperation.INITIAL // INITIAL OPEN_MENU  CLOSED_MENU   PLAYER_OPEN PLAYER_CLOSE  PLAYER_OPEN2   PLAYER_CLOSE2
    /**
     * Mode 1 is the chart, 2 the new songs and 3 the history. The mode picks the list copied into
     * arrQueue and the ListHelper call that refreshes the second panel. It stays -1 until message
     * 43 or 44 sets it from arg1.
     */
    private var  modePlayer2 =-1

    /**
     * Assigned in onCreate from AUDIO_SERVICE. The volume keys, the seek bars and the mute icons
     * all work on STREAM_MUSIC through it.
     */
    var mAudioManager : AudioManager? = null

    /**
     * Index into StaticValues.arrQueue of the track on the second player. It comes from msg.arg2
     * of message 43 or 44 and moves with next and prev.
     */
    private var curTrack =-1

    /**
     * Shared by all instances. iMsg is set in onCreate and onStart and cleared in onStop and onDestroy.
     * heightScreen and widthScreen are in pixels and are set in onCreate.
     */
    companion object    {
        var iMsg: IMsg? = null
        /**
         * True between onCreate or onStart and onStop or onDestroy.
         */
        var isExist = false
        /**
         * Read in onChangeState to choose the panel slide offset. This class never assigns it.
         */
        var hasNavBar = false
        var timeLeftPoll = 0
        var progressPoll = 0
        var durationPoll = 0
        var heightScreen = 0
        var widthScreen =0
    }

    /**
     * Each value except INITIAL has a branch in onChangeState. INITIAL is only the starting value
     * and runs no animation.
     */
    enum class FormOperation {
        INITIAL,
        OPEN_MENU,
        CLOSED_MENU,
        PLAYER_OPEN,
        PLAYER_CLOSE,
        PLAYER_OPEN2,
        PLAYER_CLOSE2
    }


    /**
     * Returns the last state accepted by setState, which may differ from what is on screen while
     * an animation is still running.
     */
    fun getState(): FormOperation {
        return state
    }

    /**
     * Accepts a new state only if more than 150 ms have passed since the last accepted one, then
     * runs onChangeState. A rejected call is dropped, not queued. Example: accepted at t=1000, a
     * call at t=1100 is ignored (100 ≤ 150), and a call at t=1200 is accepted.
     */
    public fun setState(value:FormOperation ){
        if ((Calendar.getInstance().timeInMillis - transitionDT)>150){
            transitionDT= Calendar.getInstance().timeInMillis
            state=value
            onChangeState()
        }
    }

    /**
     * Applies the state that setState has just stored. Each branch sets the matching open flag and
     * animates: the menu over 400 ms, the player panels over 300 ms with linear motion.
     */
    private fun onChangeState() {

        //animations
        when (state) {
            FormOperation.OPEN_MENU -> {
                isMenuOpen=true
                // The dimmed layer is made visible before it fades to half opacity, so it can
                // catch the touch that closes the menu.
                findViewById<LinearLayout>(R.id.dimedBg).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.dimedBg).animate().alpha((0.5f)).setDuration(400).start()
                // Slides the menu up by 300 dp. With density 3.0 that is -900 px. CLOSED_MENU
                // animates it back to 0.
                findViewById<ConstraintLayout>(R.id.mainMenu).animate().translationY((-300 * resources.displayMetrics.density)).setDuration(400).start()

                // Any touch on the dimmed layer sends message 41, which closes the menu. Returning
                // true consumes the touch, so views underneath don't get it.
                findViewById<LinearLayout>(R.id.dimedBg).setOnTouchListener { v, event -> handleMessage(Message.obtain(null, 41 , 0, 0)); true }

            }

            FormOperation.CLOSED_MENU -> {
                isMenuOpen=false

                // Hiding waits 400 ms to match the fade-out. Hiding at once would cut the fade
                // short.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<LinearLayout>(R.id.dimedBg).visibility = View.INVISIBLE
                }, 400)

                findViewById<LinearLayout>(R.id.dimedBg).animate().alpha((0f)).setDuration(400).start()
                findViewById<ConstraintLayout>(R.id.mainMenu).animate().translationY((0 * resources.displayMetrics.density)).setDuration(400).start()
            }

            FormOperation.PLAYER_OPEN -> {
                isPlayerOpen=true


                // The panel scrolls to the top before it slides in, so it always opens at the
                // cover.
                findViewById<NestedScrollView>(R.id.scrollViewCard).fullScroll(View.FOCUS_UP)
                Handler(Looper.getMainLooper()).postDelayed({

                    // The history list is inflated 800 ms after the panel starts opening.
                    // isPlayerOpen is read when the delay ends, not when it is posted.
                    ListHelper.inflateHistoryTracks(
                        this@MainActivity,
                        layoutInflater,
                        findViewById<LinearLayout>(R.id.trackPollContainerCard),
                        isPlayerOpen)

                }, 800)

                // With a navigation bar the panel moves up by screen height plus 20 dp, otherwise
                // by screen height minus 15 dp. Example: heightScreen 1920 and density 3 give
                // -1980 px or -1875 px.
                if (hasNavBar){
                    findViewById<ConstraintLayout>(R.id.rootPlayer).animate().translationY((-(heightScreen + (20 * resources.displayMetrics.density))).toFloat()).setDuration(300).setInterpolator(LinearInterpolator()).start()
                }else{
                    findViewById<ConstraintLayout>(R.id.rootPlayer).animate().translationY((-(heightScreen - (15 * resources.displayMetrics.density))).toFloat()).setDuration(300).setInterpolator(LinearInterpolator()).start()
                }

                // Selecting the artist TextView after 2 s starts its marquee, if the layout gives
                // it marquee ellipsizing.
                Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<TextView>(R.id.card_artistCard).isSelected = true
                }, 2000)
            }

            FormOperation.PLAYER_OPEN2 -> {
                isPlayer2Open=true

                // The mode picks which shared list becomes the play queue. Any other value, such
                // as -1, leaves the previous queue in place.
                when (modePlayer2) {
                    1 -> StaticValues.arrQueue = StaticValues.arrChart
                    2 -> StaticValues.arrQueue = StaticValues.arrActiveNewSongs
                    3 -> StaticValues.arrQueue = StaticValues.arrHistory
                }
                // Playback starts right away, before the panel animation and before the list is
                // inflated.
                doPlayPlayer2()

                Handler(Looper.getMainLooper()).postDelayed({
                    // The container is looked up again when the 800 ms delay ends and is inflated
                    // only if it is found.
                    if (findViewById<LinearLayout>(R.id.trackPollContainerCard2) != null) {
                        ListHelper.inflateNextTracks(
                            this@MainActivity,
                            layoutInflater,
                            findViewById<LinearLayout>(R.id.trackPollContainerCard2),
                            isPlayerOpen,
                            modePlayer2
                        )
                    }
                }, 800)

                if (hasNavBar){
                    findViewById<ConstraintLayout>(R.id.rootPlayer2).animate().translationY((-(heightScreen + (20 * resources.displayMetrics.density))).toFloat()).setDuration(300).setInterpolator(LinearInterpolator()).start()
                }else{
                    findViewById<ConstraintLayout>(R.id.rootPlayer2).animate().translationY((-(heightScreen - (15 * resources.displayMetrics.density))).toFloat()).setDuration(300).setInterpolator(LinearInterpolator()).start()
                }
            }

            // Empties the second panel's list and slides the panel back to its rest position.
            // Playback is not stopped here.
            FormOperation.PLAYER_CLOSE2 ->{
                isPlayer2Open=false
                findViewById<LinearLayout>(R.id.trackPollContainerCard2).removeAllViewsInLayout()
                findViewById<ConstraintLayout>(R.id.rootPlayer2).animate().translationY(0 * resources.displayMetrics.density).setDuration(300).setInterpolator(LinearInterpolator()).start()

            }

            // Removes the first panel's history rows before it slides back down. PLAYER_OPEN
            // inflates them again the next time the panel opens.
            FormOperation.PLAYER_CLOSE ->{
                findViewById<LinearLayout>(R.id.trackPollContainerCard).removeAllViews()
                isPlayerOpen=false
                findViewById<ConstraintLayout>(R.id.rootPlayer).animate().translationY(0 * resources.displayMetrics.density).setDuration(300).setInterpolator(LinearInterpolator()).start()
            }

            else -> {}
        }

    }

    /**
     * Left empty. This activity handles messages only through handleMessage.
     */
    override fun notifyAboutMsg(msg: Message) {}


    /**
     * Dispatches on msg.what. 40 and 41 open and close the menu, 42 opens the first player, and 43
     * opens the second player with mode arg1 and track arg2. 44 switches the second player's track
     * without any state change, 36 refreshes the open lists, 18 plays the next queued track, 39
     * recolors the top card and 52 styles the status bar. A null message or an unknown code does
     * nothing.
     */
    override fun handleMessage(msg: Message?){
        when (msg?.what) {
            40->   setState(FormOperation.OPEN_MENU)
            41 ->  setState(FormOperation.CLOSED_MENU)

            42 ->  setState(FormOperation.PLAYER_OPEN)

            43 ->{
                // Mode and index must both be set before setState, because the PLAYER_OPEN2 branch
                // reads them to fill arrQueue and start playback.
                modePlayer2 = msg.arg1
                curTrack = msg.arg2
                setState(FormOperation.PLAYER_OPEN2)
            }

            // Starts the given track without touching state or isPlayer2Open, and it does not
            // refill arrQueue from modePlayer2.
            44 -> {
                modePlayer2 = msg.arg1
                curTrack = msg.arg2
                doPlayPlayer2()
            }

            // Refreshes the second panel's list for the current mode and the first panel's
            // history, each only while its panel is open. Both can be refreshed by one message.
            36-> {
                 if (isPlayer2Open) {
                     if (modePlayer2 == 1) ListHelper.updateListChart(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2))
                     if (modePlayer2 == 2) ListHelper.updateNewSongsTracks(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2))
                     if (modePlayer2 == 3) ListHelper.updateHistoryTracks(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2), isPlayerOpen)
                 }
                 if (isPlayerOpen) {
                     ListHelper.updateHistoryTracks(
                         this@MainActivity,
                         findViewById<LinearLayout>(R.id.trackPollContainerCard),
                         isPlayerOpen
                     )
                 }
            }

           // Moves to the next track in arrQueue. At the last track nothing happens.
           18 -> {
                   playAnotherNext()
           }

            39 -> {
                // The recolor is posted to the main looper, so it runs on the UI thread whichever
                // thread sent the message.
                Handler(Looper.getMainLooper()).post {
                    // The result is used as an ARGB int. Example: arg1 = 1000 gives -8300000 + 500
                    // + 4 = -8299496.
                    val color = -abs(msg.arg1)*8300 + (msg.arg1/2) +  (msg.arg1/250)

                    // The card is looked up first and recolored only if it is found.
                    if (findViewById<CardView>(R.id.cardCardTopCard) != null) {
                        findViewById<CardView>(R.id.cardCardTopCard).setCardBackgroundColor(color)
                    }
                }
            }

            52  -> {
                // arg1 is the pager position. Page 1 always gets a non-light status bar. Pages 0
                // and 2 follow the dark-mode switch: black with light icons when it is on, and
                // white with dark icons when it is off.
                when (msg.arg1) {
                    1 -> {
                        val decor = window.decorView
                        decor.systemUiVisibility = 0
                    }
                    2 -> if (findViewById<Switch>(R.id.swDarkMode).isChecked) {
                        val decor = window.decorView
                        window.statusBarColor = Color.parseColor("#000000")
                        decor.systemUiVisibility = 0
                    } else {
                        val decor = window.decorView
                        window.statusBarColor = Color.parseColor("#ffffff")
                        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    0 -> {
                        val decor = window.decorView
                        if (findViewById<Switch>(R.id.swDarkMode).isChecked) {
                            window.statusBarColor = Color.parseColor("#000000")
                            decor.systemUiVisibility = 0
                        } else {
                            window.statusBarColor = Color.parseColor("#ffffff")
                            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                    }
                }
            }
            else -> {}
        }
    }


    /**
     * Advances only while curTrack is below the last index. Example: with 5 queued tracks,
     * curTrack 3 moves to 4 and plays, and at 4 a further call does nothing.
     */
    private fun playAnotherNext(){
        if (curTrack< StaticValues.arrQueue.size-1){
            curTrack++
            if (Config.LOG) Log.v("next5555", "size :"+StaticValues.arrQueue.size + " curTrack:"+curTrack)
            doPlayPlayer2()
        }
    }

    /**
     * Plays arrQueue[curTrack]. Callers must leave curTrack within the queue's bounds, because no
     * range check is done here.
     */
    private fun doPlayPlayer2(){
        doPlayTrackOnPlayer2(StaticValues.arrQueue[curTrack])
    }


    /**
     * Rebinds the whole second panel to one track. It starts playback, scrolls to the top and
     * fills the title, artist and vote count. It then sets the like icon from the saved like list,
     * loads the cover and rebinds the next and prev buttons to this queue position.
     */
    private fun doPlayTrackOnPlayer2(trackCard2: NewSongsTrack){

        // A new helper is made for every track and kept only in this local variable. It is bound
        // to the second card's progress bar, play button and share button.
        val playerHelper2 = PlayerHelper(
            this@MainActivity,
            findViewById<ProgressBar>(R.id.progressBarCard2),
            findViewById<View>(R.id.playBtnOnPlayerCard2),
            findViewById<ImageView>(R.id.playBtnOnPlayerCard2),
            findViewById<ImageView>(R.id.shareBtnCard2),
        )

        findViewById<NestedScrollView>(R.id.scrollViewCard2).fullScroll(View.FOCUS_UP)

        // Gives the helper the track and the drawables for its play and pause states before
        // playback starts.
        playerHelper2.trackForAnotherFile = trackCard2
        playerHelper2.drawPlay = R.drawable.playbtn_on_playercard
        playerHelper2.drawPause = R.drawable.stopbtn_on_playercard

        // The mode and index are passed along with the track, so the helper knows the track's
        // position in its list.
        playerHelper2.playAnotherFileNewSong(trackCard2,modePlayer2,curTrack)

        // Title and artist come from the track's short part.
        findViewById<TextView>(R.id.card_trackCard2).text = trackCard2.short.titleTrack
        findViewById<TextView>(R.id.card_artistCard2).text = trackCard2.short.titleExecutorFull

        // The vote count is written only when poll and balSummaObject both exist. Otherwise the
        // text from the previous track stays.
        if ((trackCard2.poll != null) && (trackCard2.poll!!.balSummaObject != null)) findViewById<TextView>(R.id.cntPollCardCard2).text = trackCard2.poll!!.balSummaObject.toString()

        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<TextView>(R.id.card_artistCard2).isSelected = true
        }, 2000)

        // The listener is replaced on every track, so a click always refers to the current track.
        // A track without poll or balSummaObject takes no vote. Otherwise the click shows the
        // count plus one and sends the vote.
        findViewById<ImageView>(R.id.btn_poll_cardCard2).setOnClickListener { v ->
            if (trackCard2.poll?.balSummaObject == null) return@setOnClickListener

            // Gives click feedback, then marks the track as liked on screen without waiting for
            // the request.
            UIHelper.effectSelectItem(v)
            findViewById<ImageView>(R.id.btn_poll_cardCard2).setImageResource(R.drawable.like_setted)

            findViewById<TextView>(R.id.cntPollCardCard2).text = (trackCard2.poll!!.balSummaObject!!+1).toString()

            // Sends the vote for poll.uidTrack with this activity as context.
            RequestHelper.pollForTrack(this, trackCard2.poll!!.uidTrack.toString())
        }

        //poll
        if (ConfigClass.persDO.containsInLikeList(LikeDO(trackCard2.short.uidTrack!!.toLong()))) {
            // A track already in the saved like list shows the set icon and its count plus one.
            // Example: balSummaObject 12 shows 13.
            findViewById<ImageView>(R.id.btn_poll_cardCard2).setImageResource(R.drawable.like_setted)
            if (trackCard2.poll != null)  findViewById<TextView>(R.id.cntPollCardCard2).text = (trackCard2.poll!!.balSummaObject!!+1).toString()
        } else {
            // A track not yet liked gets the plain like icon, with the dark variant when
            // ConfigClass.DARKMODE is true.
            if (ConfigClass.DARKMODE) findViewById<ImageView>(R.id.btn_poll_cardCard2).setImageResource(R.drawable.like_dark) else findViewById<ImageView>(R.id.btn_poll_cardCard2).setImageResource(R.drawable.like)
        }

        // The cover field is converted by StaticValues.getObject and cast to Cover. The cast
        // throws if the result is some other type.
        val cover = StaticValues.getObject(
            trackCard2.short.cover,
            Cover::class.java
        ) as Cover
        // Loads the 400-size cover into the big image. AUTOMATIC lets Glide choose disk caching by
        // the data source.
        Glide.with(this)
            .load(cover.cover400)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(findViewById<ImageView>(R.id.bigCoverCard2))


        // Rebound on every track. Next calls playAnotherNext, which stops at the last queued
        // track.
        findViewById<ImageView>(R.id.next).setOnClickListener {playAnotherNext()}

        // Prev moves back one track only when curTrack is above 0. On the first track it does
        // nothing.
        findViewById<ImageView>(R.id.prev).setOnClickListener {
            if (curTrack>0){
                curTrack--
                doPlayPlayer2()
            }
        }
    }

    /**
     * Closes only the first open item, in the order menu, first player, second player, About page.
     * With nothing open, the first press shows a toast and the second calls super. The counter has
     * no time limit, so any later press exits.
     */
    override fun onBackPressed() {
        when {
            isMenuOpen -> {
                cntBackPressed = 0
                setState(FormOperation.CLOSED_MENU)
            }
            isPlayerOpen -> {
                cntBackPressed = 0
                setState(FormOperation.PLAYER_CLOSE)
            }
            isPlayer2Open -> {
                cntBackPressed = 0
                setState(FormOperation.PLAYER_CLOSE2)
            }
            // The About page closes without resetting cntBackPressed.
            isAboutPageOpen ->{
                isAboutPageOpen=false
                findViewById<ConstraintLayout>(R.id.pageLayoutAbout).visibility = View.GONE
            }
            else -> {
                // Example: from 0, a press makes the count 1 and shows the toast. The next press
                // makes it 2, resets it to 0 and leaves the activity.
                cntBackPressed++
                if (cntBackPressed > 1) {
                    cntBackPressed = 0
                    super.onBackPressed()
                } else {
                    Toast.makeText(
                        this@MainActivity,
                        "для выхода еще раз нажмите назад",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }


    /**
     * The volume keys change the music stream one step, with no sound or vibration, and copy the
     * new level to both seek bars. Returning true consumes the key, so the default volume handling
     * does not run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) : Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                mAudioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
                mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.let {
                    // Setting progress fires the seek bar listeners from initPlayers, which write
                    // the same level back to the stream.
                    findViewById<SeekBar>(R.id.seekBar).progress = it
                    findViewById<SeekBar>(R.id.seekBar2).progress = it
                }
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                mAudioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
                mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.let {
                    findViewById<SeekBar>(R.id.seekBar).progress = it
                    findViewById<SeekBar>(R.id.seekBar2).progress = it
                }
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }


    /**
     * Setup runs in this order: layout, bar colors, static references, audio, screen metrics,
     * notifications and the player service. Then come the pager and navigation buttons, three
     * background loads, the first status bar style, the players and menu, and the battery request.
     * Screen metrics must be read before initPlayers, which sizes the cards from widthScreen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Makes both bars white without transparency. The next line then makes the navigation bar
        // black.
        changeStatusBar("#ffffff",false)

        window.navigationBarColor = Color.parseColor("#000000")

        isExist = true

        // Stored before the players and menu are set up, because their buttons send messages
        // through iMsg.
        iMsg = this

        mAudioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        // Density is stored where code outside this activity can read it.
        ConfigClass.density = resources.displayMetrics.density

        findViewById<ConstraintLayout>(R.id.pageLayoutAbout).visibility = View.GONE

        val displayMetrics = DisplayMetrics()
        // heightPixels feeds the panel offsets in onChangeState, and widthPixels feeds the card
        // sizes in initPlayers.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        heightScreen = displayMetrics.heightPixels
        widthScreen = displayMetrics.widthPixels

        NotificationHelper.requestNotificationPermission(this)
        NotificationHelper.createNotificationChannel(this)

        // From API 26 the service starts as a foreground service, and older versions use
        // startService. Both pass isAutoStart = false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, PlayerService::class.java).putExtra("isAutoStart", false))
        } else {
            startService(Intent(this, PlayerService::class.java).putExtra("isAutoStart", false))
        }

        mSectionsPagerAdapter =  SectionsPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.container).adapter = mSectionsPagerAdapter
        findViewById<ViewPager>(R.id.container).currentItem = 0
        // A limit of 5 is above the 3 pages, so every page's fragment stays alive while others are
        // shown.
        findViewById<ViewPager>(R.id.container).offscreenPageLimit = 5
        // Records the page and restyles the status bar through message 52 each time the user
        // changes page.
        findViewById<ViewPager>(R.id.container).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                positionPage=position
                handleMessage(Message.obtain(null, 52 , position, 0))
            }
        })

        // navigation bar probes; the results are not used
        KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
        ViewConfiguration.get(this).hasPermanentMenuKey()
        getResources().getIdentifier(
                "config_showNavigationBar",
                "bool",
                "android"
            )


        //bottom menu
        findViewById<Button>(R.id.navMenuSearch).setOnClickListener {
            // The bottom buttons go straight to a page: search to 2, on air to 0, chart to 1.
            findViewById<ViewPager>(R.id.container).currentItem = 2
        }

        findViewById<Button>(R.id.navMenuOnAir).setOnClickListener {
            findViewById<ViewPager>(R.id.container).currentItem = 0
        }

        findViewById<Button>(R.id.navMenuChart).setOnClickListener {
            findViewById<ViewPager>(R.id.container).currentItem = 1
        }

        // Hides the About page with the same effect as a back press while it is open.
        findViewById<ImageView>(R.id.btnCloseFormAbout).setOnClickListener {
            isAboutPageOpen=false
            findViewById<ConstraintLayout>(R.id.pageLayoutAbout).visibility = View.GONE
        }

        // The new songs, the chart and the broadcast history load on three separate threads. Each
        // gets this activity, and the order in which they finish is not fixed.
        Thread{
            RequestHelper.getNewSongs(this)
        }.start()

        Thread{
            RequestHelper.getChart(this)
        }.start()


        Thread{
            RequestHelper.getHistoryBroadcast(this)
        }.start()

        // Styles the status bar for page 0 directly, since the page-change listener does not fire
        // for the first page.
        handleMessage(Message.obtain(null, 52 , 0, 0))

        // initPlayers runs before setupMenu, and setupMenu may apply the dark theme right away.
        initPlayers()
        setupMenu()

        requestIgnoreBatteryOptimizations()
    }

    /**
     * Gives both the status bar and the navigation bar the parsed color. FLAG_LAYOUT_NO_LIMITS is
     * added only when transparent is true and is never cleared here.
     */
    private fun changeStatusBar(color: String, transparent: Boolean) {
        window.statusBarColor = Color.parseColor(color)
        window.navigationBarColor= Color.parseColor(color)
        if (transparent) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
    }

    private fun setupMenu() {

        // The saved flag is applied before the listener is attached. Setting isChecked therefore
        // triggers no listener, so doDarkTheme is called directly.
        val isDarkMode =PersistenceHelper.readFromPrefBoolean(this@MainActivity, "darkmode")
        if (isDarkMode) {
            findViewById<Switch>(R.id.swDarkMode).isChecked = true
            doDarkTheme()
        }

        // A toggle shows the menu progress bar, saves the choice and applies the theme after 300
        // ms. Both theme methods hide the progress bar when they finish.
        findViewById<Switch>(R.id.swDarkMode).setOnCheckedChangeListener { _, isChecked ->
            findViewById<ProgressBar>(R.id.menuProgressBar).visibility = View.VISIBLE
            if (isChecked) {
                Handler(Looper.getMainLooper()).postDelayed({ doDarkTheme() }, 300)
                PersistenceHelper.saveToPrefBoolean(this@MainActivity, "darkmode", true)
            } else {
                PersistenceHelper.saveToPrefBoolean(this@MainActivity, "darkmode", false)
                Handler(Looper.getMainLooper()).postDelayed({ doLightTheme() }, 300)
            }
        }

        // Opens the About page and closes the menu behind it.
        findViewById<ConstraintLayout>(R.id.llAbout).setOnClickListener{
            isAboutPageOpen =true
            findViewById<ConstraintLayout>(R.id.pageLayoutAbout).visibility = View.VISIBLE
            setState(FormOperation.CLOSED_MENU)
        }

        // Opens an email chooser with a fixed recipient, subject and body.
        findViewById<ConstraintLayout>(R.id.llfeedback).setOnClickListener{
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@company.example", null))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Сообщение об ошибке")
            intent.putExtra(Intent.EXTRA_TEXT, "Проблемма:")
            startActivity(Intent.createChooser(intent, "Отправить email..."))
        }

        // First tries the store app's market URI. If starting it throws, it opens the same details
        // page over HTTP instead.
        findViewById<ConstraintLayout>(R.id.llrateApp).setOnClickListener{
                val uri = Uri.parse("market://details?id=$packageName")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
                }
        }
    }

    /**
     * Switches to the light palette. It sets DARKMODE false, recolors the activity's views, sends
     * 46 to the page fragments, refreshes the open panel lists and restyles the status bar for the
     * current page.
     */
    private fun doLightTheme() {

        ConfigClass.DARKMODE = false


        findViewById<View>(R.id.i2).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<CoordinatorLayout>(R.id.main_content).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.textView6).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.textView4).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.textView5).setTextColor(Color.parseColor("#000000"))
        findViewById<CardView>(R.id.mainMenuCardV).setCardBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<ImageView>(R.id.imageView10).setImageResource(R.drawable.main_menu_close_icon)
        findViewById<TextView>(R.id.textView12).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.textView15).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.btnAbout).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.textView17).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.textView18).setTextColor(Color.parseColor("#000000"))

        findViewById<LinearLayout>(R.id.llm1).setBackgroundColor(Color.parseColor("#eeeeee"))
        findViewById<LinearLayout>(R.id.llm2).setBackgroundColor(Color.parseColor("#eeeeee"))
        findViewById<LinearLayout>(R.id.llm3).setBackgroundColor(Color.parseColor("#eeeeee"))
        findViewById<LinearLayout>(R.id.llm4).setBackgroundColor(Color.parseColor("#eeeeee"))
        findViewById<LinearLayout>(R.id.llm5).setBackgroundColor(Color.parseColor("#eeeeee"))

        findViewById<ImageView>(R.id.imageView6).setImageResource(R.drawable.main_menu_theme_icon)
        findViewById<ImageView>(R.id.imageView77).setImageResource(R.drawable.main_menu_about_icon)
        findViewById<ImageView>(R.id.imageView8).setImageResource(R.drawable.main_menu_review_icon)
        findViewById<ImageView>(R.id.imageView9).setImageResource(R.drawable.main_menu_err_feedback_icon)

        findViewById<ConstraintLayout>(R.id.rootPlayer).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<ImageView>(R.id.btnCloseForm).setImageResource(R.drawable.btn_close_player)

        findViewById<TextView>(R.id.textView2Card).setTextColor(Color.parseColor("#000000"))
        findViewById<ImageView>(R.id.openMenuBtnCard).setImageResource(R.drawable.open_menu_icon)
        findViewById<LinearLayout>(R.id.layoutScrollCard).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<ImageView>(R.id.imageViewCard).setImageResource(R.drawable.shadow_filter)

        findViewById<TextView>(R.id.card_trackCard).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.card_artistCard).setTextColor(Color.parseColor("#000000"))

        findViewById<ImageView>(R.id.shareBtnCard).setImageResource(R.drawable.likefm_template_share)

        findViewById<ConstraintLayout>(R.id.rootPlayer2).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<ImageView>(R.id.btnCloseForm2).setImageResource(R.drawable.btn_close_player)

        findViewById<TextView>(R.id.textView2Card2).setTextColor(Color.parseColor("#000000"))
        findViewById<ImageView>(R.id.openMenuBtnCard2).setImageResource(R.drawable.open_menu_icon)
        findViewById<LinearLayout>(R.id.layoutScrollCard2).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<ImageView>(R.id.imageViewCard2).setImageResource(R.drawable.shadow_filter)

        findViewById<TextView>(R.id.card_trackCard2).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.card_artistCard2).setTextColor(Color.parseColor("#000000"))

        findViewById<ImageView>(R.id.shareBtnCard2).setImageResource(R.drawable.likefm_template_share)


        findViewById<ImageView>(R.id.prev).setImageResource(R.drawable.prev)
        findViewById<ImageView>(R.id.next).setImageResource(R.drawable.next)

        findViewById<TextView>(R.id.textView112).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.textView113).setTextColor(Color.parseColor("#000000"))

        findViewById<TextView>(R.id.cntPollCardCard).setTextColor(Color.parseColor("#444444"))
        findViewById<TextView>(R.id.cntPollCardCard2).setTextColor(Color.parseColor("#444444"))


        findViewById<TextView>(R.id.textAbout1).setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.textView20).setTextColor(Color.parseColor("#353639"))
        findViewById<TextView>(R.id.textView22).setTextColor(Color.parseColor("#353639"))

        findViewById<View>(R.id.about).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<ImageView>(R.id.btnCloseFormAbout).setImageResource(R.drawable.btn_close_player)

        // Each fragment is reached through its own static iMsg. A null reference skips that
        // fragment.
        OnAirKt.iMsg?.handleMessage(Message.obtain(null, 46 , 0, 0))

        ChartKt.iMsg?.handleMessage(Message.obtain(null, 46 , 0, 0))

        SearchCard.iMsg?.handleMessage(Message.obtain(null, 46 , 0, 0))

        // Open lists are refreshed after DARKMODE changes, so their rows are redrawn under the new
        // flag.
        if (isPlayerOpen)    ListHelper.updateHistoryTracks(
            this@MainActivity,
            findViewById<LinearLayout>(R.id.trackPollContainerCard),
            isPlayerOpen
        )

        if ((isPlayer2Open) && (modePlayer2 == 1))   ListHelper.updateListChart(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2))
        if ((isPlayer2Open) && (modePlayer2 == 2))   ListHelper.updateNewSongsTracks(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2))
        if ((isPlayer2Open) && (modePlayer2 == 3))   ListHelper.updateHistoryTracks(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2), isPlayerOpen)

        // Pages 0 and 2 style the status bar by the switch, which is already toggled at this
        // point, so the bar matches the new theme.
        handleMessage(Message.obtain(null, 52 , positionPage, 0))
        findViewById<ProgressBar>(R.id.menuProgressBar).visibility = View.GONE
    }

    /**
     * The dark counterpart of doLightTheme, with the same steps in the same order. It sets
     * DARKMODE true and sends 45 instead of 46.
     */
    private fun doDarkTheme() {
        ConfigClass.DARKMODE = true

        findViewById<View>(R.id.i2).setBackgroundColor(Color.parseColor("#353639"))
        findViewById<CoordinatorLayout>(R.id.main_content).setBackgroundColor(Color.parseColor("#353639"))
        findViewById<TextView>(R.id.textView6).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.textView4).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.textView5).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<CardView>(R.id.mainMenuCardV).setCardBackgroundColor(Color.parseColor("#353639"))
        findViewById<ImageView>(R.id.imageView10).setImageResource(R.drawable.main_menu_close_icon_dark)
        findViewById<TextView>(R.id.textView12).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.textView15).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.btnAbout).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.textView17).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.textView18).setTextColor(Color.parseColor("#DCDCDC"))

        findViewById<LinearLayout>(R.id.llm1).setBackgroundColor(Color.parseColor("#16DCDCDC"))
        findViewById<LinearLayout>(R.id.llm2).setBackgroundColor(Color.parseColor("#16DCDCDC"))
        findViewById<LinearLayout>(R.id.llm3).setBackgroundColor(Color.parseColor("#16DCDCDC"))
        findViewById<LinearLayout>(R.id.llm4).setBackgroundColor(Color.parseColor("#16DCDCDC"))
        findViewById<LinearLayout>(R.id.llm5).setBackgroundColor(Color.parseColor("#16DCDCDC"))

        findViewById<ImageView>(R.id.imageView6).setImageResource(R.drawable.main_menu_theme_icon_dark)
        findViewById<ImageView>(R.id.imageView77).setImageResource(R.drawable.main_menu_about_icon_dark)
        findViewById<ImageView>(R.id.imageView8).setImageResource(R.drawable.main_menu_review_icon_dark)
        findViewById<ImageView>(R.id.imageView9).setImageResource(R.drawable.main_menu_err_feedback_icon_dark)


        findViewById<ConstraintLayout>(R.id.rootPlayer).setBackgroundColor(Color.parseColor("#232426"))
        findViewById<ImageView>(R.id.btnCloseForm).setImageResource(R.drawable.btn_close_player_dark)

        findViewById<TextView>(R.id.textView2Card).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<ImageView>(R.id.openMenuBtnCard).setImageResource(R.drawable.open_menu_icon_dark)
        findViewById<LinearLayout>(R.id.layoutScrollCard).setBackgroundColor(Color.parseColor("#232426"))
        findViewById<ImageView>(R.id.imageViewCard).setImageResource(R.drawable.shadow_filter_dark)

        findViewById<TextView>(R.id.card_trackCard).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.card_artistCard).setTextColor(Color.parseColor("#DCDCDC"))

        findViewById<ImageView>(R.id.shareBtnCard).setImageResource(R.drawable.likefm_template_share_dark)


        findViewById<ConstraintLayout>(R.id.rootPlayer2).setBackgroundColor(Color.parseColor("#232426"))
        findViewById<ImageView>(R.id.btnCloseForm2).setImageResource(R.drawable.btn_close_player_dark)

        findViewById<TextView>(R.id.textView2Card2).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<ImageView>(R.id.openMenuBtnCard2).setImageResource(R.drawable.open_menu_icon_dark)
        findViewById<LinearLayout>(R.id.layoutScrollCard2).setBackgroundColor(Color.parseColor("#232426"))
        findViewById<ImageView>(R.id.imageViewCard2).setImageResource(R.drawable.shadow_filter_dark)

        findViewById<TextView>(R.id.card_trackCard2).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.card_artistCard2).setTextColor(Color.parseColor("#DCDCDC"))

        findViewById<ImageView>(R.id.shareBtnCard2).setImageResource(R.drawable.likefm_template_share_dark)

        findViewById<TextView>(R.id.textView112).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.textView113).setTextColor(Color.parseColor("#FFFFFF"))

        findViewById<ImageView>(R.id.prev).setImageResource(R.drawable.prev_dark)
        findViewById<ImageView>(R.id.next).setImageResource(R.drawable.next_dark)

        findViewById<TextView>(R.id.textAbout1).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.textView20).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.textView22).setTextColor(Color.parseColor("#DCDCDC"))

        findViewById<TextView>(R.id.cntPollCardCard).setTextColor(Color.parseColor("#DCDCDC"))
        findViewById<TextView>(R.id.cntPollCardCard2).setTextColor(Color.parseColor("#DCDCDC"))

        findViewById<View>(R.id.about).setBackgroundColor(Color.parseColor("#000000"))
        findViewById<ImageView>(R.id.btnCloseFormAbout).setImageResource(R.drawable.btn_close_player_dark)


        // Page fragments get 45 for dark mode, and doLightTheme sends them 46.
        OnAirKt.iMsg?.handleMessage(Message.obtain(null, 45 , 0, 0))

        ChartKt.iMsg?.handleMessage(Message.obtain(null, 45 , 0, 0))

        SearchCard.iMsg?.handleMessage(Message.obtain(null, 45 , 0, 0))

            // Open lists are refreshed after DARKMODE is set to true, so their rows are redrawn
            // under it.
            if (isPlayerOpen) ListHelper.updateHistoryTracks(
                this@MainActivity,
                findViewById<LinearLayout>(R.id.trackPollContainerCard),
                isPlayerOpen
            )

           if ((isPlayer2Open) && (modePlayer2 == 1))   ListHelper.updateListChart(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2))
           if ((isPlayer2Open) && (modePlayer2 == 2))   ListHelper.updateNewSongsTracks(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2))
           if ((isPlayer2Open) && (modePlayer2 == 3))   ListHelper.updateHistoryTracks(this@MainActivity, findViewById<LinearLayout>(R.id.trackPollContainerCard2), isPlayerOpen)

        // Restyles the status bar for the current page now that the switch is on.
        handleMessage(Message.obtain(null, 52 , positionPage, 0))

        findViewById<ProgressBar>(R.id.menuProgressBar).visibility = View.GONE
    }

    /**
     * Sizes the player cards from the screen width and adds swipe and tap closing to both panels.
     * It also builds the first card's PlayerHelper, links the two volume bars and mute icons, and
     * wires the menu and close buttons.
     */
    private fun initPlayers() {
        //card
        val cardParams = findViewById<CardView>(R.id.cardCard).layoutParams
        // The inner cards are squares of screen width minus 30 dp. Example: width 1080 and density
        // 3 give 990 × 990 px.
        cardParams.height = ((widthScreen * 1) - 30 * resources.displayMetrics.density).toInt()
        cardParams.width = cardParams.height
        findViewById<CardView>(R.id.cardCard).layoutParams = cardParams

        var params = findViewById<CardView>(R.id.cardCardTopCard).layoutParams
        // The top cards are squares with the full screen width as their side, for example 1080 ×
        // 1080 px.
        params.height = widthScreen * 1
        params.width = params.height
        findViewById<CardView>(R.id.cardCardTopCard).layoutParams = params

        params = findViewById<CardView>(R.id.cardCard2).layoutParams
        params.height = ((widthScreen * 1) - 30 * resources.displayMetrics.density).toInt()
        params.width = params.height
        findViewById<CardView>(R.id.cardCard2).layoutParams = params

        params = findViewById<CardView>(R.id.cardCardTopCard2).layoutParams
        params.height = widthScreen * 1
        params.width = params.height
        findViewById<CardView>(R.id.cardCardTopCard2).layoutParams = params


        // A downward swipe closes the first panel. Two events 11 to 99 ms apart with y grown by
        // more than 40 px close it when the view is scrolled to the top. Example: y goes from 200
        // to 260 within 30 ms at scrollY 0, so the panel closes.
        findViewById<NestedScrollView>(R.id.scrollViewCard).setOnTouchListener{ _, motionEvent ->

            val dt = System.currentTimeMillis() - scrViewTmpDT

            if ((11 <= dt) && (dt < 100) && (motionEvent.y - scrViewTmpY > 40)){
                if ( findViewById<NestedScrollView>(R.id.scrollViewCard).scrollY== 0) setState(FormOperation.PLAYER_CLOSE)
            }

            // Stored on every event, whether or not it closed the panel. Returning false lets the
            // scroll view keep scrolling.
            scrViewTmpY = motionEvent.y
            scrViewTmpDT = System.currentTimeMillis()

            false
        }

        // Every touch event on the top strip, down, move or up, asks to close the panel. The 150
        // ms throttle in setState drops repeats. Returning false passes the event on.
        findViewById<ConstraintLayout>(R.id.rootPlayerTopL).setOnTouchListener{ _, _ ->
            setState(FormOperation.PLAYER_CLOSE)
            false
        }

        findViewById<ConstraintLayout>(R.id.rootPlayer2TopL).setOnTouchListener{ _, _ ->
            setState(FormOperation.PLAYER_CLOSE2)
            false
        }


        findViewById<NestedScrollView>(R.id.scrollViewCard2).setOnTouchListener{ _, motionEvent ->

            val dt = System.currentTimeMillis() - scrViewTmpDT

            if ((11 <= dt) && (dt < 100) && (motionEvent.y - scrViewTmpY > 40)){
                if ( findViewById<NestedScrollView>(R.id.scrollViewCard2).scrollY== 0) setState(FormOperation.PLAYER_CLOSE2)
            }

            scrViewTmpY = motionEvent.y
            scrViewTmpDT = System.currentTimeMillis()

            false
        }


        // Helper for the first player card, bound to its play button, cover, texts, vote count,
        // like button and share button.
        playerHelperCard = PlayerHelper(
            this@MainActivity,
            findViewById<View>(R.id.playBtnOnPlayerCard),
            findViewById<ImageView>(R.id.playBtnOnPlayerCard),
            findViewById<ImageView>(R.id.bigCoverCard),
            null,
            findViewById<TextView>(R.id.card_artistCard),
            findViewById<TextView>(R.id.card_trackCard),
            PlayerHelper.Companion.TypePlayer.COMMON_PLAYER_CARD,
            null,
            null,
            null,
            null,
            findViewById<TextView>(R.id.cntPollCardCard),
            findViewById<ImageView>(R.id.btn_poll_cardCard),
            findViewById<ImageView>(R.id.shareBtnCard),
            null)

        // Play and pause drawables for the first card. They match the ones doPlayTrackOnPlayer2
        // gives the second card.
        playerHelperCard!!.drawPlay = R.drawable.playbtn_on_playercard
        playerHelperCard?.drawPause = R.drawable.stopbtn_on_playercard

        //setup seekbars
        var value: Int? = null
        // The current and maximum music volume are read only through the audio manager. The seek
        // bars are set up only when both values are available.
        mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.let {  value = it}
        var max: Int? = null
        mAudioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.let {  max = it}

        if ((value!=null) && (max!=null)){

            findViewById<SeekBar>(R.id.seekBar).max = max!!
            findViewById<SeekBar>(R.id.seekBar).progress = value!!

            // Dragging either bar sets the stream volume and copies the value to the other bar.
            // The copy fires the other bar's listener once, and that listener writes the same
            // value back. A ProgressBar set to its current value raises no callback, so the loop
            // stops there.
            findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_VIBRATE)
                        findViewById<SeekBar>(R.id.seekBar2).progress = progress

                        // The icon next to the bar shows sound-off at 0 and sound-on otherwise.
                        if (progress ==0)  findViewById<ImageView>(R.id.imageView11).setImageResource(R.drawable.btn_sound_off) else findViewById<ImageView>(R.id.imageView11).setImageResource(R.drawable.btn_sound_on)

                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })

            // The icon toggles mute. Example: at volume 7 a tap saves 7 and sets 0, and the next
            // tap restores 7. Both icons share tempSoundVolume.
            findViewById<ImageView>(R.id.imageView11).setOnClickListener{
                if (findViewById<SeekBar>(R.id.seekBar).progress==0) {
                    findViewById<SeekBar>(R.id.seekBar).progress = tempSoundVolume
                    findViewById<ImageView>(R.id.imageView11).setImageResource(R.drawable.btn_sound_on)
                } else  {
                    tempSoundVolume = findViewById<SeekBar>(R.id.seekBar).progress
                    findViewById<SeekBar>(R.id.seekBar).progress =0
                    findViewById<ImageView>(R.id.imageView11).setImageResource(R.drawable.btn_sound_off)
                }
                // The stream and the other bar are set from this bar's progress after the toggle.
                mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, findViewById<SeekBar>(R.id.seekBar).progress, AudioManager.FLAG_VIBRATE)
                findViewById<SeekBar>(R.id.seekBar2).progress = findViewById<SeekBar>(R.id.seekBar).progress
            }


            findViewById<SeekBar>(R.id.seekBar2).max = max!!
            findViewById<SeekBar>(R.id.seekBar2).progress = value!!
            findViewById<SeekBar>(R.id.seekBar2).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_VIBRATE)
                        findViewById<SeekBar>(R.id.seekBar).progress = progress

                        if (progress ==0)  findViewById<ImageView>(R.id.imageView112).setImageResource(R.drawable.btn_sound_off) else findViewById<ImageView>(R.id.imageView112).setImageResource(R.drawable.btn_sound_on)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })

            // Same mute toggle for the second panel's bar and icon, sharing the saved volume with
            // the first.
            findViewById<ImageView>(R.id.imageView112).setOnClickListener{
                if (findViewById<SeekBar>(R.id.seekBar2).progress ==0) {
                    findViewById<SeekBar>(R.id.seekBar2).progress = tempSoundVolume
                    findViewById<ImageView>(R.id.imageView112).setImageResource(R.drawable.btn_sound_on)
                } else  {
                    tempSoundVolume = findViewById<SeekBar>(R.id.seekBar2).progress
                    findViewById<SeekBar>(R.id.seekBar2).progress =0
                    findViewById<ImageView>(R.id.imageView112).setImageResource(R.drawable.btn_sound_off)
                }
                mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, findViewById<SeekBar>(R.id.seekBar2).progress, AudioManager.FLAG_VIBRATE)
                findViewById<SeekBar>(R.id.seekBar).progress = findViewById<SeekBar>(R.id.seekBar2).progress
            }

        }


        //open mainmenu
        findViewById<ImageView>(R.id.openMenuBtnCard2).setOnClickListener {  iMsg?.handleMessage(Message.obtain(null, 40 , 0, 0)) }

        // The menu buttons go through the static iMsg rather than calling setState. Between onStop
        // and the next onStart, iMsg is null and the tap does nothing.
        findViewById<ImageView>(R.id.openMenuBtnCard).setOnClickListener {  iMsg?.handleMessage(Message.obtain(null, 40 , 0, 0)) }

        //close form
        findViewById<ImageView>(R.id.btnCloseForm).setOnClickListener {
            // The close buttons call setState directly, so the 150 ms throttle applies to them
            // too.
            setState(FormOperation.PLAYER_CLOSE)
        }

        findViewById<ImageView>(R.id.btnCloseForm2).setOnClickListener {
            setState(FormOperation.PLAYER_CLOSE2)
        }

        handleMessage(Message.obtain(null, 35 , 0, 0))

    }



    /**
     * Makes the activity reachable again through iMsg after it was cleared in onStop.
     */
    override fun onStart() {
        super.onStart()
        iMsg = this
        isExist = true
    }

    /**
     * Clearing iMsg means messages sent while the activity is stopped are dropped, not delivered
     * later.
     */
    override fun onStop() {
        iMsg = null
        isExist = false
        super.onStop()
    }


    /**
     * Clears the shared track lists and the queue, so a later instance does not start with this
     * instance's data. It also disposes the list timers and stops PlayerService, so playback ends
     * with the activity.
     */
    override fun onDestroy() {
        iMsg = null
        playerHelperCard?.remove()
        ListHelper.disposeTimers()
        StaticValues.arrActiveBlockPoll.clear()
        StaticValues.arrActiveNewSongs.clear()
        StaticValues.arrChart.clear()
        StaticValues.arrHistory.clear()
        StaticValues.arrQueue.clear()
        isExist = false
        stopService(Intent(this, PlayerService::class.java))
        super.onDestroy()
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }



    /**
     * The settings item is consumed and nothing else happens. Other items go to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Asks the user to exempt the app from battery optimization, only when it is not already
     * exempt. It starts the system request with code 1703. Any failure is printed and ignored.
     */
    private fun requestIgnoreBatteryOptimizations() {
        try {
            val pwrm = getSystemService(POWER_SERVICE) as PowerManager
            if (!pwrm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    intent.data = Uri.parse("package:ru.talsaro.likefm")
                    startActivityForResult(intent, 1703)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Supplies the three pages in a fixed order: on air at 0, chart at 1, search at 2.
     * FragmentPagerAdapter calls getItem only when a page's fragment is first needed.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 ->  OnAirKt.getInstance()
                1 ->  ChartKt.instanse
                2 ->   SearchCard.getInstance()
                else -> {
                    PlaceholderFragment.newInstance(position + 1)
                }
            }
        }
         /**
          * Fixes the page count at 3, which also bounds the positions getItem is asked for.
          */
         override fun getCount(): Int {
            return 3
        }
    }


    /**
     * A simple page that inflates fragment_main. The adapter falls back to it for any position
     * outside 0 to 2.
     */
    class PlaceholderFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater,  container: ViewGroup?, savedInstanceState: Bundle?): View {

            return inflater.inflate(R.layout.fragment_main, container, false)
        }

        companion object {
            private val ARG_SECTION_NUMBER = "section_number"

            /**
             * Passes the section number through the arguments bundle, which Android restores when
             * it recreates the fragment.
             */
            fun newInstance(sectionNumber: Int): PlaceholderFragment {
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                fragment.arguments = args
                return fragment
            }
        }
    }
}
