/*
 * Delivers code 43 to MainActivity's static message handler, with the player mode and current
 * track as the message's two integer arguments; when that handler is null, the safe call drops the
 * request silently.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.domain.interactors

import android.os.Message
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity

class OpenCardPlayer2 {
    companion object {
        fun invoke(modePlayer: Int,curTrack: Int) {
            // Message code 43 asks the main screen to open the player card
            MainActivity.iMsg?.handleMessage(
                Message.obtain(
                    null,
                    43,
                    modePlayer,
                    curTrack
                )
            )
        }
    }
}
