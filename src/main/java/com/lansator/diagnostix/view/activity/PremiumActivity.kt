/*
 * Shows the subscription offer screen: weekly and yearly product rows with prices, a buy button,
 * free-trial and close exits, and terms and privacy links. Every tap goes through onClick, which
 * either stores the chosen product id or calls startActivityPurchased. That method ends the screen
 * in one of two ways, depending on the launch extras read in onCreate: it opens MainActivity with
 * a product id, or it returns a result to the caller.
 */
package com.lansator.diagnostix.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.lansator.diagnostix.R
import com.lansator.diagnostix.billing.BillingConstants
import com.lansator.diagnostix.billing.BillingManager
import com.lansator.diagnostix.constants.AppConstants
import com.lansator.diagnostix.databinding.ActivityPremiumBinding
import com.lansator.diagnostix.util.deselectChildViews
import com.lansator.diagnostix.util.stringFromResource
import com.lansator.diagnostix.util.ScreenRouting
import com.lansator.diagnostix.util.UserPrefsManager

class PremiumActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: ActivityPremiumBinding

    /**
     * Lazy, so it is built on first access; if no purchase was started, the destroy call in
     * onDestroy is that first access.
     */
    private val billingManager: BillingManager by lazy { BillingManager(this@PremiumActivity) }

    /**
     * Both flags come from launch extras in onCreate. When either is true, the screen finishes
     * back to its caller instead of starting MainActivity.
     */
    private var isFromSettings = false
    private var isPremiumFromMain = false

    private var selectedProductIndex: Int = 0
    /**
     * Empty until a product row is tapped; the buy button checks for empty and shows a toast
     * instead of purchasing.
     */
    private var selectedProductId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_premium)

        isFromSettings = intent.getBooleanExtra("PREMIUM_FOR_RESULT", false)
        isPremiumFromMain = intent.getBooleanExtra("FROM_MAIN", false)

        setViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager.destroy()
    }


    override fun onClick(v: View?) {
        when (v) {
            // Closing and the limited-version button both take the free-trial path, so dismissing
            // the offer is handled the same as choosing the free tier.
            binding.close -> {
                startActivityPurchased(BillingConstants.SUBSCRIPTION_FREE_TRIAL)
            }
            binding.limitedVersionButton -> {
                startActivityPurchased(BillingConstants.SUBSCRIPTION_FREE_TRIAL)
            }
            binding.products.weeklyProduct -> {
                selectedProductIndex = 0
                deselectChildViews(
                    binding.products.productsContainer,
                    binding.products.weeklyProduct
                )
                // The id is the pair's first element, forced non-null; the second element is the
                // price argument formatted in setViews.
                selectedProductId = BillingConstants.SUBSCRIPTION_WEEKLY.first!!
            }
            binding.products.yearlyProduct -> {
                selectedProductIndex = 1
                deselectChildViews(
                    binding.products.productsContainer,
                    binding.products.yearlyProduct
                )
                selectedProductId = BillingConstants.SUBSCRIPTION_YEARLY.first!!
            }
            binding.termsOfUse -> {
                startActivity(ScreenRouting.getUrlIntent(AppConstants.TERMS_OF_USE_LINK))
            }
            binding.privacyPolicy -> {
                startActivity(ScreenRouting.getUrlIntent(AppConstants.PRIVACY_POLICY_LINK))
            }
            binding.buyButton -> {
                when (selectedProductId.isEmpty()) {
                    true -> Toast.makeText(
                        this, getString(R.string.select_product),
                        Toast.LENGTH_SHORT
                    ).show()
                    else -> {
                        startActivityPurchased(selectedProductId)
                    }
                }
            }
        }
    }

    private fun setViews() {
        binding.close.setOnClickListener(this)

        binding.products.weeklyProduct.let {
            binding.products.weeklyProductType.text = stringFromResource(R.string.weekly)
            binding.products.weeklyProductPrice.text = String.format(
                stringFromResource(R.string.weekly_price),
                BillingConstants.SUBSCRIPTION_WEEKLY.second
            )
            it.setOnClickListener(this)
        }
        binding.products.yearlyProduct.let {
            binding.products.yearlyProductType.text = stringFromResource(R.string.yearly)
            binding.products.yearlyProductPrice.text = String.format(
                stringFromResource(R.string.yearly_price),
                BillingConstants.SUBSCRIPTION_YEARLY.second
            )
            it.setOnClickListener(this)
        }
        binding.buyButton.setOnClickListener(this)
        binding.limitedVersionButton.setOnClickListener(this)
        binding.privacyPolicy.setOnClickListener(this)
        binding.termsOfUse.setOnClickListener(this)
    }

    /**
     * The free-trial constant never reaches billing; any other id starts a purchase whose callback
     * decides how the screen ends.
     */
    private fun startActivityPurchased(productId: String) {
        val intent = Intent(this@PremiumActivity, MainActivity::class.java)

        if (productId == BillingConstants.SUBSCRIPTION_FREE_TRIAL) {
            // Only a launch from neither settings nor main opens MainActivity with the free_trial
            // marker and clears the purchased flag; otherwise the screen just closes.
            if (!isFromSettings && !isPremiumFromMain) {
                intent.putExtra(
                    "premiumProductId",
                    "free_trial"
                )
                startActivity(intent)
                UserPrefsManager.setIsPurchased(this@PremiumActivity, false)
            }
            // Finishing without setResult leaves the caller with RESULT_CANCELED, so
            // SettingsActivity ignores this exit.
            finish()
            return
        }

        billingManager.purchaseProduct(productId, object : BillingManager.PurchaseSuccessListener {
            override fun onPurchaseSuccess(isSuccessful: Boolean) {

                // A failed purchase returns early, leaving this screen open with the selection
                // unchanged.
                if (isSuccessful) {
                    billingManager.trackPurchaseEvent()
                    UserPrefsManager.setIsPurchased(this@PremiumActivity, isSuccessful)
                } else {
                    return
                }
                // Same launch check as the free-trial path: a fresh flow continues into
                // MainActivity with the bought product id.
                if (!isFromSettings && !isPremiumFromMain) {
                    intent.putExtra("premiumProductId", productId)
                    startActivity(intent)
                    finish()
                } else {
                    // Shadows the outer MainActivity intent; this one carries only the result
                    // flag, which is always true here because failures returned above.
                    val intent = Intent().apply {
                        putExtra("PREMIUM_FOR_RESULT", isSuccessful)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

    }

}
