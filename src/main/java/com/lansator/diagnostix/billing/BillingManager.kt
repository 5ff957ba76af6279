/*
 * Wraps the Play Billing client for one subscription purchase flow and a status check, reporting
 * results through two callback interfaces and logging subscriptions to AppsFlyer. Every request
 * goes through executeServiceRequest, which connects first when needed and then runs the request.
 * purchaseProduct stores the product id and success listener, queries the SKU details and launches
 * the billing flow; the client then calls onPurchasesUpdated, which decides success via
 * isUpgraded. isItemPurchased caches the latest answer for isPremiumPurchased.
 */
package com.lansator.diagnostix.billing

import android.app.Activity
import android.util.ArrayMap
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

class BillingManager(
    private val activity: Activity
) : PurchasesUpdatedListener {

    /**
     * Built once per manager with this object as the purchases listener, so billing flow results
     * arrive in onPurchasesUpdated; destroy ends its connection.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build()
    /**
     * Holds the SKU details from the latest purchaseProduct query; it stays empty until a query
     * returns details.
     */
    private var productsList: List<SkuDetails> = ArrayList()
    /**
     * Captured by purchaseProduct and read inside its deferred request, which may run later from
     * the connection callback.
     */
    private var currentProduct: String = ""
    /**
     * Changed only by the connection callbacks; while false, the next request starts a new
     * connection before running.
     */
    private var isServiceConnected: Boolean = false
    /**
     * False until a status check or purchase update reports a matching purchase.
     */
    private var isItemPurchased: Boolean = false

    /**
     * Assigned only in purchaseProduct; onPurchasesUpdated reads it, so an update arriving before
     * any purchaseProduct call throws UninitializedPropertyAccessException.
     */
    private lateinit var purchaseSuccessListener: PurchaseSuccessListener

    interface PurchaseStatusListener {
        fun onResult(isPurchased: Boolean)
    }

    interface PurchaseSuccessListener {
        fun onPurchaseSuccess(isSuccessful: Boolean)
    }

    /**
     * Success needs an OK response and a first purchase that is in the PURCHASED state with a
     * known product id; a cancelled flow or a pending purchase reports false.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && isUpgraded(purchases)) {
            isItemPurchased = true
            purchaseSuccessListener.onPurchaseSuccess(true)
        } else {
            purchaseSuccessListener.onPurchaseSuccess(false)
        }
    }

    /**
     * On a non-OK setup result the runnable is dropped, so the caller's listener is not called for
     * that request.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true
                    executeOnSuccess.run()
                }
            }

            // Clearing the flag makes the next executeServiceRequest reconnect instead of using
            // the disconnected client.
            override fun onBillingServiceDisconnected() {
                isServiceConnected = false
            }
        })
    }

    private fun executeServiceRequest(runnable: Runnable) {
        if (isServiceConnected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }

    /**
     * The listener runs in the connection callback when a connection is needed, otherwise
     * immediately. If subscriptions are unsupported it reports false; otherwise the queried
     * subscription purchases go through isUpgraded, which also acknowledges the first of them.
     */
    fun checkPurchaseStatus(purchaseStatusListener: PurchaseStatusListener) {
        executeServiceRequest(Runnable {
            val result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                isItemPurchased = false
                purchaseStatusListener.onResult(isItemPurchased)
            } else {
                val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                if (purchasesResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    isItemPurchased = false
                }
                val purchases = purchasesResult.purchasesList
                isItemPurchased = isUpgraded(purchases)
                purchaseStatusListener.onResult(isItemPurchased)
            }
        })
    }

    /**
     * The id and listener are stored before connecting because the request may run later. If the
     * details query fails or returns no details, no flow starts and the listener is not called.
     */
    fun purchaseProduct(productId: String, purchaseSuccessListener: PurchaseSuccessListener) {
        this.currentProduct = productId
        this.purchaseSuccessListener = purchaseSuccessListener
        val skuList: MutableList<String> = ArrayList()
        executeServiceRequest(Runnable {
            skuList.add(currentProduct)
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
            billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
                productsList = skuDetailsList ?: emptyList()
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productsList.size > 0) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(productsList[0]).build()
                    billingClient.launchBillingFlow(activity, flowParams)
                }
            }
        })
    }

    private val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {
    }

    /**
     * Reads the first queried SKU, so it must follow a purchaseProduct query that returned
     * details; with an empty list it throws IndexOutOfBoundsException.
     */
    fun trackPurchaseEvent() {
        val eventValues: MutableMap<String, Any> = ArrayMap()
        eventValues[AFInAppEventParameterName.REVENUE] = productsList[0].price
        eventValues[AFInAppEventParameterName.CURRENCY] = productsList[0].priceCurrencyCode

        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.SUBSCRIBE, eventValues)
    }

    /**
     * Only purchases that are PURCHASED and not yet acknowledged are sent, so pending or already
     * acknowledged ones are skipped on repeated checks.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
            }
        }
    }

    /**
     * Returns false for a null or empty list. Example: a first purchase in state PURCHASED whose
     * sku equals BillingConstants.SUBSCRIPTION_YEARLY.first yields true; a pending first purchase
     * yields false even if later entries match.
     */
    private fun isUpgraded(purchases: List<Purchase>?): Boolean {
        if (purchases == null) return false

        var isWeeklyUpgraded = false
        var isYearlyUpgraded = false
        var isLifetimeUpgraded = false

        for (purchase in purchases) {
            acknowledgePurchase(purchase)
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                when (purchase.sku) {
                    BillingConstants.SUBSCRIPTION_WEEKLY.first -> isWeeklyUpgraded = true
                    BillingConstants.SUBSCRIPTION_YEARLY.first -> isYearlyUpgraded = true
                    BillingConstants.singleProduct.first -> isLifetimeUpgraded = true
                }
            }
            // only the first purchase is considered
            break
        }

        return isWeeklyUpgraded || isYearlyUpgraded || isLifetimeUpgraded
    }

    fun destroy() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Returns the cached flag without querying the client.
     */
    fun isPremiumPurchased(): Boolean {
        return isItemPurchased
    }
}
