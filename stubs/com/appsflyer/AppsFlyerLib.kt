// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which no registry here serves.
// There is no attribution server: startTracking answers the conversion listener a moment later on
// the main thread, as the real service does after its round trip, with a failure, unless a
// caller first handed it conversion data, which it then reports as the install's attribution.
package com.appsflyer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?)
    fun onConversionDataFail(error: String?)
    fun onAppOpenAttribution(attributionData: MutableMap<String, String>?)
    fun onAttributionFailure(error: String?)
}

object AFInAppEventType {
    const val SUBSCRIBE = "af_subscribe"
}

object AFInAppEventParameterName {
    const val REVENUE = "af_revenue"
    const val CURRENCY = "af_currency"
}

class AppsFlyerLib private constructor() {
    private var conversionListener: AppsFlyerConversionListener? = null

    /** The attribution the next startTracking reports; null when none can be had. */
    var conversionData: Map<String, Any>? = null

    /** Events tracked so far, each as its name and values. */
    val trackedEvents = mutableListOf<Pair<String, Map<String, Any>>>()

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        conversionListener = listener
        return this
    }

    fun startTracking(context: Context) {
        val listener = conversionListener ?: return
        Handler(Looper.getMainLooper()).postDelayed({
            val data = conversionData
            if (data != null) listener.onConversionDataSuccess(data.toMutableMap())
            else listener.onConversionDataFail("No attribution server can be reached")
        }, ROUND_TRIP_MS)
    }

    fun trackEvent(context: Context, eventName: String, eventValues: Map<String, Any>) {
        Log.d("AppsFlyerLib", "trackEvent $eventName $eventValues")
        trackedEvents += eventName to eventValues
    }

    companion object {
        const val ROUND_TRIP_MS = 1000L
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
