/*
 * Sets up process-wide state when the app starts. onCreate first loads persisted data and the
 * bundled config.json into the static ConfigClass fields. It then opens preferences named after
 * the loaded app name and activates Yandex Metrica with the key read from that file. Other code
 * gets lazily created ServiceApi clients, the shared HTTP request headers, ExoPlayer data source
 * factories and title typefaces chosen by ConfigClass.AppName. Because the preference name, the
 * analytics key and the font choice all read ConfigClass, loadConfiguration must run before any of
 * them, and its failures are logged or shown as a toast rather than stopping startup.
 */
package ru.talsaro.likefm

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

import ru.talsaro.likefm.Utils.PersistenceHelper
import ru.talsaro.likefm.Utils.model.PersDO
import ru.talsaro.likefm.network.ApiFactory
import ru.talsaro.likefm.network.ServiceApi

class MyApplication: MultiDexApplication() {
    /**
     * Each of these three clients is created on the first call to its getter, and that same
     * instance is returned afterwards; they differ only in which ApiFactory method builds them.
     */
    internal var serviceApiInstance: ServiceApi? = null
    internal var serviceApiInstance101: ServiceApi? = null
    internal var serviceApiInstanceCashed: ServiceApi? = null
    /**
     * Key of the JSON array in config.json; only the first element of that array is read as the
     * settings object.
     */
    internal var appName = "config"
    internal lateinit var sPref: SharedPreferences
    /**
     * Set only when loadConfiguration parses every config key and reads the package version
     * without error; otherwise this lateinit property stays unset and reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var requestHeader: HashMap<String, String>
        internal set
    fun getServiceApi(): ServiceApi? {
        if (serviceApiInstance == null)
            serviceApiInstance = ApiFactory.getService()
        return serviceApiInstance
    }
    fun getServiceApi101(): ServiceApi? {
        if (serviceApiInstance101 == null)
            serviceApiInstance101 = ApiFactory.getService101()
        return serviceApiInstance101
    }

    fun getServiceApiCashed(): ServiceApi? {
        if (serviceApiInstanceCashed == null)
            serviceApiInstanceCashed = ApiFactory.getCachedService()
        return serviceApiInstanceCashed
    }
    override fun onTerminate() {
        super.onTerminate()
    }
    override fun onCreate() {
        super.onCreate()
        // This must come first because both the preference file name and the Metrica API key below
        // come from ConfigClass values that loadConfiguration sets; for example, with AppName
        // "energy" the preference file is "ideast.ru.energy".
        loadConfiguration()
        sPref = getSharedPreferences("ideast.ru."+ConfigClass.AppName, Context.MODE_PRIVATE)

        // Any exception while configuring or activating Metrica is only logged, so the rest of
        // startup still runs.
        try {

            val configBuilder = YandexMetricaConfig.newConfigBuilder(ConfigClass.yandexMetrika)
            // The key is absent on a fresh install, so the default true marks the first launch;
            // commit() writes synchronously before the config is built.
            if (sPref.getBoolean("firstrun", true)) {
                sPref
                        .edit().putBoolean("firstrun", false).commit()
                // Only on that first launch is the activation reported as a fresh install rather
                // than as an update.
                configBuilder.handleFirstActivationAsUpdate(false)
            }
            val config = configBuilder.build()
            YandexMetrica.activate(applicationContext, config)
            YandexMetrica.enableActivityAutoTracking(this)
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Fills ConfigClass in two steps: the persisted PersDO object, then every setting from the
     * config.json asset, finishing with the app version and the shared request headers.
     */
    private fun loadConfiguration() {
        try {

        val res = PersistenceHelper.getPersDO(this)
        // A missing persisted object is replaced by a new PersDO, so ConfigClass.persDO is
        // non-null after this block unless reading it threw.
        if (res == null) ConfigClass.persDO = PersDO()
        else ConfigClass.persDO = res
        }
        catch (e:Exception){
            e.printStackTrace()
        }

        var json: String? = null

        try {
            // The whole asset is read into a buffer sized by available(), in a single read call,
            // and decoded as UTF-8.
            val `is` = assets.open("config.json")
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            // On a read failure json stays null, so after this toast the json!! below throws
            // NullPointerException, which the last catch turns into the same message.
            Toast.makeText(this,
                    "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show()


        }

        try {
            // Each key is read with a strict getter, so one missing or mistyped key throws
            // JSONException and leaves the later fields, the version and requestHeader unset.
            val obj = JSONObject(json!!)
            val array = obj.getJSONArray(appName)
            val objConfig = array.getJSONObject(0)

            ConfigClass.AppName = objConfig.getString("appName")
            ConfigClass.AppNameRUS = objConfig.getString("appNameRUS")
            ConfigClass.baseUrl = objConfig.getString("baseUrl")
            ConfigClass.channelStd = objConfig.getInt("channelStd")
            ConfigClass.channelId  = objConfig.getInt("channelId")
            ConfigClass.idGroup = objConfig.getInt("idGroup")
            ConfigClass.channleType = objConfig.getString("channelType")
            ConfigClass.stationFormat = objConfig.getString("stationFormat")
            ConfigClass.quality = objConfig.getInt("quality")
            ConfigClass.vkUrl =  objConfig.getString("vkUrl")
            ConfigClass.dataBaseName = objConfig.getString("dataBaseName")
            ConfigClass.isWhatsUp = objConfig.getBoolean("isWhatsUp")
            ConfigClass.WhatsUpNumber = objConfig.getString("WhatsUpNumber")
            ConfigClass.isViber = objConfig.getBoolean("isViber")
            ConfigClass.ViberNumber = objConfig.getString("ViberNumber")
            ConfigClass.isSMS = objConfig.getBoolean("isSMS")
            ConfigClass.SMSNumber = objConfig.getString("SMSNumber")
            ConfigClass.isCall = objConfig.getBoolean("isCall")
            ConfigClass.phoneStudio = objConfig.getString("phoneStudio")
            ConfigClass.fullScreenAdMob = objConfig.getString("fullScreenAdMob")
            ConfigClass.bannerScreenAdMob = objConfig.getString("bannerScreenAdMob")
            ConfigClass.yandexMetrika = objConfig.getString("yandexMetrika")
            ConfigClass.googleAnalytic = objConfig.getString("GoogleAnalytic")
            ConfigClass.flurryBugTracker = objConfig.getString("flurryBugTracker")
            ConfigClass.isEmail = objConfig.getBoolean("isEmail")
            ConfigClass.emailAdress = objConfig.getString("emailAdress")
            ConfigClass.OkId = objConfig.getString("OkId")
            ConfigClass.OkApp = objConfig.getString("OkApp")
            ConfigClass.VkId = objConfig.getString("VkId")
            ConfigClass.FbId = objConfig.getString("FbId")
            ConfigClass.isNews = objConfig.getBoolean("isNews")
            ConfigClass.isNewsInToolbar = objConfig.getBoolean("isNewsInToolbar")
            ConfigClass.isProgramms = objConfig.getBoolean("isProgramms")
            ConfigClass.isProgrammsInToolbar = objConfig.getBoolean("isProgrammsInToolbar")
            ConfigClass.isInstudioInToolbar = objConfig.getBoolean("isInstudioInToolbar")
            ConfigClass.isAction = objConfig.getBoolean("isAction")
            ConfigClass.isActionInToolbar = objConfig.getBoolean("isActionInToolbar")
            ConfigClass.isHistory = objConfig.getBoolean("isHistory")
            ConfigClass.isHistoryInToolbar = objConfig.getBoolean("isHistoryInToolbar")
            ConfigClass.isSearchHistory = objConfig.getBoolean("isSearchHistory")
            ConfigClass.isAlarm = objConfig.getBoolean("isAlarm")
            ConfigClass.isAlarmInToolbar = objConfig.getBoolean("isAlarmInToolbar")
            ConfigClass.isChart = objConfig.getBoolean("isChart")
            ConfigClass.isChartInToolbar = objConfig.getBoolean("isChartInToolbar")
            ConfigClass.isСontact = objConfig.getBoolean("isContact")
            ConfigClass.isСontactInToolbar = objConfig.getBoolean("isContactInToolbar")
            ConfigClass.isWhatIsSong = objConfig.getBoolean("iswhatIsSong")
            ConfigClass.isWhatIsSongInToolbar = objConfig.getBoolean("iswhatIsSongInToolbar")
            ConfigClass.isNovelties = objConfig.getBoolean("isNovelties")
            ConfigClass.isNoveltiesInToolbar = objConfig.getBoolean("isNoveltiesInToolbar")
            // The version comes from the installed package rather than the config; a
            // NameNotFoundException is only logged and also leaves requestHeader unset.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            ConfigClass.version = pInfo.versionName
            val version = ConfigClass.version

            requestHeader = HashMap()
            requestHeader.put("Content-Type", "application/json")
            requestHeader.put("Accept-Charset", "utf-8")
            // The user agent has the form "AndroidApp_" + AppName + "_" + versionName, built from
            // the values just loaded.
            requestHeader.put("User-Agent", "AndroidApp_" + ConfigClass.AppName + "_" + version)
        }
        catch (e: JSONException) {
            Toast.makeText(this,
                    "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show()
        }
        catch (e:PackageManager.NameNotFoundException){
            e.printStackTrace()
        }
        catch (e:NullPointerException){
            Toast.makeText(this,
                    "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The returned factory handles non-HTTP URIs itself and hands HTTP and HTTPS requests to the
     * factory from buildHttpDataSourceFactory; both report transfers to the given bandwidth meter.
     */
    fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter): DataSource.Factory {
        return DefaultDataSourceFactory(
                this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter))
    }

    internal fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter): HttpDataSource.Factory {
        // This user agent comes from the app_name string resource, not from ConfigClass, so it can
        // differ from the one in requestHeader.
        return DefaultHttpDataSourceFactory(
                "androidApp_" + resources.getString(R.string.app_name),
                bandwidthMeter)
    }

    companion object {
        internal var gson: Gson? = null
        fun getGsonInstace():Gson{
            if (gson== null)
                gson = Gson()
            return Gson()
        }



        //fonts
        private var tfBold: Typeface? = null
        private var tfRegular: Typeface? = null

        /**
         * Loads the typeface once and keeps it in tfBold. The asset path depends on
         * ConfigClass.AppName, so this must be called after loadConfiguration. For any other app
         * name the result is null, and because a null field is checked again, the lookup is
         * repeated on the next call. A load failure returns null without storing anything.
         */
        fun getTitleFontBold(asset: AssetManager): Typeface? {
            try{
            if (tfBold == null) {

                if (ConfigClass.AppName == "humor") {
                    tfBold = Typeface.createFromAsset(asset, "fonts/humor/titleFont.otf")
                } else if (ConfigClass.AppName == "romantika") {
                    tfBold = Typeface.createFromAsset(asset, "fonts/romantika/titleFont.ttf")
                } else if (ConfigClass.AppName == "energy") {
                    tfBold = Typeface.createFromAsset(asset, "fonts/energy/titleFont.otf")
                } else if (ConfigClass.AppName == "detifm") {
                    // Only detifm has separate bold and regular files; the other three app names
                    // use the same file for both getters.
                    tfBold = Typeface.createFromAsset(asset, "fonts/detifm/titleFontBold.otf")
                }
                else {
                    tfBold = null
                }
            }
                return tfBold
            }
            catch (e:Exception){return null
               }

        }

        /**
         * Same lookup as getTitleFontBold, with its own cache in tfRegular and a separate regular
         * file for detifm.
         */
        fun getTitleFontRegular(asset: AssetManager): Typeface? {
            try{
            if (tfRegular == null) {

                if (ConfigClass.AppName == "humor") {
                    tfRegular = Typeface.createFromAsset(asset, "fonts/humor/titleFont.otf")
                } else if (ConfigClass.AppName == "romantika") {
                    tfRegular = Typeface.createFromAsset(asset, "fonts/romantika/titleFont.ttf")
                } else if (ConfigClass.AppName == "energy") {
                    tfRegular = Typeface.createFromAsset(asset, "fonts/energy/titleFont.otf")
                } else if (ConfigClass.AppName == "detifm") {
                    tfRegular = Typeface.createFromAsset(asset, "fonts/detifm/titleFontRegular.otf")
                }
                else {
                    tfRegular = null
                }
            }
                return tfRegular
            }
            catch (e:Exception){return null
              }
        }
    }

}
