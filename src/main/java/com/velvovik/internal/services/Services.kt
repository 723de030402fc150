package com.velvovik.internal.services

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.velvovik.internal.ImageLoader
import com.velvovik.internal.content.screen.ScreenAdBase
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The SDK's process-wide state: the main adapter of each CAS ID, the network adapters, the app
 * context and current activity, consent, and the impression totals.
 */
internal object Services {

    const val logTag = "Service"

    private val mainAdapters = HashMap<String, MainAdAdapter>()

    @JvmField
    val adapterRegistry = AdapterRegistry()

    @JvmField
    val mediationExtras: MutableMap<String, String> = ConcurrentHashMap()

    @Volatile
    var sdkFrameworkName: String? = null

    /**
     * False in a secondary process: no ads there.
     */
    @Volatile
    var initEnabled = true

    @Volatile
    private var testAdMode = false

    @JvmField
    val appHolder = AppHolder()

    @JvmField
    val activityTracker = ActivityTracker()

    @JvmField
    val consentManager = ConsentManager()

    @JvmField
    val appReturnAds = AppReturnAds()

    @JvmField
    val adServiceState = AdServiceState()

    @JvmField
    val adTracker = AdTracker()

    @JvmField
    val settings = ServiceSettings()

    @JvmField
    val connectivity = Connectivity()

    @JvmField
    val deviceInfo = DeviceInfo()

    @JvmField
    val geo = Geo()

    @JvmField
    val formatForPrice = PriceFormat()

    @Volatile
    var deviceId: String? = null

    /**
     * Impressions recorded so far and their revenue (sum of cpm * 1000), kept in the preferences.
     */
    @Volatile
    var impressionDepth = 0

    @Volatile
    var impressionRevenue = 0L

    /**
     * Revenue tracking through the Tenjin SDK; the app does not include it.
     */
    val tenjin: Tenjin? = null

    /**
     * Per-impression revenue reporting through Adjust or Singular; the app includes neither.
     */
    val analytics: ImpressionAnalytics? = null

    val appContext: Context?
        get() = appHolder.context

    val contextService: ContextService = AppContextService()

    val targeting: MediationAdUnitRequest.Targeting = DeviceTargeting()

    /**
     * Takes the app context (a new one replaces the old: the stored totals are read from its
     * preferences and its activities are followed) and, when given one, the current activity.
     */
    @Synchronized
    fun setup(context: Context) {
        val app = context.applicationContext ?: context
        if (appHolder.context !== app) {
            appHolder.context = app
            val prefs = preferences()
            impressionDepth = prefs.getInt("prefs_impression_depth", 0)
            impressionRevenue = prefs.getLong("prefs_impression_revenue", 0L)
            activityTracker.application = app as? Application
            // The activity current at setup started before the tracker could see it
            if (context is Activity) activityTracker.markStarted(context)
        }
        if (context is Activity && activityTracker.activityState.activityRef?.get() == null) {
            activityTracker.activityState.activityRef = WeakReference(context)
        }
    }

    /**
     * Test ad mode, set by the manager builder.
     */
    fun setTestAdMode(enabled: Boolean) {
        testAdMode = enabled
    }

    fun isTestMode(): Boolean = testAdMode

    fun isEnabled(): Boolean = initEnabled

    fun isAdsDisabled(): Boolean = !initEnabled

    /**
     * The main adapter of the CAS ID, if one was created.
     */
    fun getAdapter(managerId: String): MainAdAdapter? = synchronized(mainAdapters) { mainAdapters[managerId] }

    /**
     * The main adapter of the CAS ID, created on first use.
     */
    fun getAdapter(ad: MediationAd?, managerId: String): MainAdAdapter {
        return synchronized(mainAdapters) {
            mainAdapters.getOrPut(managerId) {
                MainAdAdapter(managerId).also { adapter ->
                    appContext?.let {
                        adapter.impressionConfig.bundleRevenue = preferences().getLong("impression_revenue_bundle", 0L)
                    }
                }
            }
        }
    }

    /**
     * The adapter of the network id, if created.
     */
    @JvmStatic
    fun getAdapter(network: Int): MediationAdapterBase? = adapterRegistry.getAdapter(network, null)

    /**
     * The main adapter of the CAS ID, created when the app context is known (or given).
     */
    fun findMainAdapter(context: Context?, casId: String): MainAdAdapter? {
        if (context != null) setup(context)
        if (appContext == null) return null
        return getAdapter(null, casId)
    }

    /**
     * The least delay of every load; interstitials add their interval to it.
     */
    fun getBaseDelay(): Int = 0

