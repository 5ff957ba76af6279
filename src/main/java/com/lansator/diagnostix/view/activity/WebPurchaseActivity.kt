package com.lansator.diagnostix.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.lansator.diagnostix.R
import com.lansator.diagnostix.billing.BillingConstants
import com.lansator.diagnostix.billing.BillingManager
import com.lansator.diagnostix.databinding.ActivityWebPurchaseBinding
import com.lansator.diagnostix.listener.WebViewListener
import com.lansator.diagnostix.model.AppsFlyerEvent
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.UserPrefsManager
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Locale

/**
 * If the user is determined to be a non-organic user, then
 * a WebView is shown to offer the subscription purchase.
 * The URL is built from the buy view domain with the isOrganic, AF_SUB1 and language params,
 * and JavaScript is enabled before loading it.
 */

class WebPurchaseActivity : AppCompatActivity() {
    private lateinit var binding: ActivityWebPurchaseBinding
    /**
     * Created only on first use, which is when setWebView() builds the client.
     */
    private val billingManager: BillingManager by lazy {
        BillingManager(
                this
        )
    }
    private lateinit var webViewEvent: Disposable;

    /*
     * AppsFlyer event passed by the splash screen
     * */
    private var appsFlyerEvent: AppsFlyerEvent? = null;
    // Purchase Screen Url
    private var subscriptionUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_purchase)
        if (intent != null) {
            // The key must match the one SplashActivity puts. With no extra the event stays null,
            // and format writes "null" for isOrganic and afSub1.
            appsFlyerEvent = intent.getParcelableExtra("AppsFlyerEvent")

            //Adds the following params:
            //isOrganic | AF_SUB1 | language
            subscriptionUrl = java.lang.String.format(
                    BillingConstants.BUY_VIEW_DOMAIN,
                    appsFlyerEvent?.isOrganic, appsFlyerEvent?.afSub1,
                    Locale.getDefault().language
            )
        }
        // Subscribing before the page loads means the subscription exists before the page can
        // report a result.
        observeWebViewEvent()
        setWebView(subscriptionUrl)
    }

    private fun observeWebViewEvent() {
        webViewEvent = RxEventBus.listen(String::class.java).subscribe(Consumer {
            // Only this exact string counts as a purchase; any other string on the bus is ignored.
            if (it == "isSuccessful") {
                // User has purchased the app
                // Check for first time user
                val firstTimeUser = UserPrefsManager.isFirstTimeUser(this)
                // This is the same first-time rule as the splash screen: welcome once, then the
                // main screen.
                if (firstTimeUser) {
                    // Show welcome activity
                    startActivity(Intent(this, WelcomeActivity::class.java))

                    // Mark flag as false for it not to open welcome screen for the second time
                    UserPrefsManager.setIsFirstTimeUser(this, false)

                    // Activity should die and not to be alive in the background
                    finish()

                } else if (!firstTimeUser) {
                    // User is not the first-time user
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }

            }
        })
    }

    private fun setWebView(url: String) {
        // Set Web View Settings
        with(binding.webView) {
            // Enable JavaScript
            settings.javaScriptEnabled = true
            loadUrl(url)
            // Set Client to override action in listeners
            webViewClient = WebViewListener(this@WebPurchaseActivity, billingManager)
        }

    }

}
