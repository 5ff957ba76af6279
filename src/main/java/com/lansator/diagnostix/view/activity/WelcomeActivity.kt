package com.lansator.diagnostix.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.lansator.diagnostix.R
import com.lansator.diagnostix.databinding.ActivityWelcomeBinding
import com.lansator.diagnostix.util.UserPrefsManager

/**
 * This is the welcome activity which is shown at the very first time setup
 *  Remote config is used to define the welcome screen message
 */
class WelcomeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWelcomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_welcome)
        // Read once when the screen is created, so a purchase made later is not seen by the
        // button.
        val isPurchased = UserPrefsManager.isPremiumPurchased(this)
        // The message text comes from the remote config key "welcomeScreenMessage".
        binding.welcomeMessage.text = Firebase.remoteConfig.getString("welcomeScreenMessage");
        binding.continueButton.setOnClickListener {
            val intent =
                    Intent(this, if (isPurchased) MainActivity::class.java else PremiumActivity::class.java);
            startActivity(intent)
            // Finishing keeps the welcome screen off the back stack.
            finish()
        }
    }

}
