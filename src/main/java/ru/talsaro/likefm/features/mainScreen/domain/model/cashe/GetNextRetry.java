/*
 * A TimerTask that, when a Timer fires it, repeats a cached REST request by passing its stored
 * context, request id, result Type, timeout, callback and Retrofit Call to
 * NetworkHelper.Companion.getCachedRestAPI. All values are fixed in the constructor, so each
 * firing repeats the same request.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.cashe;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.TimerTask;

import retrofit2.Call;

import ru.talsaro.likefm.ru.talsaro.likefm.core.network.NetworkHelper;

public class GetNextRetry<T> extends TimerTask {
        Context ctx;
        String idRequest;
        Type type;
        HelperCallbackFirst callback;
        Call<T> call;
        Long timeout;

        public GetNextRetry(Context ctx, String idRequest, Type type, Long timeout, HelperCallbackFirst callback, Call<T> call) {
            this.ctx = ctx;
            this.idRequest = idRequest;
            this.type = type;
            this.callback = callback;
            this.call = call;
            this.timeout = timeout;
        }
    public void  run(){
        NetworkHelper.Companion.getCachedRestAPI(ctx,idRequest,type,timeout,callback,call);}
}
