/*
 * Runs the app's main screen: a three-page ViewPager, a menu that slides up over a dimmed layer,
 * two player cards that slide up from the bottom, and two linked volume bars. It also starts
 * PlayerService when created. Other classes control the screen through the static iMsg handle.
 * They send Message codes to handleMessage, which turns most codes into FormOperation values; the
 * state setter throttles these changes and calls onChangeState, which runs the matching animation.
 * The second card plays from StaticValues.arrQueue, picked by modePlayer2 and indexed by curTrack,
 * so both must be set before PLAYER_OPEN2 or code 44. Theme changes recolor every view, notify the
 * three page fragments and rebuild any open lists. onDestroy clears the shared StaticValues lists
 * and stops the service.
 */
package ru.talsaro.likefm

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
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
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_main.*

import ru.talsaro.likefm.Utils.PersistenceHelper
import ru.talsaro.likefm.Utils.model.LikeDO
import ru.talsaro.likefm.fragments.ChartKt
import ru.talsaro.likefm.fragments.FrEvent
import ru.talsaro.likefm.fragments.OnAirKt
import ru.talsaro.likefm.fragments.SearchCard
import ru.talsaro.likefm.model.blockPoll.Cover
import ru.talsaro.likefm.model.newsongs.NewSongsTrack
import ru.talsaro.likefm.ru.talsaro.likefm.ListHelper
import ru.talsaro.likefm.ru.talsaro.likefm.Utils.UIHelper
import ru.talsaro.likefm.ru.talsaro.likefm.network.RequestHelper
import ru.talsaro.likefm.service.IMsg
import ru.talsaro.likefm.service.PlayerService

/**
 * Implements IMsg so fragments, helpers and the service can send UI commands through
 * MainActivity.iMsg; all handling happens in handleMessage.
 */
class MainActivity : AppCompatActivity(),IMsg {

    /**
     * Values given to the state setter. INITIAL is the only value onChangeState ignores; the
     * others are open/close pairs for the menu, the first player card (rootPlayer) and the second
     * (rootPlayer2).
     */
    enum class FormOperation {INITIAL, OPENMENU, CLOSEDMENU, PLAYER_OPEN, PLAYER_CLOSE, PLAYER_OPEN2, PLAYER_CLOSE2}
    /**
     * Request code passed to requestPermissions in checkPermission, so the result can be matched
     * to the audio-recording request.
     */
    private val PERMISSIONS_REQUEST_RECORD_AUDIO = 111


    var isPlayerOpen=false //флаг открыт или закрыт плеер
    var isPlayer2Open=false //флаг открыт или закрыт плеер другого
    var cntBackPressed=0 //счетчик нажатий на кнопку назад
    var isAboutPageOpen=false //открыта ли страница с инфой о приложении

    /**
     * Set in onCreate before initPlayers reads it; every volume path uses safe calls on it.
     */
    var mAudioManager: AudioManager? = null
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    /**
     * Helper bound to the first card's views; created in initPlayers and released in onDestroy.
     */
    private var playerHelperCard: PlayerHelper?=null
    /**
     * Both mute icons share this value, so muting on one bar and unmuting on the other restores
     * the same level.
     */
    private var tempSoundVolume=1
    /**
     * Read by onChangeState, by the list refresh calls and by doPlayTrackOnPlayer2; any value
     * outside 1 to 3 leaves arrQueue unchanged when the second card opens.
     */
    private var modePlayer2=-1 //какой список проигрывать 1-chart,2 - novicies,3-historyBCs
    /**
     * Index into StaticValues.arrQueue for the second player; next and prev move it by one and
     * stop at either end without wrapping.
     */
    private var curTrack=-1//текущий номер трека в листе
    /**
     * Updated by the page listener, so a theme change can restyle the status bar for the page that
     * is showing.
     */
    private var positionPage=0 //текущая страница мейна
    /**
     * Last touch y and time seen by either player scroll view; both touch listeners share these
     * two fields to detect a quick downward swipe.
     */
    private var scrviewTmpY=0f
    private var scrviewTmpDT:Long=0


    /**
     * A new state is accepted only if more than 150 ms have passed since the last accepted one;
     * otherwise the assignment is dropped and the field keeps its old value. Example: accepted at
     * t=1000, a set at t=1100 is ignored and one at t=1200 is accepted. The setter does not
     * compare values, so the same state can be applied twice and its animation runs again.
     */
    var state = FormOperation.INITIAL
        set(newState) {
            if(Calendar.getInstance().timeInMillis-transitionDT>150) {
                transitionDT = Calendar.getInstance().timeInMillis
                field = newState
                onChangeState()
            }
        }



    /**
     * Time in ms of the last accepted state change; only the state setter reads and writes it.
     */
    private var transitionDT: Long = 0


    /**
     * Process-wide values. isExist tracks whether the activity is visible, iMsg is the handle
     * other classes use to reach it, and the screen size and nav-bar flag set how far the player
     * cards slide.
     */
    companion object {
        var isExist:Boolean=false
        var iMsg: IMsg? =null
        /**
         * Ends as the usable display height from getSize in onCreate; both player cards slide up
         * by this amount.
         */
        var heightScreen=0
        var widthScreen=0
        var progressPoll=0
        var timeLeftPoll=0
        var durationPoll=0
        /**
         * True when an on-screen navigation bar takes space; it picks the slide distance of both
         * player cards.
         */
        var hasNavBar = false
    }

