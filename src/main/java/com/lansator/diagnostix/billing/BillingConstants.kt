/*
 * Reads subscription settings from Firebase Remote Config once, when the object is first accessed.
 * The "productTypes" JSON string is parsed with Gson into a list of SubscriptionElement, and
 * setBillingConstants copies the weekly and yearly entries into pairs. Three other strings are
 * read straight from Remote Config. Later activations of Remote Config do not change any of these
 * values.
 */
package com.lansator.diagnostix.billing

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lansator.diagnostix.model.SubscriptionElement

object BillingConstants {

    const val PRODUCT_TYPE = "subs"

    private val gson = GsonBuilder().create()

    private var productsList: List<SubscriptionElement> = mutableListOf()
    private var rootElement: String = ""

    /**
     * Each pair is (productId, productPrice) and stays (null, null) when no element has the
     * matching type.
     */
    var SUBSCRIPTION_WEEKLY: Pair<String?, String?> = Pair(null, null)
    var SUBSCRIPTION_YEARLY: Pair<String?, String?> = Pair(null, null)

    val SUBSCRIPTION_FREE_TRIAL: String
    val BUY_VIEW_DOMAIN: String
    val BUY_VIEW_PRODUCT_TYPE: String

    /**
     * Always uses the first parsed element and throws IndexOutOfBoundsException when the list is
     * empty.
     */
    val singleProduct: Pair<String, String>
        get() = Pair(
            productsList[0].productId,
            productsList[0].productPrice
        )

    /**
     * The reified TypeToken keeps the generic type, so Gson builds SubscriptionElement objects
     * rather than untyped maps.
     */
    private inline fun <reified T> Gson.fromJson(json: String): T =
        fromJson(json, object : TypeToken<T>() {}.type)


    init {
        rootElement = Firebase.remoteConfig.getString("productTypes")

        productsList = gson.fromJson(rootElement)
        // Must run after the list is parsed, since it only reads productsList.
        setBillingConstants()

        SUBSCRIPTION_FREE_TRIAL = Firebase.remoteConfig.getString("subscriptionFreeTrial")
        BUY_VIEW_DOMAIN = Firebase.remoteConfig.getString("webViewBuyViewUrl")
        BUY_VIEW_PRODUCT_TYPE = Firebase.remoteConfig.getString("webViewBuyViewProductType")
    }

    private fun setBillingConstants() {
        productsList.forEach {
            // If several elements share a type, the last one wins: [weekly A, yearly B, weekly C]
            // leaves WEEKLY set to C. Any other type is ignored.
            when (it.productType) {
                "typeWeekly" -> SUBSCRIPTION_WEEKLY = Pair(it.productId, it.productPrice)
                "typeYearly" -> SUBSCRIPTION_YEARLY = Pair(it.productId, it.productPrice)

            }
        }
    }
}
