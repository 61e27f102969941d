/*
 * Builds Retrofit proxies of ServiceApi over one shared OkHttpClient created once in the static
 * block. getService uses lenient Gson plus a scalars converter on ConfigClass.baseUrl;
 * getCachedService uses the same base URL with only the scalars converter; getService101 uses a
 * fixed base URL with default Gson. Each call builds a fresh Retrofit instance and proxy, while
 * connections and timeouts come from the single client.
 */
package ru.talsaro.likefm.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ru.talsaro.likefm.core.ConfigClass;

public class ApiFactory {

    private static final int TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;
    private static final int CONNECT_TIMEOUT = 15;
    /**
     * Shared by every Retrofit built here, so all services share one connection pool and the same
     * timeouts: 15 s to connect, 60 s for reads and writes.
     */
    private static final OkHttpClient CLIENT;

    static {
        CLIENT = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Get Service without cache
     * @return Service REST API
     */
    public static ServiceApi getService(){
        return  getAutorizationRetrofit().create(ServiceApi.class);
    }

    /**
     * Get autorization retrofit
     * @return Retrofit
     */
    private static Retrofit getAutorizationRetrofit(){
        // Lenient Gson accepts loosely formed JSON that the strict default would reject.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // Retrofit asks converter factories in the order they are added, so Gson is consulted
        // before the scalars converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConfigClass.baseUrl)
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofit;
    }

    public static ServiceApi getCachedService(){
        return getCachedRequest().create(ServiceApi.class);
    }

    /**
     * Same client and base URL as getService, but only the scalars converter is registered, so
     * methods called through this proxy can map bodies only to strings, primitives or raw
     * ResponseBody.
     */
    private static Retrofit getCachedRequest(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConfigClass.baseUrl)
                .client(CLIENT)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofit;
    }

    public static ServiceApi getService101(){
        return  get101Retrofit().create(ServiceApi.class);
    }

    private static Retrofit get101Retrofit() {
        // Uses a fixed base URL instead of ConfigClass.baseUrl, with a default Gson converter and
        // the same shared client.
        return new Retrofit.Builder().baseUrl("http://radio.example").client(CLIENT).addConverterFactory(GsonConverterFactory.create()).build();
    }

}
