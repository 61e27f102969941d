package ru.talsaro.likefm

import java.util.concurrent.TimeUnit

import ru.talsaro.likefm.core.Utils.model.PersDO

/**
 * Shared settings live as mutable companion properties, so any code can read or change them.
 * Everything except the constants starts as null, 0 or false until assigned, and readers must
 * handle those defaults.
 */
class Config {
    companion object {
        val VIP = true
        val LOG = false
        /**
         * These are tag strings, kept separate from the LOG flag above.
         */
        val LOG_RETROFIT = "log_retrofit"
        val LOG_RETROFIT_RAWJSON = "log_retrofit_rawjson" //показать данные только пришедший JSON
        val LOG_NET_REQUEST = "log_net_request" // логирование запросов по сети
        val LOG_SPINNER = "log_spinner"
        val LOG_FRAGMENT = "log_fragment" // логирование запросов по сети (в методах fragment'ов)
        val LOG_ADAPTER = "log_adapter" // логирование запросов по сети (в методах адаптеров)
        val LOG_THREADS = "log_threads"
        val LOG_DB = "log_db"
        val LOG_TRACE = "log_trace"
        val LOG_TITLE = "log_title" // логирование title  - запросов по сети
        val LOG_PROGRESS_BAR="log_progress_bar" // демонстрация progressBar
        /**
         * All timeouts are in milliseconds: 2 h gives 7,200,000.
         */
        var timeOutForWhatIsSong = TimeUnit.HOURS.toMillis(2) // 2 ч, в мС
        /**
         * 10 s gives 10,000 ms.
         */
        var timeOutForTitle = TimeUnit.SECONDS.toMillis(10) //10 sec, в мС
        /**
         * 20 min gives 1,200,000 ms.
         */
        var timeOutForHistory = TimeUnit.MINUTES.toMillis(20) // 20 мин, в мС
        var timeOutForNews = TimeUnit.MINUTES.toMillis(20) // 20 мин общее время кеширования данных новостей
        /**
         * 1 s gives 1,000 ms.
         */
        var timeOutPoll =  TimeUnit.SECONDS.toMillis(1) // 1 сек таймаут опроса БД в момент обновления новостей

        var baseUrl: String? = null // Остальные сетевые запросы
        var emailAdress: String? = null
        var vkUrl: String? = null
        var WhatsUpNumber: String? = null
        var SMSNumber: String? = null
        var ViberNumber: String? = null

        var VkId: String? = null
        var FbId: String? = null
        var OkId: String? = null
        var OkApp: String? = null

        var quality: Int = 0
        var idGroup: Int = 0
        var AppName: String? = null
        var AppNameRUS: String? = null
        var version: String? = null
        var dataBaseName: String? = null
        var phoneStudio: String? = null
        var stationFormat: String? = null //TV, FM
        var googleAnalytic: String? = null
        var channleType: String? = null //Канал type передаём из конфига (видео или аудио)
        var channelStd: Int = 0
        var channelId: Int = 0
        var bannerScreenAdMob: String? = null //ключ для рекламы от AdMob
        var fullScreenAdMob: String? = null // ключ для рекламы от AdMob
        var yandexMetrika: String? = null // ключ Яндекс.Метрики
        var flurryBugTracker: String? = null // ключ для отслеживания багов в приложении (Flurry)

        var backgroundDrawable: Int = 0
        var backgroundFileName: Int = 0 // используется как ключ только для экрана Setting (ключ используется для Glide)
        var logoFileName: Int = 0 // используется как ключ только для экрана Setting (ключ используется для Glide) TV

        var activePollBlockUid: Long = 0 // что в текущий момент крутится в игре, узнаем при старте игры TV
        var likeActiveBlock_uidBlock: Long = 0 // нужно при передачи параметров в Dispatcher TV
        var likeActiveBlock_uidTrack: Long = 0 // нужно, чтобы показывать подсказку по нажатию на Лайк TV


        var isAction: Boolean = false
        var isAlarm: Boolean = false
        var isHistory: Boolean = false
        var isChart: Boolean = false
        var isNovelties: Boolean = false // только TV
        var isWhatIsSong: Boolean = false
        var isNews: Boolean = false
        var isProgramms: Boolean = false
        /**
         * The "С" after "is" is a Cyrillic letter, so the name must be typed with that same
         * character.
         */
        var isСontact: Boolean = false
        var isViber: Boolean = false
        var isWhatsUp: Boolean = false
        var isEmail: Boolean = false
        var isSMS: Boolean = false
        var isCall: Boolean = false

        var isActionInToolbar: Boolean = false
        var isAlarmInToolbar: Boolean = false
        var isHistoryInToolbar: Boolean = false
        var isChartInToolbar: Boolean = false
        /**
         * This and isInStudioInToolbar differ only in letter case and are two separate properties.
         */
        var isInstudioInToolbar: Boolean = false
        var isNoveltiesInToolbar: Boolean = false //новые видео с блока игры (только для TV)
        var isWhatIsSongInToolbar: Boolean = false
        var isNewsInToolbar: Boolean = false
        var isProgrammsInToolbar: Boolean = false
        /**
         * As with isСontact, the "С" is Cyrillic.
         */
        var isСontactInToolbar: Boolean = false
        var isSearchHistory: Boolean = false
        var isInStudioInToolbar: Boolean = false

        var persDO: PersDO? = null
    }

}
