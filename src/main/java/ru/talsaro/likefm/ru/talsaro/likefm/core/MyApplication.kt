/*
 * Loads per-application settings from the bundled config.json asset into the static ConfigClass
 * fields, then uses them to name the preferences file and activate AppMetrica when the process
 * starts. The order inside onCreate matters: loadConfiguration must run first, because the
 * preferences name and the AppMetrica key both read ConfigClass values it assigns. Besides
 * startup, the class hands out three lazily created ServiceApi objects and builds ExoPlayer data
 * source factories. Its companion caches title typefaces, picked from assets by
 * ConfigClass.AppName.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.core

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.Typeface
import android.widget.Toast

import androidx.multidex.MultiDexApplication

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.gson.Gson
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import ru.talsaro.likefm.R
import ru.talsaro.likefm.core.ConfigClass
import ru.talsaro.likefm.core.Utils.PersistenceHelper
import ru.talsaro.likefm.core.Utils.model.PersDO
import ru.talsaro.likefm.core.network.ApiFactory
import ru.talsaro.likefm.core.network.ServiceApi

class MyApplication : MultiDexApplication() {

    /**
     * Assigned only at the very end of loadConfiguration's parsing block, so it stays
     * uninitialized if any earlier step throws, and reading it then raises
     * UninitializedPropertyAccessException.
     */
    lateinit var requestHeader: HashMap<String, String>
        internal set
    internal lateinit var sPref: SharedPreferences

    /**
     * Backing fields for the three service getters below; each starts null and is filled from
     * ApiFactory on first access, then reused for the life of the process.
     */
    internal var serviceApiInstance: ServiceApi? = null
    internal var serviceApiInstance101: ServiceApi? = null
    internal var serviceApiInstanceCashed: ServiceApi? = null

    /**
     * Name of the top-level JSON array looked up in config.json.
     */
    internal var appName = "config"



    /**
     * Creates the service on the first read and returns the same instance on later reads; the
     * other two getters follow the same pattern with their own factory call.
     */
    val serviceApi: ServiceApi?
        get() {
            if (serviceApiInstance == null)
                serviceApiInstance = ApiFactory.getService()
            return serviceApiInstance
        }

    val serviceApi101: ServiceApi?
        get() {
            if (serviceApiInstance101 == null)
                serviceApiInstance101 = ApiFactory.getService101()
            return serviceApiInstance101
        }

    val serviceApiCashed: ServiceApi?
        get() {
            if (serviceApiInstanceCashed == null)
                serviceApiInstanceCashed = ApiFactory.getCachedService()
            return serviceApiInstanceCashed
        }

    override fun onTerminate() {
        super.onTerminate()
    }

    override fun onCreate() {

        super.onCreate()

        // Must come before the lines below, which read ConfigClass.AppName and
        // ConfigClass.yandexMetrika, both of which this call sets.
        loadConfiguration()

        // For example, an AppName of "energy" gives the preferences file "ideast.ru.energy". If
        // configuration failed to load, the name uses whatever ConfigClass.AppName already held.
        sPref = getSharedPreferences("ideast.ru." + ConfigClass.AppName, Context.MODE_PRIVATE)
        try {
            val config = YandexMetricaConfig.newConfigBuilder(ConfigClass.yandexMetrika)
            // The flag defaults to true, so only the very first launch enters this branch. commit
            // writes the false value synchronously before AppMetrica is activated.
            if (sPref.getBoolean("firstrun", true)) {
                sPref.edit().putBoolean("firstrun", false).commit()
                // Отслеживание обновления приложения.
                config.handleFirstActivationAsUpdate(false)
            }
            // Инициализация AppMetrica SDK.
            YandexMetrica.activate(applicationContext, config.build())
            // Отслеживание активности пользователей.
            YandexMetrica.enableActivityAutoTracking(this)

        } catch (e: Exception) {
            // Any failure while building or activating AppMetrica is only printed; startup
            // continues without analytics.
            e.printStackTrace()
        }

    }

    /**
     * Fills ConfigClass from persisted data and from the first element of the config.json array,
     * then builds requestHeader. Each failure is caught here, so startup never stops on bad
     * configuration.
     */
    private fun loadConfiguration() {
        try {
            val persDO = PersistenceHelper.getPersDO(this)
            // A missing stored object falls back to a fresh PersDO, so ConfigClass.persDO is set
            // unless getPersDO throws.
            if (persDO == null) {
                ConfigClass.persDO = PersDO()
            } else {
                ConfigClass.persDO = persDO
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var json: String? = null
        try {
            val input = assets.open("config.json")

            // The whole asset is read in one read call into a buffer sized by available(), and the
            // bytes are decoded with the platform default charset.
            val size = input.available()
            val buffer = ByteArray(size)
            input.read(buffer)
            input.close()

            json = String(buffer)
        } catch (ex: IOException) {

            // After this toast json stays null, so the json!! below throws a NullPointerException.
            // That exception is caught by the last handler, which shows the same toast again.
            Toast.makeText(this, "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show()
        }

        try {
            // Only index 0 of the array is used; an empty array, or any missing or mistyped key
            // below, throws JSONException and skips every later assignment.
            val obj = JSONObject(json!!)
            val m_jArry = obj.getJSONArray(appName)

            // настройки берутся из первого элемента массива
            val jo_inside = m_jArry.getJSONObject(0)


            //основные настройки

            ConfigClass.AppName = jo_inside.getString("appName")
            ConfigClass.AppNameRUS = jo_inside.getString("appNameRUS")
            ConfigClass.baseUrl = jo_inside.getString("baseUrl")
            ConfigClass.channelStd = jo_inside.getInt("channelStd")
            ConfigClass.channelId = jo_inside.getInt("channelId")
            ConfigClass.idGroup = jo_inside.getInt("idGroup")
            ConfigClass.channleType = jo_inside.getString("channelType")
            ConfigClass.stationFormat = jo_inside.getString("stationFormat")
            ConfigClass.quality = jo_inside.getInt("quality")

            ConfigClass.vkUrl = jo_inside.getString("vkUrl")
            ConfigClass.dataBaseName = jo_inside.getString("dataBaseName")

            //WhatsUp
            ConfigClass.isWhatsUp = jo_inside.getBoolean("isWhatsUp")
            ConfigClass.WhatsUpNumber = jo_inside.getString("WhatsUpNumber")

            //viber
            ConfigClass.isViber = jo_inside.getBoolean("isViber")
            ConfigClass.ViberNumber = jo_inside.getString("ViberNumber")

            //SMS
            ConfigClass.isSMS = jo_inside.getBoolean("isSMS")
            ConfigClass.SMSNumber = jo_inside.getString("SMSNumber")

            //Call
            ConfigClass.isCall = jo_inside.getBoolean("isCall")
            ConfigClass.phoneStudio = jo_inside.getString("phoneStudio")

            ConfigClass.fullScreenAdMob = jo_inside.getString("fullScreenAdMob")
            ConfigClass.bannerScreenAdMob = jo_inside.getString("bannerScreenAdMob")
            ConfigClass.yandexMetrika = jo_inside.getString("yandexMetrika")
            ConfigClass.googleAnalytic = jo_inside.getString("GoogleAnalytic")
            ConfigClass.flurryBugTracker = jo_inside.getString("flurryBugTracker")

            //email отправка сообщений
            ConfigClass.isEmail = jo_inside.getBoolean("isEmail")
            ConfigClass.emailAdress = jo_inside.getString("emailAdress")

            //авторизация через соцсети
            ConfigClass.OkId = jo_inside.getString("OkId")
            ConfigClass.OkApp = jo_inside.getString("OkApp")
            ConfigClass.VkId = jo_inside.getString("VkId")
            ConfigClass.FbId = jo_inside.getString("FbId")

            ConfigClass.isNews = jo_inside.getBoolean("isNews")
            ConfigClass.isNewsInToolbar = jo_inside.getBoolean("isNewsInToolbar")

            //программы
            ConfigClass.isProgramms = jo_inside.getBoolean("isProgramms")
            ConfigClass.isProgrammsInToolbar = jo_inside.getBoolean("isProgrammsInToolbar")

            ConfigClass.isInstudioInToolbar = jo_inside.getBoolean("isInstudioInToolbar")

            ConfigClass.isAction = jo_inside.getBoolean("isAction")
            ConfigClass.isActionInToolbar = jo_inside.getBoolean("isActionInToolbar")

            //история
            ConfigClass.isHistory = jo_inside.getBoolean("isHistory")
            ConfigClass.isHistoryInToolbar = jo_inside.getBoolean("isHistoryInToolbar")

            ConfigClass.isSearchHistory = jo_inside.getBoolean("isSearchHistory")

            ConfigClass.isAlarm = jo_inside.getBoolean("isAlarm")
            ConfigClass.isAlarmInToolbar = jo_inside.getBoolean("isAlarmInToolbar")

            ConfigClass.isChart = jo_inside.getBoolean("isChart")
            ConfigClass.isChartInToolbar = jo_inside.getBoolean("isChartInToolbar")

            // The property names here are used as they stand. The JSON keys read are "isContact"
            // and "isContactInToolbar".
            ConfigClass.isСontact = jo_inside.getBoolean("isContact")
            ConfigClass.isСontactInToolbar = jo_inside.getBoolean("isContactInToolbar")

            ConfigClass.isWhatIsSong = jo_inside.getBoolean("iswhatIsSong")
            ConfigClass.isWhatIsSongInToolbar = jo_inside.getBoolean("iswhatIsSongInToolbar")

            ConfigClass.isNovelties = jo_inside.getBoolean("isNovelties")
            ConfigClass.isNoveltiesInToolbar = jo_inside.getBoolean("isNoveltiesInToolbar")

            // Flags 0 ask only for basic package info. The versionName read here feeds both
            // ConfigClass.version and the User-Agent header.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            ConfigClass.version = pInfo.versionName

            requestHeader = HashMap()

            requestHeader["Content-Type"] = "application/json"
            requestHeader["Accept-Charset"] = "utf-8"
            requestHeader["Referer"] = "ru.like.android.m"
            // For example, AppName "energy" with versionName "2.1" gives "AndroidApp_energy_2.1".
            requestHeader["User-Agent"] = "AndroidApp_" + ConfigClass.AppName + "_" + pInfo.versionName

        } catch (ex: JSONException) {

            Toast.makeText(this, "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show()


        } catch (e: PackageManager.NameNotFoundException) {
            // A lookup failure is only printed, and it leaves requestHeader unassigned.
            e.printStackTrace()
        } catch (e: NullPointerException) {
            Toast.makeText(this, "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * DefaultDataSourceFactory sends http and https URIs to the HTTP factory below and handles
     * local, asset and content URIs itself. The same bandwidth meter is passed to both so
     * transfers on either path are measured.
     */
    fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter): DataSource.Factory {
        return DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter))
    }

    internal fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter): HttpDataSource.Factory {
        // This user agent is built from the app_name string resource with a lowercase
        // "androidApp_" prefix, unlike the User-Agent in requestHeader, which uses
        // ConfigClass.AppName and the version.
        return DefaultHttpDataSourceFactory("androidApp_" + resources.getString(R.string.app_name), bandwidthMeter)
    }

    companion object {

        internal var gson: Gson? = null
        /**
         * Typeface caches shared by the whole process. Once a matching font is loaded it is kept
         * even if ConfigClass.AppName changes later.
         */
        private var tfBold: Typeface? = null
        private var tfRegular: Typeface? = null

        val gsonInstace: Gson
            get() {
                if (gson == null) {
                    gson = Gson()
                }
                return Gson()
            }

        fun getTitleFontBold(asset: AssetManager): Typeface? {
            try {
                // Only a non-null result stays cached. For an AppName outside the four listed,
                // null is stored and the branch runs again on the next call.
                if (tfBold == null) {
                    if (ConfigClass.AppName == "humor") {
                        // The humor, romantika and energy names load the same file here as
                        // getTitleFontRegular does. Only detifm has separate bold and regular
                        // files.
                        tfBold = Typeface.createFromAsset(asset, "fonts/humor/titleFont.otf")
                    } else if (ConfigClass.AppName == "romantika") {
                        tfBold = Typeface.createFromAsset(asset, "fonts/romantika/titleFont.ttf")
                    } else if (ConfigClass.AppName == "energy") {
                        tfBold = Typeface.createFromAsset(asset, "fonts/energy/titleFont.otf")
                    } else if (ConfigClass.AppName == "detifm") {
                        tfBold = Typeface.createFromAsset(asset, "fonts/detifm/titleFontBold.otf")
                    } else {
                        tfBold = null
                    }
                }
                return tfBold
            } catch (e: Exception) {
                // A missing or unreadable font asset lands here and the method returns null.
                // tfBold keeps its earlier value, which was null on entry to the loading branch.
                e.printStackTrace()
            }

            return null
        }

        fun getTitleFontRegular(asset: AssetManager): Typeface? {
            try {
                // Same selection and caching rules as getTitleFontBold, applied to its own cache
                // field.
                if (tfRegular == null) {
                    if (ConfigClass.AppName == "humor") {
                        tfRegular = Typeface.createFromAsset(asset, "fonts/humor/titleFont.otf")
                    } else if (ConfigClass.AppName == "romantika") {
                        tfRegular = Typeface.createFromAsset(asset, "fonts/romantika/titleFont.ttf")
                    } else if (ConfigClass.AppName == "energy") {
                        tfRegular = Typeface.createFromAsset(asset, "fonts/energy/titleFont.otf")
                    } else if (ConfigClass.AppName == "detifm") {
                        // For detifm this is the only branch that loads a file different from the
                        // bold getter's.
                        tfRegular = Typeface.createFromAsset(asset, "fonts/detifm/titleFontRegular.otf")
                    } else {
                        tfRegular = null
                    }
                }
                return tfRegular
            } catch (e: Exception) {
                // On failure null is returned and the regular cache stays empty, so the load is
                // attempted again on the next call.
                e.printStackTrace()
            }

            return null
        }
    }


}
