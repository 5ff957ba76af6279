/*
 * Checks where the app goes after launch. An install status published on RxEventBus carries the
 * connection state and the install attribution. That status, the first-time flag and the purchase
 * state decide whether the splash screen opens the welcome, web purchase, premium or main screen.
 * Tests set attribution data on the shared AppsFlyerLib instance before launching, idle for its
 * round trip, and then read the next started screen or the statuses taken from the bus.
 */
package com.lansator.diagnostix

import android.content.Context
import android.net.ConnectivityManager
import android.os.Parcel
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.Purchase
import com.appsflyer.AppsFlyerLib
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.lansator.diagnostix.billing.BillingConstants
import com.lansator.diagnostix.model.AppsFlyerEvent
import com.lansator.diagnostix.model.ConnectionInfo
import com.lansator.diagnostix.model.InstallStatus
import com.lansator.diagnostix.model.enums.ConnectionState
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.UserPrefsManager
import com.lansator.diagnostix.view.activity.MainActivity
import com.lansator.diagnostix.view.activity.PremiumActivity
import com.lansator.diagnostix.view.activity.SplashActivity
import com.lansator.diagnostix.view.activity.WebPurchaseActivity
import com.lansator.diagnostix.view.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    /**
     * Shared instance: conversion data set on it before a launch is what the app receives as the
     * install's attribution.
     */
    private val flyer = AppsFlyerLib.getInstance()

    /**
     * Subscribes before the status is published so no event is lost; callers use single() to
     * assert that exactly one status arrived.
     */
    private fun listenForInstallStatus() =
        mutableListOf<InstallStatus>().also { statuses -> RxEventBus.listen(InstallStatus::class.java).subscribe { statuses += it } }

    @Test
    fun `a fresh start shows the splash, then the welcome screen`() {
        val splash = launch(SplashActivity::class.java)
        idle(AppsFlyerLib.ROUND_TRIP_MS)

        assertEquals(WelcomeActivity::class.java.name, nextScreenName())
        assertTrue(splash.isFinishing)
        // Going to the welcome screen clears the first-time flag, whereas the campaign route below
        // leaves it set for the web purchase screen to clear.
        assertFalse(UserPrefsManager.isFirstTimeUser(app))
    }

    @Test
    fun `an organic install is connected and goes the organic way`() {
        flyer.conversionData = mapOf("af_status" to "Organic", "af_sub1" to "ignored")
        val statuses = listenForInstallStatus()
        launch(SplashActivity::class.java)
        idle(AppsFlyerLib.ROUND_TRIP_MS)

        assertEquals(ConnectionState.CONNECTED, statuses.single().connectionInfo.connectionState)
        assertTrue(statuses.single().appsFlyerEvent.isOrganic)
        assertEquals(WelcomeActivity::class.java.name, nextScreenName())
    }

    @Test
    fun `a campaign install opens the web purchase with its af_sub1`() {
        flyer.conversionData = mapOf("af_status" to "Non-organic", "af_sub1" to "adset-7")
        val splash = launch(SplashActivity::class.java)
        idle(AppsFlyerLib.ROUND_TRIP_MS)

        val next = nextScreen()!!
        assertEquals(WebPurchaseActivity::class.java.name, next.component?.className)
        val event = next.getParcelableExtra<AppsFlyerEvent>("AppsFlyerEvent")!!
        assertFalse(event.isOrganic)
        assertEquals("adset-7", event.afSub1)
        assertTrue(splash.isFinishing)
        assertTrue(UserPrefsManager.isFirstTimeUser(app))
    }

    @Test
    fun `a missing af_sub1 travels as the text null`() {
        // No screen is launched here, yet a status is still published, so the attribution request
        // runs without the splash screen.
        flyer.conversionData = mapOf("af_status" to "Non-organic")
        val statuses = listenForInstallStatus()
        idle(AppsFlyerLib.ROUND_TRIP_MS)

        // An absent af_sub1 arrives as the four-letter text "null", not as an empty string;
        // compare the offline case, where it is empty.
        assertEquals("null", statuses.single().appsFlyerEvent.afSub1)
        assertFalse(statuses.single().appsFlyerEvent.isOrganic)
    }

    @Test
    fun `offline, a disconnected status comes 2500 ms after the start`() {
        // Lets the first start's status pass, then turns the default network off and runs the
        // application's onCreate again, so a second start happens offline.
        idle(AppsFlyerLib.ROUND_TRIP_MS)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        val statuses = listenForInstallStatus()
        app.onCreate()

        // Offline, the status comes only after a 2500 ms wait: nothing at 2499 ms, then one status
        // a millisecond later, organic and with an empty af_sub1.
        idle(2499)
        assertTrue(statuses.isEmpty())
        idle(1)
        assertEquals(ConnectionState.DISCONNECTED, statuses.single().connectionInfo.connectionState)
        assertTrue(statuses.single().appsFlyerEvent.isOrganic)
        assertEquals("", statuses.single().appsFlyerEvent.afSub1)
    }

    @Test
    fun `a returning user goes through the purchase check`() {
        UserPrefsManager.setIsFirstTimeUser(app, false)
        val unpaid = launch(SplashActivity::class.java)
        // A default InstallStatus published by hand lets the splash screen route at once, with no
        // attribution round trip; a returning user without a purchase goes to PremiumActivity.
        RxEventBus.publish(InstallStatus())
        assertEquals(PremiumActivity::class.java.name, nextScreenName())
        assertFalse(UserPrefsManager.isPremiumPurchased(app))
        assertTrue(unpaid.isFinishing)

        // The splash screen's purchase check reads the store, so one bought weekly subscription is
        // enough to route the second launch to MainActivity and set the premium flag.
        PlayStore.purchases += Purchase(BillingConstants.SUBSCRIPTION_WEEKLY.first!!, "token")
        val paid = launch(SplashActivity::class.java)
        RxEventBus.publish(InstallStatus(ConnectionInfo(true, ConnectionState.CONNECTED), AppsFlyerEvent(true)))
        assertEquals(MainActivity::class.java.name, nextScreenName())
        assertTrue(UserPrefsManager.isPremiumPurchased(app))
        assertTrue(paid.isFinishing)
    }

    @Test
    fun `the welcome screen shows its remote text and continues by purchase`() {
        val unpaid = launch(WelcomeActivity::class.java)
        val message = unpaid.findViewById<TextView>(R.id.welcomeMessage).text.toString()
        // The prefix check makes the test fail if the remote value and the shown text are both
        // empty.
        assertEquals(Firebase.remoteConfig.getString("welcomeScreenMessage"), message)
        assertTrue(message.startsWith("Welcome!"))
        unpaid.findViewById<Button>(R.id.continueButton).performClick()
        assertEquals(PremiumActivity::class.java.name, nextScreenName())
        assertTrue(unpaid.isFinishing)

        // This flag is not the one isPremiumPurchased reads (PurchaseTest's free-trial test sets
        // it and still reads premium as false); the welcome button's route to MainActivity follows
        // it.
        UserPrefsManager.setIsPurchased(app, true)
        launch(WelcomeActivity::class.java).findViewById<Button>(R.id.continueButton).performClick()
        assertEquals(MainActivity::class.java.name, nextScreenName())
    }

    @Test
    fun `an install status keeps every field through a parcel`() {
        val parcel = Parcel.obtain()
        InstallStatus(ConnectionInfo(true, ConnectionState.CONNECTED), AppsFlyerEvent(false, "adset-7")).writeToParcel(parcel, 0)
        // Rewinds to the start, since writing left the position at the end and reading from there
        // would find no data.
        parcel.setDataPosition(0)
        val status = InstallStatus.createFromParcel(parcel)

        assertTrue(status.connectionInfo.isConnected)
        assertEquals(ConnectionState.CONNECTED, status.connectionInfo.connectionState)
        assertFalse(status.appsFlyerEvent.isOrganic)
        assertEquals("adset-7", status.appsFlyerEvent.afSub1)
    }
}
