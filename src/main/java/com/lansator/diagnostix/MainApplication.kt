/*
 * Sets up Firebase Remote Config and AppsFlyer install attribution when the application starts,
 * and reports the result as an InstallStatus event on RxEventBus. Remote Config gets a 120-second
 * minimum fetch interval and XML defaults, then fetches and activates values in the background,
 * only logging the outcome. When a connection is available, AppsFlyer conversion callbacks are
 * turned into connected or disconnected InstallStatus events. Without a connection, a disconnected
 * status is published after a delay. The companion holds the single instance so other code can
 * reach the application context.
 */
package com.lansator.diagnostix

import android.app.Application
import android.content.Context
import android.os.Handler
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.lansator.diagnostix.model.AppsFlyerEvent
import com.lansator.diagnostix.model.ConnectionInfo
import com.lansator.diagnostix.model.InstallStatus
import com.lansator.diagnostix.model.enums.ConnectionState
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.isInternetConnectionAvailable

class MainApplication : Application() {
    /**
     * Assigned at the start of onCreate, before any other use.
     */
    private lateinit var firebaseConfig: FirebaseRemoteConfig

    init {
        // Set at construction, so the companion's instance exists even before onCreate runs.
        instance = this
    }

    //region AppsFlyer
    private val key = "YOUR_APPSFLYER_DEV_KEY"
    //endregion

    override fun onCreate() {
        super.onCreate()

        firebaseConfig = Firebase.remoteConfig
        val remoteConfigSettings = remoteConfigSettings {
            // A fetch within 120 seconds of the last successful one is served from the cached
            // values.
            minimumFetchIntervalInSeconds = 120
        }
        firebaseConfig.setConfigSettingsAsync(remoteConfigSettings)
        // These defaults are what getString returns for any key that has not yet been fetched and
        // activated.
        firebaseConfig.setDefaultsAsync(R.xml.remote_config_default_map)
        // Nothing waits for this task, so code that reads Remote Config before it finishes sees
        // the defaults or earlier activated values.
        firebaseConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                println(
                    """
                    $task
                    successful ${task.isSuccessful}
                """.trimIndent()
                )
            }


        if (isInternetConnectionAvailable()) {
            val conversionDataListener = object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                    // A null map publishes nothing.
                    conversionData?.let { conversionDataMap ->
                        val isOrganic =
                            ("Organic" == conversionDataMap["af_status"] as String?)

                        // A missing af_sub1 becomes the text "null", not a null reference: the map
                        // {af_status=Organic} gives AppsFlyerEvent(true, "null").
                        val adsetId =
                            (conversionDataMap["af_sub1"] as String?) ?: "null"

                        // Success always reports CONNECTED, whatever the attribution values are.
                        RxEventBus.publish(
                            InstallStatus(
                                appsFlyerEvent = AppsFlyerEvent(
                                    isOrganic,
                                    adsetId
                                ),
                                connectionInfo = ConnectionInfo(
                                    isConnected = true,
                                    connectionState = ConnectionState.CONNECTED
                                )
                            )
                        )
                    }
                }

                override fun onConversionDataFail(error: String?) {
                    Log.e(
                        this.javaClass.simpleName,
                        "error onAttributionFailure : $error"
                    )
                    // No appsFlyerEvent is passed here, so InstallStatus uses its default for it.
                    RxEventBus.publish(
                        InstallStatus(
                            connectionInfo = ConnectionInfo(
                                connectionState = ConnectionState.DISCONNECTED
                            )
                        )
                    )
                }

                override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
                    // Only logs each attribution pair; no event is published.
                    attributionData?.let { attributionDataMap ->
                        attributionDataMap.map { (attributeKey, attributeValue) ->
                            Log.d(
                                this.javaClass.simpleName,
                                "onAppOpen_attribute: $attributeKey = $attributeValue"
                            )
                        }
                    }
                }

                // Only logs; unlike onConversionDataFail, no InstallStatus is published.
                override fun onAttributionFailure(error: String?) {
                    Log.e(
                        this.javaClass.simpleName,
                        "error onAttributionFailure : $error"
                    )
                }
            }

            // The listener is registered at init, before tracking starts, so conversion callbacks
            // reach it.
            AppsFlyerLib.getInstance().init(key, conversionDataListener, this)
            AppsFlyerLib.getInstance().startTracking(this)
        } else {
            // The no-argument Handler uses the calling thread's looper, here the main thread, so
            // the event is published there 2500 ms after onCreate.
            Handler().postDelayed(Runnable {
                RxEventBus.publish(
                    InstallStatus(
                        connectionInfo = ConnectionInfo(
                            connectionState = ConnectionState.DISCONNECTED
                        ),
                        appsFlyerEvent = AppsFlyerEvent()
                    )
                )
            }, 2500)
        }
    }


    companion object {
        lateinit var instance: MainApplication
            private set
        /**
         * Reading this before instance is assigned throws UninitializedPropertyAccessException.
         */
        val applicationContext: Context
            get() = instance.applicationContext
    }
}
