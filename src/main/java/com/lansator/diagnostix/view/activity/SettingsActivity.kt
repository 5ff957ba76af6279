/*
 * Builds the settings list by giving each reusable row an icon, a title and click handling, and
 * hides the premium button once a purchase is stored. Every tap lands in onClick, which opens
 * share, email or web intents from ScreenRouting, or opens the premium screen for a result.
 * onActivityResult copies the purchase flag returned by PremiumActivity into UserPrefsManager and
 * refreshes the button.
 */
package com.lansator.diagnostix.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.lansator.diagnostix.R
import com.lansator.diagnostix.constants.AppConstants
import com.lansator.diagnostix.databinding.ActivitySettingsBinding
import com.lansator.diagnostix.util.drawableFromResource
import com.lansator.diagnostix.util.stringFromResource
import com.lansator.diagnostix.util.ScreenRouting
import com.lansator.diagnostix.util.UserPrefsManager

class SettingsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Read from preferences on first access and then cached for the life of the activity; setViews
     * reads the preference directly instead.
     */
    private val isPremiumPurchased: Boolean by lazy { UserPrefsManager.isPremiumPurchased(this@SettingsActivity) }

    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        setViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with extras is handled. PremiumActivity sets that only after a
        // successful purchase, while its free-trial and close exits finish without a result, which
        // arrives as canceled. The null check on extras also lets data be used below without a
        // safe call.
        if (requestCode == AppConstants.FROM_SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data?.extras != null) {
            UserPrefsManager.setIsPurchased(this, data.getBooleanExtra("PREMIUM_FOR_RESULT", false))
            // Visibility comes from the lazy property, whose value is fixed at its first read in
            // this activity.
            binding.premiumButton.visibility = if (isPremiumPurchased) View.GONE else View.VISIBLE
        }
    }

    private fun setViews() {
        binding.apply {
            // Hidden when a purchase is already stored, so the upgrade entry appears only for
            // users without one.
            premiumButton.visibility =
                if (UserPrefsManager.isPremiumPurchased(this@SettingsActivity)) View.GONE else View.VISIBLE
            premiumButton.setOnClickListener(this@SettingsActivity)
            close.setOnClickListener(this@SettingsActivity)
            // Each row is an included layout exposing settingsIcon, settingsTitle and item;
            // onClick compares the clickable item against the tapped view.
            shareApp.let {
                it.settingsIcon.setImageDrawable(drawableFromResource(R.drawable.ic_share))
                it.settingsTitle.text = stringFromResource(R.string.share)
                it.item.setOnClickListener(this@SettingsActivity)
            }
            contactUs.let {
                it.settingsIcon.setImageDrawable(drawableFromResource(R.drawable.ic_email))
                it.settingsTitle.text = stringFromResource(R.string.contact_us)
                it.item.setOnClickListener(this@SettingsActivity)
            }
            privacyPolicy.let {
                it.settingsIcon.setImageDrawable(drawableFromResource(R.drawable.ic_privacy))
                it.settingsTitle.text = stringFromResource(R.string.privacy_policy)
                it.item.setOnClickListener(this@SettingsActivity)
            }
            termsOfUse.let {
                it.settingsIcon.setImageDrawable(drawableFromResource(R.drawable.ic_terms))
                it.settingsTitle.text = stringFromResource(R.string.terms_of_use)
                it.item.setOnClickListener(this@SettingsActivity)
            }
            aboutUs.let {
                it.settingsIcon.setImageDrawable(drawableFromResource(R.drawable.ic_about))
                it.settingsTitle.text = stringFromResource(R.string.about_us)
                it.item.setOnClickListener(this@SettingsActivity)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.close -> {
                finish()
            }
            binding.shareApp.item -> {
                // Wraps the store intent from ScreenRouting in a chooser titled Share With, so the
                // user picks the target app.
                startActivity(
                    Intent.createChooser(
                        ScreenRouting.getPlayStoreIntent(this@SettingsActivity),
                        "Share With"
                    )
                )
            }
            binding.premiumButton -> {
                val intent = ScreenRouting.getPremiumIntent(this)
                // This extra becomes isFromSettings in PremiumActivity, which makes it return a
                // result here instead of starting MainActivity.
                intent.putExtra("PREMIUM_FOR_RESULT", true)
                startActivityForResult(intent, AppConstants.FROM_SETTINGS_REQUEST_CODE)
            }
            binding.contactUs.item -> {
                startActivity(ScreenRouting.getEmailIntent(AppConstants.CONTACT_US))
            }
            binding.privacyPolicy.item -> {
                startActivity(ScreenRouting.getUrlIntent(AppConstants.PRIVACY_POLICY_LINK))
            }
            binding.termsOfUse.item -> {
                startActivity(ScreenRouting.getUrlIntent(AppConstants.TERMS_OF_USE_LINK))
            }
            binding.aboutUs.item -> {
                startActivity(ScreenRouting.getUrlIntent(AppConstants.ABOUT_US_LINK))
            }
        }
    }

}
