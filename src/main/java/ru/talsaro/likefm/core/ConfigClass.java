/*
 * Holds the station's settings as global mutable state with no locking, so any code may read or
 * overwrite a field at any time. Only the three time-outs, persDO, DARKMODE and density start with
 * values. Every other String is null, every int 0 and every flag false until assigned, and code
 * that runs before loading sees those defaults.
 */
package ru.talsaro.likefm.core;

import java.util.concurrent.TimeUnit;

import ru.talsaro.likefm.core.Utils.model.PersDO;

/**
 * Station settings as plain static fields: Java reads them as fields and the Kotlin code assigns
 * them. MyApplication.loadConfiguration fills them from assets/config.json; the time-outs keep
 * the defaults of Config.kt (milliseconds).
 */
public class ConfigClass {
    /**
     * TimeUnit converts when the class loads: 10 s is 10 000 ms here, the next line gives 20 min
     * as 1 200 000 ms, and the one after gives 1 s as 1 000 ms.
     */
    public static long timeOutForTitle = TimeUnit.SECONDS.toMillis(10);
    public static long timeOutForHistory = TimeUnit.MINUTES.toMillis(20);
    public static long timeOutPoll = TimeUnit.SECONDS.toMillis(1);

    public static String baseUrl;
    public static String AppName;
    public static String AppNameRUS;
    public static String version;
    public static int channelStd;
    public static int channelId;
    public static int idGroup;
    public static String channleType;
    public static String stationFormat;
    public static int quality;
    public static String vkUrl;
    public static String dataBaseName;
    public static String WhatsUpNumber;
    public static String ViberNumber;
    public static String SMSNumber;
    public static String phoneStudio;
    public static String fullScreenAdMob;
    public static String bannerScreenAdMob;
    public static String yandexMetrika;
    public static String googleAnalytic;
    public static String flurryBugTracker;
    public static String emailAdress;
    public static String OkId;
    public static String OkApp;
    public static String VkId;
    public static String FbId;

    /**
     * Feature and contact switches; each stays false until assigned, so a feature reads as off
     * before loading.
     */
    public static boolean isWhatsUp;
    public static boolean isViber;
    public static boolean isSMS;
    public static boolean isCall;
    public static boolean isEmail;
    public static boolean isNews;
    public static boolean isNewsInToolbar;
    public static boolean isProgramms;
    public static boolean isProgrammsInToolbar;
    public static boolean isInstudioInToolbar;
    public static boolean isAction;
    public static boolean isActionInToolbar;
    public static boolean isHistory;
    public static boolean isHistoryInToolbar;
    public static boolean isSearchHistory;
    public static boolean isAlarm;
    public static boolean isAlarmInToolbar;
    public static boolean isChart;
    public static boolean isChartInToolbar;
    /** The "С" after "is" is Cyrillic, as in Config.kt. */
    public static boolean isСontact;
    /**
     * Also spelled with the Cyrillic С, so Java code must type that letter to reach this field.
     */
    public static boolean isСontactInToolbar;
    public static boolean isWhatIsSong;
    public static boolean isWhatIsSongInToolbar;
    public static boolean isNovelties;
    public static boolean isNoveltiesInToolbar;

    /**
     * Created when the class loads, so the field is non-null before any loading unless it is
     * reassigned.
     */
    public static PersDO persDO = new PersDO();
    public static boolean DARKMODE = false;
    public static float density = 1f;
}
