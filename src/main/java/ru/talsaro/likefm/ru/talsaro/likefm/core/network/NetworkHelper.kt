/*
 * Fetches Retrofit responses through a database cache, with retries and periodic repeats, all
 * keyed by a request id string. getCachedRestAPI serves a cached JSON string parsed by Gson when
 * DB returns one; otherwise getNetworkRequest enqueues the call. A successful response is cached
 * as JSON and handed to the HelperCallbackFirst through its result, response and call before run.
 * Failures and error statuses schedule GetNextRetry tasks on per-id timers.
 * getCachedRestAPIRepeated also chains GetNextRepeat tasks every interval seconds, and all of this
 * state lives in companion maps shared by every request.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.core.network

import android.content.Context

import com.google.gson.Gson

import java.lang.reflect.Type
import java.util.Timer
import java.util.TimerTask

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
         * True once an attempt for the id has been sent. It is set before the first enqueue, reset
         * to false by any HTTP response, and left true by a network failure, so later sends take
         * the clone branch.
         */
        var isRetry = HashMap<String, Boolean>()
        /**
         * Per-request timers: retryTimers holds a request's pending retry, repeatTimers its next
         * repeat.
         */
        var retryTimers = HashMap<String, Timer>()
        var repeatTimers = HashMap<String, Timer>()

        fun getRequestHeader(): HashMap<String, String> {
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            headers["Accept-Charset"] = "utf-8"
            headers["Referer"] = "ru.like.android.m"
            // A new map is built on each call. The User-Agent joins the app name and version,
            // giving for example AndroidApp_Name_1.0.
            headers["User-Agent"] = "AndroidApp_" + ConfigClass.AppName + "_" + ConfigClass.version
            return headers
        }

        @Synchronized
        fun <T> getCachedRestAPIRepeated(
            ctx: Context, idRequest: String, type: Type,
            timeout: Long, first: HelperCallbackFirst, call: Call<T>, interval: Int
        ) {

            // Each run first serves the data from the cache or the network, and only then
            // schedules the next run. interval is in seconds, so 30 gives a 30000 ms delay, and 0
            // means a single fetch.
            getCachedRestAPI(ctx, idRequest, type, timeout, first, call)
            if (interval !=0) {

                // Cancels this request's pending retry timer before scheduling the next repeat.
                if (retryTimers[idRequest] != null) {
                    retryTimers[idRequest]!!.cancel()
                    retryTimers[idRequest]!!.purge()
                    retryTimers.remove(idRequest)
                }
                // recreate new, ending this request's previous repeat timer
                repeatTimers[idRequest]?.cancel()
                repeatTimers[idRequest] = Timer()


                var mt: TimerTask = GetNextRepeat<T>(
                    ctx, idRequest,
                    type, timeout, first, call, interval
                )
                // This is a single delayed run, not a fixed-rate schedule. Repetition comes only
                // from GetNextRepeat calling this method again.
                repeatTimers[idRequest]?.schedule(mt, (interval*1000).toLong())

            }
        }

        @Synchronized
        fun <T> getCachedRestAPI(ctx: Context, idRequest: String, type: Type, timeout: Long, first: HelperCallbackFirst, call: Call<T>) {
            // getCache is passed the timeout. A null result sends the request over the network
            // instead.
            val previousJsonStr = DB.getInstance(ctx).getCache(idRequest, timeout)
            if (previousJsonStr == null) {
                getNetworkRequest(ctx,idRequest,type,
                    timeout,
                    first, call
                )
            } else {
                // type must describe T for Gson to build the right object. On a cache hit,
                // first.response and first.call are not set and keep whatever they held before.
                first.result = Gson().fromJson<T>(previousJsonStr, type)
                first.run()
            }
        }

        @Synchronized
        private fun <T> getNetworkRequest(ctx: Context, idRequest: String, type: Type, timeout: Long, first: HelperCallbackFirst, call1: Call<T>?) {
            // Once an id has been attempted, a clone is always sent, because a Retrofit Call can
            // be enqueued only once. The callback still receives the original call1, so later
            // retries clone from it again.
            if (isRetry[idRequest] == true) {
                var call: Call<T>? = null
                if (call1 != null) {
                    call = call1.clone()
                    if (call != null) {
                        call.enqueue(callback(ctx,idRequest,type, timeout, first, call1))
                    }
                }
            } else {
                // The flag is set before sending so that onFailure schedules a retry for this
                // attempt.
                isRetry[idRequest] = true
                // On the first attempt the call itself is sent; one that has already executed (a
                // repeat, or a retry after a response) is sent as a clone.
                if (!call1!!.isExecuted) {
                    call1.enqueue(callback(ctx,idRequest,type, timeout, first, call1))
                } else {
                    call1.clone().enqueue(callback(ctx,idRequest,type, timeout, first, call1))
                }
            }
        }

        private fun <T> callback(ctx: Context, idRequest: String, type: Type, timeout: Long, first: HelperCallbackFirst, call1: Call<T>): Callback<T> {
            return object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    try {
                        //retry
                        if (isRetry[idRequest] == true) {
                            isRetry[idRequest] = true
                            retryTimers[idRequest] = Timer()


                            var mt: TimerTask = GetNextRetry(ctx, idRequest,
                                type, timeout, first, call1
                            )
                            retryTimers[idRequest]?.schedule(mt, 10000)
                        }
                    } catch (th: Throwable) {
                        th.printStackTrace()
                    }
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // Any HTTP response, successful or not, clears the flag, so the next send for
                    // this id goes through the first-attempt path.
                    isRetry[idRequest] = false
                    if (response.isSuccessful) {
                        // The body is serialised with Gson and stored under idRequest, the same
                        // form that getCachedRestAPI later parses back with type.
                        val result = Gson().toJson(response.body())
                        DB.getInstance(ctx).insertToCache(idRequest, result)
                        first.result = response.body()
                        first.response = response
                        first.call = call
                        first.run()
                    } else {
                        // An unsuccessful HTTP status replaces this request's pending retry timer
                        // and retries after 5 seconds.
                        if (retryTimers[idRequest] != null) {
                            retryTimers[idRequest]!!.cancel()
                            retryTimers[idRequest]!!.purge()
                            retryTimers.remove(idRequest)
                        }
                        retryTimers[idRequest] = Timer()


                        var mt: TimerTask = GetNextRetry(ctx, idRequest,
                            type, timeout, first, call1
                        )
                        retryTimers[idRequest]?.schedule(mt,  5000)
                    }
                }
            }
        }


    }
}
