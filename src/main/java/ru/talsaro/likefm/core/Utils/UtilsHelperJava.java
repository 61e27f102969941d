/*
 * Static helpers: a string-to-digits hash, a JSON parsing entry point keyed by model type, and a
 * check whether a package is installed on the device.
 */
package ru.talsaro.likefm.core.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.talsaro.likefm.features.mainScreen.domain.model.thematics.ThematicManager;

public class UtilsHelperJava {

    public static String toHash(String hashMe) {

        final int p = 31;
        // Polynomial hash with seed 7 and multiplier 31, wrapping on int overflow. For "ab":
        // 7*31+97 = 314, then 314*31+98 = 9832, giving "9832"; an empty string gives "7".
        int hash = 7;

        for(int i = 0; i < hashMe.length(); i++){
            hash = (hash*p+hashMe.charAt(i));
        }
        // Math.abs turns a wrapped negative hash into a digit string with no sign.
        return String.valueOf(Math.abs(hash));

    }

    public static void mapping(String json, String modelType) {
        Gson gson = new Gson();

        if (modelType.equals("thematics")){
            ArrayList<ThematicManager> thematics = gson.fromJson(json, new TypeToken<List<ThematicManager>>(){}.getType());
        }

    }

    public static boolean isPackageExisted(Context context, String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = context.getPackageManager();
        // Lists installed applications with no extra flags and compares each package name exactly;
        // the scan is linear in the number of apps.
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    public static void openYouTubeMusic(Context context, String query, String asServices) {
    }

    public static void openYoutubeSearch(Context context, String query, String youtubePackage) {
    }
}
