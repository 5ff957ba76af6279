/*
 * Checks buying premium: choosing a product and buying it on the premium screen, the free-trial
 * and limited-version exits, the campaign web purchase screen, and BillingManager's purchase
 * check. Every test runs against PlayStore, the billing stub's store, which is empty unless a test
 * fills it. Each test therefore adds the products, purchases or buying flows it needs before
 * launching. The subscribe events the app tracks are read back from the AppsFlyerLib instance.
 */
package com.lansator.diagnostix

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.lansator.diagnostix.billing.BillingConstants
import com.lansator.diagnostix.billing.BillingManager
import com.lansator.diagnostix.model.AppsFlyerEvent
import com.lansator.diagnostix.util.UserPrefsManager
import com.lansator.diagnostix.view.activity.MainActivity
import com.lansator.diagnostix.view.activity.PremiumActivity
import com.lansator.diagnostix.view.activity.WebPurchaseActivity
import com.lansator.diagnostix.view.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

class PurchaseTest : AppTest() {
    private val weekly = BillingConstants.SUBSCRIPTION_WEEKLY.first!!
    private val yearly = BillingConstants.SUBSCRIPTION_YEARLY.first!!

    /** The store offers the products, and its billing flows end in a purchase. */
    private fun sell(vararg productIds: String) {
        // Every product sold here costs "$1.99" in USD; with flowsEndInPurchase set, a billing
        // flow records a purchase of the chosen product and reports it to the app.
        productIds.forEach { PlayStore.products += SkuDetails(it, "$1.99", "USD") }
        PlayStore.flowsEndInPurchase = true
    }

    /**
     * The optional extra, FROM_MAIN or PREMIUM_FOR_RESULT, is put as true and sets the screen's
     * mode; with none, the screen runs as on the way in.
     */
    private fun premium(extra: String? = null): PremiumActivity =
        launch(PremiumActivity::class.java, Intent(app, PremiumActivity::class.java).apply { extra?.let { putExtra(it, true) } })

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun webPurchase(): WebPurchaseActivity = launch(WebPurchaseActivity::class.java,
        Intent(app, WebPurchaseActivity::class.java).putExtra("AppsFlyerEvent", AppsFlyerEvent(false, "adset-7")))

    private fun navigate(screen: WebPurchaseActivity) {
        val webView = screen.findViewById<WebView>(R.id.webView)
        // Calls the web view client's URL hook directly with a null request, so the screen's
        // response can depend only on the store's state.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, null as WebResourceRequest?)
    }

    private fun checkPurchase(): Boolean {
        var purchased: Boolean? = null
        // purchased!! fails unless the result arrives before checkPurchaseStatus returns; the
        // billing stub's connection and queries answer synchronously, which makes that hold.
        BillingManager(launch(WelcomeActivity::class.java)).checkPurchaseStatus(object : BillingManager.PurchaseStatusListener {
            override fun onResult(isPurchased: Boolean) {
                purchased = isPurchased
            }
        })
        return purchased!!
    }

