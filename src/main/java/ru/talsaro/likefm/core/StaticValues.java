package ru.talsaro.likefm.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.Track;
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack;

/**
 * Lists shared by the screens and the player: new songs, chart, broadcast history, the active
 * block poll and the queue that player 2 plays (one of the other three).
 */
public class StaticValues {
    public static ArrayList<NewSongsTrack> arrActiveNewSongs = new ArrayList<>();
    public static ArrayList<NewSongsTrack> arrChart = new ArrayList<>();
    public static ArrayList<NewSongsTrack> arrHistory = new ArrayList<>();
    public static ArrayList<NewSongsTrack> arrQueue = arrActiveNewSongs;
    public static ArrayList<Track> arrActiveBlockPoll = new ArrayList<>();

    /** Converts a Gson-parsed value (a map or another model) into cls; null stays null. */
    public static Object getObject(Object src, Class<?> cls) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(src), cls);
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