    //разрулить переключение состояний
    private fun onChangeState() {

        // Runs the animation and flag updates for the state the setter just accepted; it reads
        // state, so it must run after the field is assigned.
        when (state) {
            FormOperation.OPENMENU -> {
                // The flag is set when the animation starts, so onBackPressed treats the menu as
                // open while it is still sliding.
                isMenuOpen = true
                dimedBg.visibility = View.VISIBLE
                dimedBg.animate().alpha(0.5f).setDuration(400).start()
                // Both animations last 400 ms; the menu rises 300 dp, e.g. 900 px at density 3.
                mainMenu.animate().translationY(-300*resources.displayMetrics.density).setDuration(400).start()
                // Any touch on the dim layer closes the menu through code 41 and is consumed, so
                // views underneath get no touches while the menu is open.
                dimedBg.setOnTouchListener { view, motionEvent -> handleMessage(Message.obtain(null,41,0,0)); true }
            }

            FormOperation.CLOSEDMENU -> {
                isMenuOpen = false
                // The dim layer is hidden only after its 400 ms fade ends, so the fade stays
                // visible; once hidden it no longer catches touches.
                Handler(Looper.getMainLooper()).postDelayed({dimedBg.visibility = View.INVISIBLE},400)
                dimedBg.animate().alpha(0.0f).setDuration(400).start()
                mainMenu.animate().translationY(0f*resources.displayMetrics.density).setDuration(400).start()
            }

            FormOperation.PLAYER_OPEN -> {
                isPlayerOpen=true
                // Scrolls to the top on each open; the swipe-down close check in initPlayers needs
                // scrollY to be 0.
                scrollViewCard.fullScroll(View.FOCUS_UP)
                // The history list is built 800 ms later, after the 300 ms slide, using
                // isPlayerOpen as it stands at that moment.
                Handler().postDelayed({ListHelper.inflateHistoryTracks(this,layoutInflater,trackPollContainerCard,isPlayerOpen)},800)


                // Slides up by the screen height plus 20 dp with a navigation bar, or minus 15 dp
                // without. Example: height 2000 px at density 3 gives -2060 or -1955 px.
                if (hasNavBar) {
                    rootPlayer.animate().translationY(-(heightScreen + 20 * resources.displayMetrics.density)).setDuration(300)
                        .setInterpolator(LinearInterpolator()).start()
                } else {
                    rootPlayer.animate().translationY(-(heightScreen - 15 * resources.displayMetrics.density)).setDuration(300)
                        .setInterpolator(LinearInterpolator()).start()

                }
                //marqueue it-чтоб бегала строка

                Handler().postDelayed({card_artistCard.isSelected=true},2000)

            }

            FormOperation.PLAYER_CLOSE -> {
                // Removing the rows means the next open rebuilds the list from current data.
                trackPollContainerCard.removeAllViews()
                isPlayerOpen=false
                rootPlayer.animate().translationY(0f*resources.displayMetrics.density).setDuration(300)
                    .setInterpolator(LinearInterpolator()).start()
            }

            FormOperation.PLAYER_OPEN2 -> {
                isPlayer2Open=true
                // Points arrQueue at the chosen list before playing, so next, prev and the list
                // rows all use that list.
                when(modePlayer2) {
                    1->StaticValues.arrQueue=StaticValues.arrChart
                    2->StaticValues.arrQueue=StaticValues.arrActiveNewSongs
                    3->StaticValues.arrQueue=StaticValues.arrHistory
                }

                // Plays arrQueue[curTrack], so curTrack must already be a valid index into that
                // list.
                doPlayPlayer2()
                // The container is checked for null because the list is built 800 ms later.
                Handler().postDelayed({if(trackPollContainerCard2!=null) ListHelper.inflateNextTracks(this,layoutInflater,trackPollContainerCard2,isPlayerOpen,modePlayer2)},800)
                if (hasNavBar) {
                    rootPlayer2.animate().translationY(-(heightScreen + 20 * resources.displayMetrics.density)).setDuration(300)
                        .setInterpolator(LinearInterpolator()).start()
                } else {
                    rootPlayer2.animate().translationY(-(heightScreen - 15 * resources.displayMetrics.density)).setDuration(300)
                        .setInterpolator(LinearInterpolator()).start()

                }
            }


            FormOperation.PLAYER_CLOSE2 -> {
                isPlayer2Open=false
                // Clears the rows so the next open of the second card starts with an empty
                // container.
                trackPollContainerCard2.removeAllViewsInLayout()
                rootPlayer2.animate().translationY(0f*resources.displayMetrics.density).setDuration(300)
                    .setInterpolator(LinearInterpolator()).start()
            }

            else -> {}
        }
    }


