/*
 * Checks the single-track vote reply for status 1 and then reads the request's path segments. A
 * wrong result type or any other exception is printed and ignored.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.PollForTrack
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst

class PollForTrackCallback : HelperCallbackFirst() {
override fun run() {
        try {
            val answer: PollForTrack = result as PollForTrack
            if (answer.status !== null && answer.status == 1) {
                val url = this.response.raw().request().url().pathSegments()
            }
        } catch (t: Exception) { t.printStackTrace() }
    }
}