    @Test
    fun `buying a product opens the main screen as premium`() {
        sell(weekly, yearly)
        val screen = premium()
        screen.tap(R.id.yearlyProduct)
        screen.tap(R.id.buyButton)

        val next = nextScreen()!!
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(yearly, next.getStringExtra("premiumProductId"))
        assertEquals(yearly, PlayStore.purchases.single().sku)
        assertTrue(UserPrefsManager.isPremiumPurchased(app))
        val (event, values) = AppsFlyerLib.getInstance().trackedEvents.single()
        assertEquals(AFInAppEventType.SUBSCRIBE, event)
        // Revenue is the store's price text as given, "$1.99", not a parsed number.
        assertEquals("$1.99", values[AFInAppEventParameterName.REVENUE])
        assertEquals("USD", values[AFInAppEventParameterName.CURRENCY])
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `the products show their remote prices and one is chosen at a time`() {
        val screen = premium()
        assertEquals("Weekly", screen.text(R.id.weeklyProductType))
        // No products are sold in this test, so these prices come from remote config rather than
        // from the store.
        assertEquals("$1.99 per week", screen.text(R.id.weeklyProductPrice))
        assertEquals("Yearly", screen.text(R.id.yearlyProductType))
        assertEquals("$29.99 per year", screen.text(R.id.yearlyProductPrice))

        screen.tap(R.id.weeklyProduct)
        assertTrue(screen.findViewById<View>(R.id.weeklyProduct).isActivated)
        screen.tap(R.id.yearlyProduct)
        assertFalse(screen.findViewById<View>(R.id.weeklyProduct).isActivated)
        assertTrue(screen.findViewById<View>(R.id.yearlyProduct).isActivated)
    }

    @Test
    fun `buy asks for a product first, and an unbought flow changes nothing`() {
        val screen = premium()
        screen.tap(R.id.buyButton)
        assertEquals(app.getString(R.string.select_product), ShadowToast.getTextOfLatestToast())

        screen.tap(R.id.weeklyProduct)
        screen.tap(R.id.buyButton)
        // The first buy finds no store product for the weekly choice; the second finds it, but the
        // flow ends cancelled because flowsEndInPurchase is false. Neither opens a screen, sets
        // premium or tracks an event.
        PlayStore.products += SkuDetails(weekly, "$1.99", "USD")
        screen.tap(R.id.buyButton)

        assertNull(nextScreen())
        assertFalse(screen.isFinishing)
        assertFalse(UserPrefsManager.isPremiumPurchased(app))
        assertTrue(AppsFlyerLib.getInstance().trackedEvents.isEmpty())
    }

    @Test
    fun `opened for a result, a purchase is returned`() {
        sell(weekly)
        val screen = premium("PREMIUM_FOR_RESULT")
        screen.tap(R.id.weeklyProduct)
        screen.tap(R.id.buyButton)

        assertNull(nextScreen())
        // Opened for a result, the screen finishes with RESULT_OK and PREMIUM_FOR_RESULT set
        // instead of opening MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("PREMIUM_FOR_RESULT", false))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `the free trial opens the main screen only on the way in`() {
        UserPrefsManager.setIsPurchased(app, true)
        val first = premium()
        first.tap(R.id.close)
        // Closing leads to MainActivity with "free_trial" as its product id, and the premium flag
        // stays false even though the purchased flag was set.
        val next = nextScreen()!!
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("free_trial", next.getStringExtra("premiumProductId"))
        assertFalse(UserPrefsManager.isPremiumPurchased(app))
        assertTrue(first.isFinishing)

        // From the main screen or for a result, the limited-version button only finishes the
        // screen.
        listOf("FROM_MAIN", "PREMIUM_FOR_RESULT").forEach { extra ->
            val screen = premium(extra)
            screen.tap(R.id.limitedVersionButton)
            assertNull(nextScreen())
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun `terms of use and privacy policy open their remote links`() {
        val screen = premium()
        screen.tap(R.id.termsOfUse)
        assertEquals("https://example.com/terms", nextScreen()?.dataString)
        screen.tap(R.id.privacyPolicy)
        assertEquals("https://example.com/privacy", nextScreen()?.dataString)
    }

    @Test
    fun `a web purchase loads the campaign page and a bought one welcomes a new user`() {
        sell(BillingConstants.BUY_VIEW_PRODUCT_TYPE)
        val screen = webPurchase()
        val webView = screen.findViewById<WebView>(R.id.webView)
        // The campaign page's query carries the organic flag and af_sub1 from the AppsFlyerEvent
        // extra, plus the device's language.
        assertEquals("https://example.com/buy?isOrganic=false&af_sub1=adset-7&language=${Locale.getDefault().language}",
            shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // Navigating runs a billing flow for BUY_VIEW_PRODUCT_TYPE, the only way the stub adds
        // that purchase; once it is bought, a first-time user goes to WelcomeActivity and loses
        // the first-time flag.
        navigate(screen)
        assertEquals(WelcomeActivity::class.java.name, nextScreenName())
        assertEquals(BillingConstants.BUY_VIEW_PRODUCT_TYPE, PlayStore.purchases.single().sku)
        assertTrue(UserPrefsManager.isPremiumPurchased(app))
        assertFalse(UserPrefsManager.isFirstTimeUser(app))
        assertEquals(AFInAppEventType.SUBSCRIBE, AppsFlyerLib.getInstance().trackedEvents.single().first)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `a web purchase takes a returning user to the main screen, and an unbought one stays`() {
        UserPrefsManager.setIsFirstTimeUser(app, false)
        val unbought = webPurchase()
        // With nothing sold the flow ends unbought and the screen stays open; once the product is
        // sold, the same screen navigates again, and a returning user goes straight to
        // MainActivity.
        navigate(unbought)
        assertNull(nextScreen())
        assertFalse(unbought.isFinishing)

        sell(BillingConstants.BUY_VIEW_PRODUCT_TYPE)
        navigate(unbought)
        assertEquals(MainActivity::class.java.name, nextScreenName())
        assertTrue(unbought.isFinishing)
    }

    @Test
    fun `the purchase check counts only the first purchase, bought, of a product of the app`() {
        // Cases: no purchases gives false, and a pending yearly gives false. The list
        // [other_app_product, weekly] also gives false, because only the first purchase is looked
        // at, even though the weekly one is bought.
        assertFalse(checkPurchase())
        PlayStore.purchases += Purchase(yearly, "pending", Purchase.PurchaseState.PENDING)
        assertFalse(checkPurchase())
        PlayStore.purchases.clear()
        PlayStore.purchases += listOf(Purchase("other_app_product", "other"), Purchase(weekly, "second"))
        assertFalse(checkPurchase())

        PlayStore.purchases.clear()
        val bought = Purchase(yearly, "bought")
        PlayStore.purchases += bought
        // One bought yearly purchase counts, and the check acknowledges it in the store.
        assertTrue(checkPurchase())
        assertTrue(bought.isAcknowledged)

        // With subscriptions unsupported, the check answers false even with that bought purchase
        // still in the store.
        PlayStore.subscriptionsSupported = false
        assertFalse(checkPurchase())
    }
}