    fun preferences(): SharedPreferences =
        appContext!!.getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)

    fun imageLoader(): ImageLoader = ImageLoader

    /**
     * The device id (Settings.Secure.ANDROID_ID), read once.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(activity: Activity): String? {
        deviceId?.let { return it }
        val id = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        deviceId = id
        return id
    }

    /**
     * While the app is in the background the task waits for the next activity instead of
     * running; returns true when it was held back.
     */
    @JvmStatic
    fun shouldDefer(task: Runnable): Boolean {
        if (!activityTracker.isInBackground) return false
        activityTracker.addPending(task)
        return true
    }

    /**
     * Runs the task on the background thread once an activity is resumed; false when activities
     * are not tracked.
     */
    fun waitForActivity(task: Runnable): Boolean {
        if (activityTracker.application == null) return false
        activityTracker.addPending(task)
        if (contextService.activityOrNull != null) activityTracker.runPending()
        return true
    }

    /**
     * The user came back to the app: the first auto-show screen ad is shown, unless it was skipped
     * or another ad closed less than 10 seconds ago.
     */
    fun onAppReturned(activity: Activity) {
        if (appReturnAds.skipNext) {
            appReturnAds.skipNext = false
            return
        }
        if (System.currentTimeMillis() < adServiceState.autoShowResumeTime) return
        if (ScreenAdBase.displayedAd != null) return
        val ad = synchronized(adServiceState.lock) {
            adServiceState.autoShowAds.firstNotNullOfOrNull { it.get() }
        } ?: return
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "Return to app Ad: Show ${ad.logTag}")
        }
        ad.loadWithActivity(activity)
    }

    class AppHolder {
        @Volatile
        var context: Context? = null

        val application: Application?
            get() = context as? Application
    }

    /**
     * Follows the app's activities: the current one, whether the app is in the background, and the
     * tasks waiting for an activity.
     */
    class ActivityTracker : Application.ActivityLifecycleCallbacks {
        @JvmField
        val activityState = ActivityState()

        /**
         * Only the activities whose start was seen: a stop of any other one is not counted.
         */
        private val started = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Activity, Boolean>()))
        private var wasStarted = false
        private val pending = ArrayList<Runnable>()

        /**
         * The app whose activities are followed; another app starts over.
         */
        @Volatile
        var application: Application? = null
            set(value) {
                if (value === field) return
                field?.unregisterActivityLifecycleCallbacks(this)
                value?.registerActivityLifecycleCallbacks(this)
                field = value
                started.clear()
                wasStarted = false
                activityState.activityRef = null
            }

        val isInBackground: Boolean
            get() = wasStarted && started.isEmpty()

        fun markStarted(activity: Activity) {
            started.add(activity)
            wasStarted = true
        }

        fun addPending(task: Runnable) {
            synchronized(pending) { pending.add(task) }
        }

        fun runPending() {
            val tasks = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
            for (task in tasks) CASHandler.post(task)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            val returned = started.isEmpty() && wasStarted
            markStarted(activity)
            if (returned) {
                activityState.activityRef = WeakReference(activity)
                onAppReturned(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            activityState.activityRef = WeakReference(activity)
            runPending()
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            started.remove(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (activityState.activityRef?.get() === activity) activityState.activityRef = null
        }
    }

    class ActivityState {
        @Volatile
        var activityRef: WeakReference<Activity>? = null
    }

    private class AppContextService : ContextService {
        override fun getActivityOrNull(): Activity? =
            activityTracker.activityState.activityRef?.get()?.takeUnless { it.isFinishing }

        override fun getActivity(): Activity =
            getActivityOrNull() ?: throw ActivityNotFoundException("No current activity")

        override fun getContext(): Context =
            getActivityOrNull() ?: appContext ?: throw ActivityNotFoundException("CAS is not initialized")

        override fun getApplication(): Application =
            appHolder.application ?: throw ActivityNotFoundException("CAS is not initialized")
    }

    private class DeviceTargeting : MediationAdUnitRequest.Targeting {
        override val appStoreUrl: String?
            get() = appContext?.let { "https://play.google.com/store/apps/details?id=${it.packageName}" }

        override val deviceUserAgent: String?
            get() = deviceInfo.userAgent

        override fun getAdvertId(): String? = deviceId

        override fun getAdvertLimitTracking(): Int = 0
    }

    class AppReturnAds {
        @Volatile
        var skipNext = false
    }

    /**
     * The screen ads shown on return to the app, and the time before which none is shown.
     */
    class AdServiceState {
        @JvmField
        val lock = Any()

        @JvmField
        val autoShowAds = ArrayDeque<WeakReference<ScreenAdBase>>()

        @Volatile
        var autoShowResumeTime = 0L
    }

    /**
     * The loaded ads still alive: tracked when loaded, released when destroyed or failed to show.
     */
    class AdTracker {
        private val ads: MutableSet<MediationAd> = Collections.newSetFromMap(WeakHashMap())

        fun track(ad: MediationAd) {
            synchronized(ads) { ads.add(ad) }
        }

        fun release(ad: MediationAd) {
            synchronized(ads) { ads.remove(ad) }
        }
    }

    class ServiceSettings {
        /**
         * Whether a bid of no price is taken at a floor of 1.0 instead of failing.
         */
        @Volatile
        var zeroPriceAllowed = false

        fun allowZeroPrice(): Boolean = zeroPriceAllowed
    }

    class Connectivity {
        @Suppress("DEPRECATION")
        fun isConnected(): Boolean {
            val manager = appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return true
            return manager.activeNetworkInfo?.isConnected == true
        }
    }

    class DeviceInfo {
        val userAgent: String?
            get() = System.getProperty("http.agent")
    }

    class Geo {
        /**
         * The country of the network, else of the locale; null when neither is known.
         */
        val countryCode: String?
            get() {
                val telephony = appContext?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val network = try {
                    telephony?.networkCountryIso
                } catch (e: Throwable) {
                    null
                }
                return network?.uppercase(Locale.US)?.ifEmpty { null } ?: Locale.getDefault().country.ifEmpty { null }
            }
    }

    class PriceFormat {
        fun format(value: Double): String = String.format(Locale.US, "%.4f", value)
    }

    class Tenjin(private val factory: () -> Any?, val trackMethod: ((Any, JSONObject) -> Unit)?) {
        var instance: Any? = null

        fun createInstance(): Any? = factory().also { instance = it }
    }

    interface ImpressionAnalytics {
        fun logImpression(
            network: String,
            format: String,
            unitId: String,
            revenue: Double,
            singular: Boolean,
            adjust: Boolean
        )
    }
}
