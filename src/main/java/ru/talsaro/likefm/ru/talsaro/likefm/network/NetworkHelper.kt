/*
 * Serves API results from a local string cache or, on a miss, from a Retrofit call, delivering
 * them by setting fields on a HelperCallbackFirst and calling run. Control flows from
 * getCachedRestAPIRepeated to getCachedRestAPI. A cache hit is parsed with Gson; otherwise
 * getNetworkRequest enqueues the call with a callback that caches successful bodies and schedules
 * GetNextRetry tasks on failure. Three companion maps keyed by request id hold state shared across
 * calls: retry timers, repeat timers and an isRetry flag.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.network

import android.content.Context

import com.google.gson.Gson

import java.lang.reflect.Type
import java.util.Timer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.DB
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.GetNextRetry
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst

class NetworkHelper {
    companion object {
        /**
         * Per request id: retryTimers holds the retry task after a failed request; repeatTimers
         * holds the next periodic repeat.
         */
        var retryTimers: HashMap<String, Timer> = HashMap()
        var repeatTimers: HashMap<String, Timer> = HashMap()
        /**
         * A null or false value makes the next getNetworkRequest set it true and enqueue the
         * original call, or a clone if that call has already run. A true value means a clone is
         * enqueued. onResponse resets it to false.
         */
        var isRetry: HashMap<String, Boolean?> = HashMap()

        /**
         * get headers for all requests
         */
        fun getRequestHeader(): HashMap<String, String> {
            // A fresh map is built on every call, so callers may change it freely.
            val map: HashMap<String, String> = HashMap()
            map["Content-Type"] = "application/json"
            map["Accept-Charset"] = "utf-8"
            map["User-Agent"] = "AndroidApp_" + ConfigClass.AppName.toString() + "_" + ConfigClass.version
            return map
        }

        /**
         * get cashed data or via request to server, repeated every `interval` seconds
         */
        @Synchronized
        fun <T> getCachedRestAPIRepeated(ctx: Context, idRequest: String, type: Type, timeout: Long, callback: HelperCallbackFirst, call: Call<T>, interval: Int) {
            // Delivers the data once immediately; an interval of 0 means nothing further is
            // scheduled.
            getCachedRestAPI(ctx, idRequest, type, timeout, callback, call)
            if (interval != 0) {
                // Starting a new repeat cancels this request's pending retry timer and its previous
                // repeat timer.
                if (retryTimers[idRequest] != null) {
                    retryTimers[idRequest]!!.cancel()
                    retryTimers[idRequest]!!.purge()
                    retryTimers.remove(idRequest)
                }
                repeatTimers[idRequest]?.cancel()
                // A new Timer is created each time because a cancelled java.util.Timer cannot
                // schedule further tasks.
                repeatTimers[idRequest] = Timer()
                val mMyTimerTask = GetNextRepeat(ctx, idRequest, type, timeout, callback, call, interval)
                // interval is in seconds: 30 becomes a delay of 30000 ms, computed as an Int and
                // then widened to Long.
                repeatTimers[idRequest]?.schedule(mMyTimerTask, (interval * 1000).toLong())
            }
        }

        /**
         * get cashed data or via request to server
         */
        @Synchronized
        fun <T> getCachedRestAPI(ctx: Context, idRequest: String, type: Type, timeout: Long, callback: HelperCallbackFirst, call: Call<T>) {
            // A null result counts as a miss and sends the request to the network; a non-null
            // string is parsed with Gson into type.
            val cash = DB.getInstance(ctx).getCache(idRequest, timeout)
            if (cash == null) {
                getNetworkRequest(ctx, idRequest, type, timeout, callback, call)
            } else {
                // A cache hit sets only result, so response and call on the callback keep whatever
                // an earlier network delivery left there.
                val result = Gson().fromJson<Any>(cash, type)
                callback.result = result
                callback.run()
            }
        }

        /**
         * run network request
         */
        @Synchronized
        private fun <T> getNetworkRequest(ctx: Context, idRequest: String, type: Type, timeout: Long, helperCallback: HelperCallbackFirst, call: Call<T>?) {
            if (isRetry[idRequest] != null && isRetry[idRequest]!!) {
                // a call can be enqueued only once, so repeated requests use a clone
                val callingClone: Call<T>
                // If call or its clone is null, the attempt ends here without changing isRetry or
                // scheduling anything.
                val returnCall = call ?: return
                callingClone = returnCall.clone() ?: return
                // The callback receives the original call rather than the clone, so later retries
                // clone from it again.
                callingClone.enqueue(callback(ctx, idRequest, type, timeout, helperCallback, call))
            } else {
                isRetry[idRequest] = true
                // On a first request the original call is enqueued; one that has already run (a
                // repeat, or a retry after a response) is enqueued as a clone.
                if (!call!!.isExecuted) {
                    call.enqueue(callback(ctx, idRequest, type, timeout, helperCallback, call))
                } else {
                    call.clone().enqueue(callback(ctx, idRequest, type, timeout, helperCallback, call))
                }
            }
        }

        private fun <T> callback(ctx: Context, idRequest: String, type: Type, timeout: Long, helperCallback: HelperCallbackFirst, call1: Call<T>): Callback<T> {
            return object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    try {
                        // A failure schedules a retry after 10 s only while isRetry is true for
                        // this id. getNetworkRequest sets that flag before enqueuing, and
                        // onResponse clears it.
                        if (isRetry[idRequest] != null && isRetry[idRequest]!!) {
                            isRetry[idRequest] = true
                            retryTimers[idRequest] = Timer()
                            val mMyTimerTask = GetNextRetry(ctx, idRequest, type, timeout, helperCallback, call1)
                            retryTimers[idRequest]?.schedule(mMyTimerTask, 10000)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // Any response, whether it succeeds or carries an error status, clears the
                    // flag, so the next request for this id takes the else branch of
                    // getNetworkRequest.
                    isRetry[idRequest] = false
                    if (response.isSuccessful) {
                        val bodyAnswer = response.body()
                        val gson = Gson()
                        // The body is serialized back to JSON so that getCachedRestAPI can later
                        // parse it with the same type.
                        val strResult = gson.toJson(bodyAnswer)
                        DB.getInstance(ctx).insertToCache(idRequest, strResult)
                        // A network success delivers result, response and call together before
                        // running the callback.
                        helperCallback.result = response.body()
                        helperCallback.response = response
                        helperCallback.call = call
                        helperCallback.run()
                        return
                    } else {
                        // An error status replaces this request's pending retry with a single one 5 s
                        // later.
                        if (retryTimers[idRequest] != null) {
                            retryTimers[idRequest]!!.cancel()
                            retryTimers[idRequest]!!.purge()
                            retryTimers.remove(idRequest)
                        }
                        retryTimers[idRequest] = Timer()
                        val mMyTimerTask = GetNextRetry(ctx, idRequest, type, timeout, helperCallback, call1)
                        retryTimers[idRequest]?.schedule(mMyTimerTask, 5000)
                    }
                }
            }
        }
    }
}
