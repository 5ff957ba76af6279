// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. It is a plain store on this device: it connects, supports subscriptions, and answers
// unpaid, with no products, no purchases, and billing flows that end unbought. Only a caller's
// own call to PlayStore may give it a product, a purchase, or a flow that ends in a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

/** The store's contents, empty until a caller fills them. */
object PlayStore {
    val products = mutableListOf<SkuDetails>()
    val purchases = mutableListOf<Purchase>()
    var subscriptionsSupported = true
    var flowsEndInPurchase = false

    fun reset() {
        products.clear()
        purchases.clear()
        subscriptionsSupported = true
        flowsEndInPurchase = false
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    var isReady = false
        private set

    object BillingResponseCode {
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener!!)
    }

    /**
     * Answers OK at once, before startConnection returns, and never fails or disconnects here;
     * Play Billing connects asynchronously and reports the setup outcome later.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
    }

    fun isFeatureSupported(feature: String) = BillingResult(
        if (feature == FeatureType.SUBSCRIPTIONS && PlayStore.subscriptionsSupported) BillingResponseCode.OK
        else BillingResponseCode.FEATURE_NOT_SUPPORTED
    )

    /**
     * The skuType argument is ignored and every stored purchase comes back whatever its type,
     * unlike Play Billing, which returns only purchases of the asked type.
     */
    fun queryPurchases(skuType: String) =
        Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), PlayStore.purchases.toMutableList())

    /**
     * The listener is called before this returns, whereas Play Billing answers asynchronously.
     */
    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        val found = PlayStore.products.filter { it.sku in params.skusList }.toMutableList()
        responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), found)
    }

    /**
     * No purchase screen appears. The purchases listener is called synchronously, with
     * USER_CANCELED and a null list unless flowsEndInPurchase is set. Play Billing instead shows
     * its own purchase UI and reports later.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!PlayStore.flowsEndInPurchase) {
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            return BillingResult(BillingResponseCode.OK)
        }
        val purchase = Purchase(params.skuDetails.sku, "token-${PlayStore.purchases.size + 1}-${params.skuDetails.sku}")
        PlayStore.purchases += purchase
        listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, ackListener: AcknowledgePurchaseResponseListener) {
        val purchase = PlayStore.purchases.firstOrNull { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        ackListener.onAcknowledgePurchaseResponse(
            BillingResult(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)
        )
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class SkuDetails(val sku: String, val price: String, val priceCurrencyCode: String)

class Purchase(
    val sku: String,
    val purchaseToken: String,
    val purchaseState: Int = PurchaseState.PURCHASED,
    var isAcknowledged: Boolean = false
) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(private val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?) {
        val responseCode: Int
            get() = billingResult.responseCode
    }
}

class SkuDetailsParams private constructor(val skusList: List<String>) {
    class Builder {
        private var skus: List<String> = emptyList()

        fun setSkusList(skus: List<String>) = apply { this.skus = skus.toList() }

        /** Every product of this store is a subscription. */
        fun setType(type: String) = this

        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
