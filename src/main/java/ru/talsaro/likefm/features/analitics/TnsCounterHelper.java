package ru.talsaro.likefm.features.analitics;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The listening counter: state "1" while the stream plays (every 30 s), "0" on stop.
 */
public class TnsCounterHelper {

    public static final String COUNTER_URL = "http://tns-counter.example/tns/listen";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Blocking: call it off the main thread. Null when no id can be had. */
    public static String getAdvertisingID(Context ctx) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
        } catch (Throwable t) {
            return null;
        }
    }

    /** JavaScript's encodeURIComponent: all but A-Z a-z 0-9 - _ . ! ~ * ' ( ) is escaped. */
    public static String encodeURIComponent(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Sends one event in the background; src comes already encoded by encodeURIComponent. */
    public static void requestToTNS(String advId, String src, String state) {
        String url = COUNTER_URL + "?advid=" + (advId == null ? "" : encodeURIComponent(advId))
                + "&src=" + (src == null ? "" : src) + "&state=" + state;
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
