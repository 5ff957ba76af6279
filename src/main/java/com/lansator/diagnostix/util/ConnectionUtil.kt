/*
 * Answers whether the active network offers Wi-Fi or cellular transport, reading its capabilities
 * from the application context's ConnectivityManager on every call. A VPN transport matches both
 * checks, so isInternetConnectionAvailable is true when the active network carries Wi-Fi, cellular
 * or VPN.
 */
package com.lansator.diagnostix.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.lansator.diagnostix.MainApplication

fun isWifiConnected(): Boolean {
    return try {
        val cm = MainApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        var isConnected = false
        cm?.activeNetwork?.let { network ->
            cm.getNetworkCapabilities(network)?.apply {
                // Either transport is enough; with no active network or no capabilities the flag
                // stays false.
                if(hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    isConnected = true
            }
        }
        isConnected
    } catch (e: Exception) {
        false
    }
}

fun isInternetConnectionAvailable(): Boolean {
    // Cellular is tested first, so the Wi-Fi lookup runs only when that check is false.
    return isCellularConnectionAvailable() || isWifiConnected()
}

private fun isCellularConnectionAvailable(): Boolean {
    val cm = MainApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var isConnected = false
    cm.activeNetwork?.let { network ->
        cm.getNetworkCapabilities(network)?.apply {
            if(hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                isConnected = true
        }
    }
    return isConnected
}
