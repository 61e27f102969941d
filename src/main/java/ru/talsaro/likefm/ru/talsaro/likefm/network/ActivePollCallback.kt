/*
 * Handles the active block-poll response. It derives poll timing into MainActivity fields,
 * remembers the block uid in Config, replaces the shared track list, and notifies the player and
 * the on-air screen. It also restarts a 10-second timer whose ticks call
 * RequestHelper.getActivePoll. That response comes back here, so each handled response schedules
 * the next poll. Any failure is printed and skipped.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.content.Context
import android.os.Message
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import ru.talsaro.likefm.Config
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity
import ru.talsaro.likefm.PlayerHelper
import ru.talsaro.likefm.core.StaticValues
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.ActiveBlockPoll
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Track
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst

class ActivePollCallback(private val ctx: Context) : HelperCallbackFirst() {
    override fun run() {
        try {
            val answer: ActiveBlockPoll = result as ActiveBlockPoll
            val dateEnd = answer.result.blockPoll.timeEndPoll
            val dateStart = answer.result.blockPoll.timeStartPoll
            val timeLeft = answer.result.blockPoll.timeLeft
            MainActivity.timeLeftPoll = timeLeft.toInt()
            MainActivity.durationPoll = (dateEnd - dateStart)
            // Progress is the elapsed part: start 1000, end 1600 and timeLeft 200 give a duration
            // of 600 and a progress of 400, in whatever unit the server sends.
            MainActivity.progressPoll = MainActivity.durationPoll - MainActivity.timeLeftPoll
            PlayerHelper.handleMessageS(Message.obtain(null, 33))
            Config.activePollBlockUid = answer.result.blockPoll.uid.toLong()
            RequestHelper.observPoll = Observable.interval(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            // Disposing the old subscription first keeps only one timer chain alive. A failure
            // before this point leaves the previous timer running.
            if (RequestHelper.subsPoll != null) {
                RequestHelper.subsPoll?.dispose()
            }
            RequestHelper.subsPoll = RequestHelper.observPoll?.subscribe(Consumer { RequestHelper.getActivePoll(ctx) })
            //всё стираем
            StaticValues.arrActiveBlockPoll.clear()
            for (track: Track in answer.result.tracks) {
                StaticValues.arrActiveBlockPoll.add(track)
            }
            //обновляем голосование
            OnAirKt.handleMessageS(Message.obtain(null, 35))
        } catch (t:  Throwable){ t.printStackTrace() }
    }
}
