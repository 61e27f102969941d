/*
 * A TimerTask that, when fired, reruns NetworkHelper.getCachedRestAPIRepeated with its stored
 * arguments, which serves the data again and schedules the next repeat. timeout must be non-null,
 * or run throws.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.content.Context

import java.lang.reflect.Type
import java.util.TimerTask

import retrofit2.Call

import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst

class GetNextRepeat<T>
    (var ctx: Context,
     var idRequest: String,
     var type: Type,
     var timeout: Long?,
     var callback: HelperCallbackFirst,
     var call: Call<T>,
     var interval: Int) : TimerTask() {
    override fun run() {
        NetworkHelper.getCachedRestAPIRepeated(ctx, idRequest, type, timeout!!, callback, call, interval)
    }
}
