package com.lansator.diagnostix.listener

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lansator.diagnostix.billing.BillingConstants
import com.lansator.diagnostix.billing.BillingManager
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.UserPrefsManager

/**
 * A custom WebViewClient for handling user interactions within the web view.
 *
 * @property context The context used for storing user preferences.
 * @property billingManager The BillingManager for handling purchase-related actions.
 */
class WebViewListener(val context: Context, private val billingManager: BillingManager) :
    WebViewClient() {

    /**
     * Overrides the default behavior for loading URLs within the web view.
     *
     * @param view The WebView instance.
     * @param request The WebResourceRequest containing the URL.
     *
     * @return Always returns true to indicate that the WebViewClient has handled the request.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Every navigation request starts a purchase, and the page never loads because true is
        // always returned. A null view does nothing.
        if (view != null) {
            purchaseProduct()
            view.addJavascriptInterface(Unit, "buySubscription();")
        }
        return true
    }

    /**
     * Initiates the purchase of the product using the web view product type.
     * Upon successful purchase, it updates user preferences, tracks the purchase event,
     * and publishes an event to the RxEventBus.
     */
    @JavascriptInterface
    fun purchaseProduct() {
        // Nothing is stored or published when the result is false. Only a successful purchase
        // marks the user as purchased and notifies subscribers.
        billingManager.purchaseProduct(BillingConstants.BUY_VIEW_PRODUCT_TYPE,
            object : BillingManager.PurchaseSuccessListener {
                override fun onPurchaseSuccess(isSuccessful: Boolean) {
                    // Check if the purchase was successful
                    if (isSuccessful) {
                        UserPrefsManager.setIsPurchased(context, isSuccessful)
                        billingManager.trackPurchaseEvent()
                        // Any code that matches on this literal string must change together with
                        // it.
                        RxEventBus.publish("isSuccessful")
                    }
                }
            })
    }
}
