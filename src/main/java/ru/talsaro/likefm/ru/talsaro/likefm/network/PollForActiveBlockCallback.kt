/*
 * Handles the reply to a vote in the active block poll. When the result equals the expected
 * confirmation text, it reads the block and track uids back from the request path, persists them
 * and sends code 36 to the on-air screen.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.content.Context
import android.os.Message
import ru.talsaro.likefm.Config
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.Utils.PersistenceHelper
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.PollForTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst

class PollForActiveBlockCallback(private val ctx: Context) : HelperCallbackFirst() {
    override fun run() {
        try {
            val answer: PollForTrack = result as PollForTrack
            if (answer.result == "Голос успешно засчитан") {
                //обновить активные голоса
                val url = this.response.raw().request().url().pathSegments()
                // The uids come from path segments 3 and 4 of the sent request. Only a block
                // different from the stored one is saved, so a repeat vote in the same block keeps
                // the first track. Too few or non-numeric segments throw and are caught.
                if (Config.likeActiveBlock_uidBlock != url[3].toLong()) {
                    Config.likeActiveBlock_uidBlock = url[3].toLong()
                    Config.likeActiveBlock_uidTrack = url[4].toLong()
                    ConfigClass.persDO.setactiveBlockUIDBlock(Config.likeActiveBlock_uidBlock)
                    ConfigClass.persDO.setactiveBlockUIDTrack(Config.likeActiveBlock_uidTrack)
                    PersistenceHelper.savePersDO(ctx, ConfigClass.persDO)
                    OnAirKt.handleMessageS(Message.obtain(null, 36, 0, 0))
                }
            }
        } catch (t: Exception) { t.printStackTrace() }
    }
}