    /**
     * Dispatches UI commands by msg.what. Menu and player codes go through the throttled state
     * setter, so they are dropped if another change happened within 150 ms. A null message or a
     * code with no branch does nothing.
     */
    override fun handleMessage(msg: Message?) {

        when(msg?.what){
           40->{state= FormOperation.OPENMENU}
           41->{state= FormOperation.CLOSEDMENU}//закрыть меню показать контент
           42->{state= FormOperation.PLAYER_OPEN}
           // arg1 chooses the list (see modePlayer2) and arg2 the starting index; both are stored
           // before the state change so PLAYER_OPEN2 plays the right track.
           43->{modePlayer2=msg!!.arg1;curTrack=msg.arg2
               state= FormOperation.PLAYER_OPEN2}
           39 -> Handler(Looper.getMainLooper()).post { //ставим цвет хэдера плеера
               // The color comes from arg1 alone and is used as an ARGB int, e.g. arg1=1000 gives
               // -8300000+500+4 = -8299496; posting to the main looper lets callers send this code
               // from any thread.
               var color = -Math.abs(msg!!.arg1) * 8300 + msg.arg1 / 2 + msg.arg1 / 250
               if(cardCardTopCard!=null) {
                   cardCardTopCard.setCardBackgroundColor(color)
               }
           }
            44->{
                // Unlike code 43 this leaves state alone: the card does not animate, its list is
                // not rebuilt and arrQueue is not reassigned, so the track comes from the current
                // queue.
                modePlayer2=msg!!.arg1
                curTrack=msg.arg2
                doPlayPlayer2()
            } //запуск проигрывания из чужого листа
            // Moves the second player to the next track in the queue; at the last index nothing
            // happens.
            18->playAnotherNext()
            52->{//смена экрана
                // arg1 is the ViewPager page. On pages 0 and 2 the light-status-bar flag is set
                // only when dark mode is off; page 1 always clears the flags. Assigning 0 also
                // clears any other system UI flags.
                when(msg!!.arg1) {
                    0-> {
                        val decor = window.decorView
                        if (swDarkMode.isChecked) decor.systemUiVisibility=0
                        else decor.systemUiVisibility= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }

                    1-> {
                        val decor = window.decorView
                        decor.systemUiVisibility=0
                    }

                    2-> {
                        val decor = window.decorView
                        if (swDarkMode.isChecked) decor.systemUiVisibility=0
                        else decor.systemUiVisibility= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
            }
            50->{
                // Makes both bars opaque dark gray; the layout-no-limits flag is left as it is.
                changeStatusBar("#333333",false)
            }
            51->{
                // Makes both bars transparent and adds FLAG_LAYOUT_NO_LIMITS, the same call
                // onCreate makes.
                changeStatusBar("#00000000",true)
            }

            36->{ //это по апдейту списков
                // Only lists that are on screen are rebuilt; for the second card the builder is
                // chosen by modePlayer2.
                if(isPlayer2Open){
                    if(modePlayer2==1) ListHelper.updateListChart(this,trackPollContainerCard2)
                    if(modePlayer2==2) ListHelper.updateNewSongsTracks(this,trackPollContainerCard2)
                    if(modePlayer2==3) ListHelper.updateHistoryTracks(this,trackPollContainerCard2,isPlayerOpen)
                }
                if(isPlayerOpen) ListHelper.updateHistoryTracks(this,trackPollContainerCard,isPlayerOpen) //обновить список КБ на основном
            }
        }
    }


    private fun playAnotherNext(){
        // Stops at the last index: with 5 tracks, curTrack goes no higher than 4, and later calls
        // do nothing.
        if(curTrack<StaticValues.arrQueue.size-1) {
            curTrack++
            if(Config.LOG) Log.v("next5555","size :"+StaticValues.arrQueue.size+" curTrack:"+curTrack)
            doPlayPlayer2()
        }
    }


    private fun doPlayPlayer2(){ //когда есть curTrack

        // Throws if curTrack is outside arrQueue, e.g. when it is still -1 because no code 43 or
        // 44 has set it.
        doPlayTrackOnPlayer2(StaticValues.arrQueue[curTrack])
    }



    /**
     * Builds a new PlayerHelper on the second card's views for each track. It then fills in title,
     * artist, vote count, like icon and cover, and rewires the vote, next and prev buttons for
     * that track.
     */
    private fun doPlayTrackOnPlayer2(trackCard2:NewSongsTrack){
        val playerHelperCard2= PlayerHelper(this,
            progressBarCard2,playBtnOnPlayerCard2,
            playBtnOnPlayerCard2,shareBtnCard2)

        // Scrolls back to the top so the swipe-down close works right away for the new track.
        scrollViewCard2.fullScroll(View.FOCUS_UP)
        playerHelperCard2.setTrackForAnotherFile(trackCard2) //тут закидываем ссылку на второй плеер и закидываем ему трек

        playerHelperCard2.setDrawPlay(R.drawable.playbtn_on_playercard)
        playerHelperCard2.setDrawPause(R.drawable.stopbtn_on_playercard)
        playerHelperCard2.playAnotherFileNewSong(trackCard2,modePlayer2,curTrack)

        card_trackCard2.text=trackCard2.short.titleTrack
        card_artistCard2.text=trackCard2.short.titleExecutorFull

        if(trackCard2.poll!=null && trackCard2.poll.balSummaObject!=null) cntPollCardCard2.text=trackCard2.poll.balSummaObject.toString()

        Handler().postDelayed({card_artistCard2.isSelected=true},2000)
        // The listener is replaced for every track, so a vote always goes to the track on screen.
        // It sets the liked icon, shows the count plus one and sends the vote through
        // RequestHelper.
        btn_poll_cardCard2.setOnClickListener { view ->
            // A track without poll data takes no vote.
            if(trackCard2.poll?.balSummaObject==null) return@setOnClickListener
            UIHelper.effectSelectItem(view)
            btn_poll_cardCard2.setImageResource(R.drawable.like_setted)
            // The count plus one is shown at once, without waiting for the request to finish.
            val tmpInt=trackCard2.poll.balSummaObject as Int+1
            cntPollCardCard2.text=tmpInt.toString()
            RequestHelper.pollForTrack(this, trackCard2.poll.uidTrack.toString())
        }

        // A track already in the saved like list shows the set icon and its count plus one; any
        // other track gets the empty like icon for the current theme.
        if(ConfigClass.persDO.containsInLikeList(LikeDO(trackCard2.short.uidTrack.toLong()))) {
            btn_poll_cardCard2.setImageResource(R.drawable.like_setted)
            if(trackCard2.poll!=null) {
                val tmpInt=trackCard2.poll.balSummaObject as Int+1
                cntPollCardCard2.text=tmpInt.toString()
            }
        }
        else {
            if (ConfigClass.DARKMODE) btn_poll_cardCard2.setImageResource(R.drawable.like_dark)
            else btn_poll_cardCard2.setImageResource(R.drawable.like)
        }


        // Cover data comes as a raw object and is converted to Cover before the 450 size URL is
        // passed to Glide.
        val cover=StaticValues.getObject(trackCard2.short.cover, Cover::class.java) as Cover
        Glide.with(this).load(cover.cover450).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(bigCoverCard2);

        // Both buttons are rewired on each track. They move curTrack within arrQueue and replay;
        // prev stops at 0 and next stops at the last index.
        next.setOnClickListener{ playAnotherNext() }
        prev.setOnClickListener{
            if(curTrack>0){
                curTrack--
                doPlayPlayer2()
            }
        } //кнопка на предыдущий трек


    }




    override fun onBackPressed() {
        // Back closes the topmost open view in this order: menu, first card, second card, about
        // page. With none open, the first press shows a toast and the second press exits. Closing
        // the menu or a card resets the count, so an exit always needs two presses in a row.
        if(isMenuOpen) { cntBackPressed=0; state= FormOperation.CLOSEDMENU }
        else if(isPlayerOpen){ cntBackPressed=0; state= FormOperation.PLAYER_CLOSE }
        else if(isPlayer2Open){ cntBackPressed=0; state= FormOperation.PLAYER_CLOSE2 }
        else if(isAboutPageOpen){ isAboutPageOpen=false ;pageLayoutAbout.visibility = View.GONE}
        else{
            cntBackPressed++
            if(cntBackPressed>1) { cntBackPressed=0; super.onBackPressed() } else Toast.makeText(this,"для выхода еще раз нажмите назад",Toast.LENGTH_SHORT).show()
        }
    }

    override fun notifyAboutMsg(msg: Message?) {
    }



    /**
     * Pages 0 to 2 map to the instanse fields of OnAirKt, ChartKt and SearchCard. Because getCount
     * returns 3, PlaceholderFragment is reached only for positions above 2.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when(position){
                0->OnAirKt.instanse
                1->ChartKt.instanse
                2->SearchCard.instanse
                else -> {
                    return PlaceholderFragment.newInstance(position+1)
                }
            }
        }

        override fun getCount(): Int {
            return 3
        }
    }

    var frEvent: FrEvent?=null

    /**
     * The volume keys are consumed here. The music stream moves one step with no sound or
     * vibration, and both seek bars are set to the new level, which fires their initPlayers
     * listeners. All other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                mAudioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
                val volume_level= mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                if(volume_level!=null) {
                    seekBar.progress = volume_level
                    seekBar2.progress = volume_level
                }
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                mAudioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
                val volume_level= mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                if(volume_level!=null) {
                    seekBar.progress = volume_level
                    seekBar2.progress = volume_level
                }
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }


    /**
     * Order matters. The static handle and the audio manager are set first. Screen size and the
     * nav-bar flag are set before initPlayers sizes and animates the cards. The pager exists
     * before code 52 reads the page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Set first so other classes see the activity and can send messages while setup continues.
        isExist=true
        MainActivity.iMsg =this

        mAudioManager=getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Stored globally so other classes can convert dp to px without a context.
        ConfigClass.density=resources.displayMetrics.density

        pageLayoutAbout.visibility = View.GONE

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Temporary: heightScreen is overwritten below with the usable height from getSize.
        heightScreen = displayMetrics.heightPixels
        widthScreen = displayMetrics.widthPixels
        changeStatusBar("#00000000",true)


        // The notification channel must exist before the service is started in the foreground on
        // Android O and later.
        NotificationHelper.createNotificationChannel(this)
        //START SERVICE!
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) this.startForegroundService(Intent(this,PlayerService::class.java).putExtra("isAutoStart",false))
        else this.startService(Intent(this,PlayerService::class.java).putExtra("isAutoStart",false))



        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        // Set up the ViewPager with the sections adapter.
        container.adapter = mSectionsPagerAdapter
        container.setCurrentItem(0)
        // A limit of 5 is more than the 3 pages, so no page fragment is destroyed while swiping.
        container.offscreenPageLimit = 5

        // Each page change is recorded and the status bar is restyled for that page through code
        // 52.
        container.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                positionPage=position
                handleMessage(Message.obtain(null,52,position,0))
            }
        })



        // A missing hardware back or home key is taken below to mean an on-screen navigation bar.
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        val hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()

        Log.v("navBar5555","hasBackKey:"+hasBackKey)
        Log.v("navBar5555","hasHomeKey:"+hasHomeKey)


        var id: Int = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        var hasNav = false
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }


        // getRealSize gives the whole display and getSize the part apps can use; any difference
        // means a bar takes space. Example: 2160 vs 2040 px gives hasNavBar true and heightScreen
        // 2040.
        val point = Point(0, 0)
        val point2 = Point(0, 0)
        windowManager.defaultDisplay.getRealSize(point)
        windowManager.defaultDisplay.getSize(point2)
        heightScreen  = point2.y
        hasNavBar = (point.y !=point2.y )



        // Overrides the size test: a device without a hardware back or home key is assumed to have
        // a bar.
        if(!hasBackKey||!hasHomeKey) hasNavBar=true

        // Only when the two sizes differ does the flag follow system UI visibility: 0 means the
        // bars are shown and a bar is present, any other value means hidden.
        window.decorView.setOnSystemUiVisibilityChangeListener {
        Log.v("navBar5555","visability:"+it+" fl "+ View.SYSTEM_UI_FLAG_FULLSCREEN)
            if(point.y != point2.y) {
                if (it == 0) hasNavBar = true
                else hasNavBar = false
            }
        }



        // Gives the bottom area 90 dp when a navigation bar exists, e.g. 270 px at density 3.
        if(hasNavBar) i2.layoutParams.height=(90*resources.displayMetrics.density).toInt()


        //buttons on botNavBar-  старый бнв
        navMenuSearch.setOnClickListener { container.setCurrentItem(2) }
        // Page indices match SectionsPagerAdapter: 0 OnAirKt, 1 ChartKt, 2 SearchCard.
        navMenuOnAir.setOnClickListener { container.setCurrentItem(0) }
        navMenuChart.setOnClickListener { container.setCurrentItem(1) }

        //закрыть текст о программе
        btnCloseFormAbout.setOnClickListener{
            isAboutPageOpen=false
            pageLayoutAbout.visibility=View.GONE}

        //DOWNLOAD INFORMATION
        Thread { RequestHelper.getNewSongs(this) }.start()
        // The three downloads run in parallel on separate background threads started here, not on
        // the UI thread.
        Thread { RequestHelper.getChart(this) }.start()
        Thread { RequestHelper.getHistoryBroadcast(this) }.start()

        // Styles the status bar for page 0. The page listener was added after setCurrentItem(0),
        // so it did not fire for this first page.
        handleMessage(Message.obtain(null,52,0,0))

        //ибавить listenerы
        initPlayers()

        // Runs after initPlayers, so a saved dark theme recolors views that are already sized and
        // wired.
        setupMenu()

        // Runs last; on Android M and later it may open a system dialog over the activity.
        requestIgnoreBatteryOptimizations()

    }

    /**
     * On API 21 and up, sets both the status bar and the navigation bar to colorHex, which must be
     * a format Color.parseColor accepts. FLAG_LAYOUT_NO_LIMITS is only ever added here; this class
     * never clears it.
     */
    private fun changeStatusBar(colorHex:String,issetFlagsTransparent:Boolean) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.parseColor(colorHex)
            window.navigationBarColor = Color.parseColor(colorHex)
            if(issetFlagsTransparent) window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }




    /**
     * Set by onChangeState; onBackPressed checks it first to close the menu.
     */
    var isMenuOpen=false

    private fun setupMenu(){

        // The saved choice is applied before the listener is attached, so setting isChecked here
        // does not start a second theme change or a second save.
        val isCheckedDarkMode=PersistenceHelper.readFromPrefBoolean(this,"darkmode")
        if(isCheckedDarkMode){
            swDarkMode.isChecked=true
            doDarkTheme()
        }

        // Shows the progress bar, saves the choice at once and switches the theme 300 ms later;
        // both theme methods hide the bar when they finish.
        swDarkMode.setOnCheckedChangeListener { compoundButton, b ->
            menuProgressBar.visibility=View.VISIBLE
            if(b) {
                Handler().postDelayed({doDarkTheme()}, 300)
                PersistenceHelper.saveToPrefBoolean(this,"darkmode",true)
            }else{
                PersistenceHelper.saveToPrefBoolean(this,"darkmode",false)
                Handler().postDelayed({doLightTheme()}, 300)

            }
        }


        llAbout.setOnClickListener {  //about
            // Shows the about page and closes the menu; the close is dropped if another state
            // change happened within the last 150 ms.
            isAboutPageOpen=true
            pageLayoutAbout.visibility=View.VISIBLE
            state= FormOperation.CLOSEDMENU
        }

        llfeedback.setOnClickListener { //отправить отчет
            val to = "apps@support.example"
            val subject = "Сообщение об ошибке"
            val message = "Проблемма:"

            // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the subject
            // and body filled in.
            val email = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",to, null))
            email.putExtra(Intent.EXTRA_SUBJECT, subject)
            email.putExtra(Intent.EXTRA_TEXT, message)

            startActivity(Intent.createChooser(email, "Отправить email..."))

        }

        llrateApp.setOnClickListener { //оцнить приложение

            // Tries the store app first. If starting it throws for any reason, the store page
            // opens in a browser instead.
            val uri = Uri.parse("market://details?id=" + packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // These flags keep the store screen out of this app's history and open it as a
            // separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            try {
                startActivity(goToMarket)
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
            }

        }

    }



    /**
     * Sets the flag first so the fragments and list builders called below read light mode. It then
     * recolors each view, sends code 46 to the three page fragments, rebuilds any open lists,
     * restyles the status bar for the current page and hides the progress bar shown by the switch
     * listener.
     */
    private fun doLightTheme(){
        ConfigClass.DARKMODE=false
        i2.setBackgroundColor(Color.parseColor("#ffffff"))
        main_content.setBackgroundColor(Color.parseColor("#ffffff"))
        textView6.setTextColor(Color.parseColor("#000000"))
        textView4.setTextColor(Color.parseColor("#000000"))
        textView5.setTextColor(Color.parseColor("#000000"))
        mainMenuCardV.setCardBackgroundColor(Color.parseColor("#ffffff"))
        imageView10.setImageResource(R.drawable.main_menu_close_icon)
        textView12.setTextColor(Color.parseColor("#000000"))
        textView15.setTextColor(Color.parseColor("#000000"))
        btnAbout.setTextColor(Color.parseColor("#000000"))
        textView17.setTextColor(Color.parseColor("#000000"))
        textView18.setTextColor(Color.parseColor("#000000"))
        llm1.setBackgroundColor(Color.parseColor("#eeeeee"))
        llm2.setBackgroundColor(Color.parseColor("#eeeeee"))
        llm3.setBackgroundColor(Color.parseColor("#eeeeee"))
        llm4.setBackgroundColor(Color.parseColor("#eeeeee"))
        llm5.setBackgroundColor(Color.parseColor("#eeeeee"))
        imageView6.setImageResource(R.drawable.main_menu_theme_icon)
        imageView77.setImageResource(R.drawable.main_menu_about_icon)
        imageView8.setImageResource(R.drawable.main_menu_review_icon)
        imageView9.setImageResource(R.drawable.main_menu_err_feedback_icon)
        rootPlayer.setBackgroundColor(Color.parseColor("#ffffff"))
        btnCloseForm.setImageResource(R.drawable.btn_close_player)
        textView2Card.setTextColor(Color.parseColor("#000000"))
        openMenuBtnCard.setImageResource(R.drawable.open_menu_icon)
        layoutScrollCard.setBackgroundColor(Color.parseColor("#ffffff"))
        imageViewCard.setImageResource(R.drawable.shadow_filter)
        card_trackCard.setTextColor(Color.parseColor("#000000"))
        card_artistCard.setTextColor(Color.parseColor("#000000"))
        shareBtnCard.setImageResource(R.drawable.likefm_template_share)
        rootPlayer2.setBackgroundColor(Color.parseColor("#ffffff"))
        btnCloseForm2.setImageResource(R.drawable.btn_close_player)
        textView2Card2.setTextColor(Color.parseColor("#000000"))
        openMenuBtnCard2.setImageResource(R.drawable.open_menu_icon)
        layoutScrollCard2.setBackgroundColor(Color.parseColor("#ffffff"))
        imageViewCard2.setImageResource(R.drawable.shadow_filter)
        card_trackCard2.setTextColor(Color.parseColor("#000000"))
        card_artistCard2.setTextColor(Color.parseColor("#000000"))
        shareBtnCard2.setImageResource(R.drawable.likefm_template_share)
        prev.setImageResource(R.drawable.prev)
        next.setImageResource(R.drawable.next)
        textView112.setTextColor(Color.parseColor("#000000"))
        textView113.setTextColor(Color.parseColor("#000000"))
        cntPollCardCard.setTextColor(Color.parseColor("#444444"))
        cntPollCardCard2.setTextColor(Color.parseColor("#444444"))
        textAbout1.setTextColor(Color.parseColor("#333333"))
        textView20.setTextColor(Color.parseColor("#353639"))
        textView22.setTextColor(Color.parseColor("#353639"))
        about.setBackgroundColor(Color.parseColor("#ffffff"))
        btnCloseFormAbout.setImageResource(R.drawable.btn_close_player)


        // Each fragment handle is nullable; a fragment whose handle is not set is skipped.
        OnAirKt.iMsg?.handleMessage(Message.obtain(null,46,0,0))
        ChartKt.iMsg?.handleMessage(Message.obtain(null,46,0,0))
        SearchCard.iMsg?.handleMessage(Message.obtain(null,46,0,0))


        if(isPlayerOpen) ListHelper.updateHistoryTracks(this,trackPollContainerCard,isPlayerOpen) //обновить список КБ на основном
        if(isPlayer2Open&&modePlayer2==1) ListHelper.updateListChart(this,trackPollContainerCard2)
        if(isPlayer2Open&&modePlayer2==2) ListHelper.updateNewSongsTracks(this,trackPollContainerCard2)
        if(isPlayer2Open&&modePlayer2==3) ListHelper.updateHistoryTracks(this,trackPollContainerCard2,isPlayerOpen)
        handleMessage(Message.obtain(null,52,positionPage,0)) //нужно отловить и поменять цвет статус бара


        menuProgressBar.visibility=View.GONE
    }


    /**
     * Mirror of doLightTheme with dark colors and code 45. setupMenu also calls it at startup when
     * the saved choice is dark, before the switch listener is attached.
     */
    private fun doDarkTheme(){
        ConfigClass.DARKMODE=true
        i2.setBackgroundColor(Color.parseColor("#353639"))
        main_content.setBackgroundColor(Color.parseColor("#353639"))
        textView6.setTextColor(Color.parseColor("#DCDCDC"))
        textView4.setTextColor(Color.parseColor("#DCDCDC"))
        textView5.setTextColor(Color.parseColor("#DCDCDC"))
        mainMenuCardV.setCardBackgroundColor(Color.parseColor("#353639"))
        imageView10.setImageResource(R.drawable.main_menu_close_icon_dark)
        textView12.setTextColor(Color.parseColor("#DCDCDC"))
        textView15.setTextColor(Color.parseColor("#DCDCDC"))
        btnAbout.setTextColor(Color.parseColor("#DCDCDC"))
        textView17.setTextColor(Color.parseColor("#DCDCDC"))
        textView18.setTextColor(Color.parseColor("#DCDCDC"))
        llm1.setBackgroundColor(Color.parseColor("#16DCDCDC"))
        llm2.setBackgroundColor(Color.parseColor("#16DCDCDC"))
        llm3.setBackgroundColor(Color.parseColor("#16DCDCDC"))
        llm4.setBackgroundColor(Color.parseColor("#16DCDCDC"))
        llm5.setBackgroundColor(Color.parseColor("#16DCDCDC"))
        imageView6.setImageResource(R.drawable.main_menu_theme_icon_dark)
        imageView77.setImageResource(R.drawable.main_menu_about_icon_dark)
        imageView8.setImageResource(R.drawable.main_menu_review_icon_dark)
        imageView9.setImageResource(R.drawable.main_menu_err_feedback_icon_dark)
        rootPlayer.setBackgroundColor(Color.parseColor("#232426"))
        btnCloseForm.setImageResource(R.drawable.btn_close_player_dark)
        textView2Card.setTextColor(Color.parseColor("#DCDCDC"))
        openMenuBtnCard.setImageResource(R.drawable.open_menu_icon_dark)
        layoutScrollCard.setBackgroundColor(Color.parseColor("#232426"))
        imageViewCard.setImageResource(R.drawable.shadow_filter_dark)
        card_trackCard.setTextColor(Color.parseColor("#DCDCDC"))
        card_artistCard.setTextColor(Color.parseColor("#DCDCDC"))
        shareBtnCard.setImageResource(R.drawable.likefm_template_share_dark)
        rootPlayer2.setBackgroundColor(Color.parseColor("#232426"))
        btnCloseForm2.setImageResource(R.drawable.btn_close_player_dark)
        textView2Card2.setTextColor(Color.parseColor("#DCDCDC"))
        openMenuBtnCard2.setImageResource(R.drawable.open_menu_icon_dark)
        layoutScrollCard2.setBackgroundColor(Color.parseColor("#232426"))
        imageViewCard2.setImageResource(R.drawable.shadow_filter_dark)
        card_trackCard2.setTextColor(Color.parseColor("#DCDCDC"))
        card_artistCard2.setTextColor(Color.parseColor("#DCDCDC"))
        shareBtnCard2.setImageResource(R.drawable.likefm_template_share_dark)
        textView112.setTextColor(Color.parseColor("#DCDCDC"))
        textView113.setTextColor(Color.parseColor("#FFFFFF"))
        prev.setImageResource(R.drawable.prev_dark)
        next.setImageResource(R.drawable.next_dark)
        textAbout1.setTextColor(Color.parseColor("#DCDCDC"))
        textView20.setTextColor(Color.parseColor("#DCDCDC"))
        textView22.setTextColor(Color.parseColor("#DCDCDC"))
        cntPollCardCard.setTextColor(Color.parseColor("#DCDCDC"))
        cntPollCardCard2.setTextColor(Color.parseColor("#DCDCDC"))
        about.setBackgroundColor(Color.parseColor("#000000"))
        btnCloseFormAbout.setImageResource(R.drawable.btn_close_player_dark)


        OnAirKt.iMsg?.handleMessage(Message.obtain(null,45,0,0))
        ChartKt.iMsg?.handleMessage(Message.obtain(null,45,0,0))
        SearchCard.iMsg?.handleMessage(Message.obtain(null,45,0,0))


        if(isPlayerOpen) ListHelper.updateHistoryTracks(this,trackPollContainerCard,isPlayerOpen) //обновить список КБ на основном
        if(isPlayer2Open&&modePlayer2==1) ListHelper.updateListChart(this,trackPollContainerCard2)
        if(isPlayer2Open&&modePlayer2==2) ListHelper.updateNewSongsTracks(this,trackPollContainerCard2)
        if(isPlayer2Open&&modePlayer2==3) ListHelper.updateHistoryTracks(this,trackPollContainerCard2,isPlayerOpen)
        handleMessage(Message.obtain(null,52,positionPage,0)) //нужно отловить и поменять цвет статус бара


        menuProgressBar.visibility=View.GONE
    }



    /**
     * Sizes the four player cards, sets up swipe and tap closing, builds the first card's
     * PlayerHelper and links both volume bars to the music stream. It needs widthScreen and
     * mAudioManager from onCreate.
     */
    private fun initPlayers(){


        val params = cardCard?.layoutParams
        // The inner card is a square of screen width minus 30 dp, e.g. 1080 - 30*3 = 990 px; the
        // top card below is a full-width square.
        params?.height = (widthScreen*1-30*resources.displayMetrics.density).toInt() // minus padding of scroolview
        params?.width = params?.height?.toInt()!!
        cardCard?.layoutParams = params

        val paramsTop = cardCardTopCard?.layoutParams
        paramsTop?.height = (widthScreen*1).toInt()
        paramsTop?.width = paramsTop?.height?.toInt()!!
        cardCardTopCard?.layoutParams = paramsTop


        val params3 = cardCard2?.layoutParams
        params3?.height = (widthScreen*1-30*resources.displayMetrics.density).toInt()
        params3?.width = params3?.height?.toInt()!!
        cardCard2?.layoutParams = params3

        val paramsTop3 = cardCardTopCard2?.layoutParams
        paramsTop3?.height = (widthScreen*1).toInt()
        paramsTop3?.width = paramsTop3?.height?.toInt()!!
        cardCardTopCard2?.layoutParams = paramsTop3


        // A touch counts as a swipe down when the previous event came 11 to 99 ms earlier, the
        // finger moved more than 40 px down and the view is at the top. Example: y 500 then 560
        // within 50 ms closes the card. Returning false keeps normal scrolling.
        scrollViewCard.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                var dt=System.currentTimeMillis()-scrviewTmpDT
                if(dt in 11..99&&motionEvent!!.y-scrviewTmpY>40&&scrollViewCard.scrollY==0){
                    state= FormOperation.PLAYER_CLOSE
                }

                scrviewTmpY=motionEvent!!.y
                scrviewTmpDT=System.currentTimeMillis()
                return false//true Блокирует скроолинг
            }
        })

        // Any touch event on the top area asks to close, including the first down. The 150 ms
        // guard in the state setter drops the rest of that gesture's events.
        rootPlayerTopL.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                state= FormOperation.PLAYER_CLOSE

                return false //true Блокирует то, что снизу
            }
        })

        rootPlayer2TopL.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                state= FormOperation.PLAYER_CLOSE2

                return false //true Блокирует то, что снизу
            }
        })


        // Same swipe rule as the first card, using the same two shared fields.
        scrollViewCard2.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                var dt=System.currentTimeMillis()-scrviewTmpDT
                if(dt in 11..99&&motionEvent!!.y-scrviewTmpY>40&&scrollViewCard2.scrollY==0){
                    state= FormOperation.PLAYER_CLOSE2
                }


                scrviewTmpY=motionEvent!!.y
                scrviewTmpDT=System.currentTimeMillis()
                return false//true Блокирует скроолинг
            }
        })



        // The first card's helper gets the play, cover, title, vote and share views and the
        // COMMON_PLAYER_CARD type; the null arguments fill slots this card does not supply.
        playerHelperCard= PlayerHelper(this,
            playBtnOnPlayerCard,
            playBtnOnPlayerCard, bigCoverCard,null,
            card_artistCard,card_trackCard,PlayerHelper.Companion.TypePlayer.COMMON_PLAYER_CARD,
            null,null,null,null,cntPollCardCard,btn_poll_cardCard,shareBtnCard,null)

        playerHelperCard?.setDrawPlay(R.drawable.playbtn_on_playercard)
        playerHelperCard?.setDrawPause(R.drawable.stopbtn_on_playercard)



        val volume_level = mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxvolume=mAudioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Both bars are set up only when the audio manager returned both values; each bar's range
        // runs from 0 to the stream maximum.
        if(volume_level!=null&&maxvolume!=null){
            seekBar.max=maxvolume
            seekBar!!.progress = volume_level
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                // Writes the level to the stream and copies it to the other bar. That copy fires
                // the other bar's listener, which writes the same value back; the exchange then
                // stops, because the value no longer changes.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_VIBRATE)
                    seekBar2.progress=progress
                    if(progress==0) imageView11.setImageResource(R.drawable.btn_sound_off) else imageView11.setImageResource(R.drawable.btn_sound_on)
                }
            })
            imageView11.setOnClickListener{
                // Mute keeps the level in tempSoundVolume and unmute restores it. If the volume
                // started at 0, unmuting gives 1.
                if(seekBar.progress==0) {
                    seekBar.progress=tempSoundVolume
                    imageView11.setImageResource(R.drawable.btn_sound_on)
                }
                else {
                    tempSoundVolume = seekBar.progress
                    seekBar.progress = 0
                    imageView11.setImageResource(R.drawable.btn_sound_off)
                }
                mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.progress, AudioManager.FLAG_VIBRATE)
                seekBar2.progress=seekBar.progress
            }



            seekBar2.max=maxvolume
            seekBar2!!.progress = volume_level
            seekBar2.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_VIBRATE)
                    this@MainActivity.seekBar.progress=progress
                    if(progress==0) imageView112.setImageResource(R.drawable.btn_sound_off) else imageView112.setImageResource(R.drawable.btn_sound_on)
                }
            })
            // Same mute toggle as the first bar, sharing tempSoundVolume, so either icon can undo
            // the other's mute.
            imageView112.setOnClickListener{
                if(seekBar2.progress==0) {
                    seekBar2.progress=tempSoundVolume
                    imageView112.setImageResource(R.drawable.btn_sound_on)
                }
                else {
                    tempSoundVolume = seekBar2.progress
                    seekBar2.progress = 0
                    imageView112.setImageResource(R.drawable.btn_sound_off)
                }
                mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar2.progress, AudioManager.FLAG_VIBRATE)
                seekBar.progress=seekBar2.progress
            }
        }
        // Both menu buttons go through the static handle, which points to this activity once
        // onCreate has set it.
        openMenuBtnCard2.setOnClickListener{iMsg?.handleMessage(Message.obtain(null,40,0,0)) }
        openMenuBtnCard.setOnClickListener{iMsg?.handleMessage(Message.obtain(null,40,0,0)) }
        btnCloseForm.setOnClickListener{ state= FormOperation.PLAYER_CLOSE } //клавиша закрыть и вниз нижний
        btnCloseForm2.setOnClickListener{ state= FormOperation.PLAYER_CLOSE2  } //клавиша закрыть и вниз нижний


        handleMessage(Message.obtain(null,35,0,0))
    }

    override fun onStart() {
        super.onStart()
        // Marks the activity visible again after onStop, including when it comes back from the
        // background.
        isExist=true
    }

    override fun onStop() {
        // isExist is cleared whenever the activity is no longer visible, not only when it is
        // destroyed, and set again in onStart.
        isExist=false
        super.onStop()
    }

    override fun onDestroy() {
        // Clears the shared StaticValues lists before releasing the helper and timers and stopping
        // PlayerService, so a new activity instance starts with empty lists.
        StaticValues.arrActiveBlockPoll.clear()
        StaticValues.arrActiveNewSongs.clear()
        StaticValues.arrChart.clear()
        StaticValues.arrHistory.clear()
        StaticValues.arrQueue.clear()
        isExist=false
        playerHelperCard?.remove()
        ListHelper.disposeTimers()

        stopService(Intent(this, PlayerService::class.java))

        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The settings item is consumed with no action.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    class PlaceholderFragment : Fragment() {

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Inflates fragment_main without attaching it; the fragment manager adds it to the
            // container.
            return inflater.inflate(R.layout.fragment_main, container, false)
        }

        companion object {
            /**
             * The fragment argument representing the section number for a
             * fragment.
             */
            private val ARG_SECTION_NUMBER = "section_number"

            /**
             * Returns a new instance of this fragment for the given section
             * number.
             */
            fun newInstance(sectionNumber: Int): PlaceholderFragment {
                // The section number is stored in the arguments bundle, which the platform keeps
                // when it re-creates the fragment.
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                fragment.arguments = args
                return fragment
            }
        }
    }


    private fun checkPermission(root:View){

        // Requests RECORD_AUDIO only if it has not been granted. When the system advises an
        // explanation, a snackbar that stays until acted on appears on root, and the request runs
        // when OK is tapped.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                Snackbar.make(root, R.string.permission_record_audio_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok) {
                    ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSIONS_REQUEST_RECORD_AUDIO)
                }.show()
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    PERMISSIONS_REQUEST_RECORD_AUDIO)
            }
        }
    }

    /**
     * On Android M and later, opens the system dialog asking to exempt the app from battery
     * optimization unless it is already exempt. Any failure is printed and otherwise ignored.
     */
    private fun requestIgnoreBatteryOptimizations() {
        try {
            // A null PowerManager is turned into an exception caught below, so no dialog is
            // attempted.
            val pwi: PowerManager?=getSystemService(Context.POWER_SERVICE) as PowerManager?
            if(pwi==null) throw NullPointerException()
            var isIgnoring = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isIgnoring = pwi.isIgnoringBatteryOptimizations(packageName)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isIgnoring) {
                try {
                    val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    intent.data = Uri.parse("package:ru.talsaro.likefm")
                    // Started with request code 1703; a failure to start it is caught by the inner
                    // handler.
                    startActivityForResult(intent, 1703)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
