package com.lansator.diagnostix.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lansator.diagnostix.R
import com.lansator.diagnostix.billing.BillingManager
import com.lansator.diagnostix.model.InstallStatus
import com.lansator.diagnostix.model.enums.ConnectionState
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.UserPrefsManager
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Splash screen that waits for the install status.
 * Organic installs, or installs without a connection, go through the welcome or purchase check flow.
 * Non-organic installs are sent to the web purchase screen with their AppsFlyer event.
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var disposable: Disposable;

    /*
     * For checking the purchase status with Google Play billing
     */
    private lateinit var billingManager: BillingManager;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The billing manager is created before observeEvent() because an event can lead to
        // checkPremiumStatus(), which uses it.
        billingManager = BillingManager(this);
        observeEvent()
    }

    /**
     * Both are released here, so a late event or billing result does not start a screen after the
     * splash is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingManager.destroy()
        disposable.dispose()
    }

    /**
     * Observes the Install Status events thrown by the Rx Java Event Bus
     * If the AppsFlyer Event is organic, or there is no connection, the organic flow is started.
     * Else the web purchase screen is opened with the AppsFlyer Event.
     */
    private fun observeEvent() {
        disposable = RxEventBus.listen(InstallStatus::class.java).subscribe(Consumer {
            // The AppsFlyer event is read only when the state is CONNECTED; any other state goes
            // to the organic flow.
            if (it.connectionInfo.connectionState == ConnectionState.CONNECTED) {
                if (it.appsFlyerEvent.isOrganic) {
                    startOrganic()
                } else if (it.appsFlyerEvent.isOrganic == false) {
                    // Non-organic install
                    startActivity(
                            Intent(
                                    this,
                                    WebPurchaseActivity::class.java
                            ).putExtra(
                                    "AppsFlyerEvent",
                                    it.appsFlyerEvent
                            )
                    );
                    // Finishing keeps the splash off the back stack, so back does not come here.
                    finish()
                }
            } else {
                startOrganic()
            }

        })
    }

    /*
     * A first time user is shown the welcome screen.
     * Else check the purchase status with google play billing
     */
    private fun startOrganic() {
        // Check if it is first time user i.e., fresh installation
        val firstTimeUser = UserPrefsManager.isFirstTimeUser(this)
        // The flag is cleared right after the welcome screen starts, so the next launch takes the
        // purchase check.
        if (firstTimeUser) {
            // Show welcome activity
            startActivity(Intent(this, WelcomeActivity::class.java))
            // Mark flag as false for it not to open welcome screen for the second time
            UserPrefsManager.setIsFirstTimeUser(this, false)
            finish() // activity should die and not to be alive in the background
        } else if (!firstTimeUser) {
            //User is not the first-time user
            checkPremiumStatus();
        }
    }

    /**
     * Checks the purchase status and opens the main or premium screen accordingly
     */
    private fun checkPremiumStatus() {
        // Start the main activity if it is a pro user
        billingManager.checkPurchaseStatus(object : BillingManager.PurchaseStatusListener {
            // The result is stored in prefs before the next screen starts, so that screen can read
            // it.
            override fun onResult(isPurchased: Boolean) {
                if (isPurchased) {
                    // Purchased user
                    UserPrefsManager.setIsPurchased(this@SplashActivity, true)
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))

                } else {
                    // Mark the user does not have any subscription
                    UserPrefsManager.setIsPurchased(this@SplashActivity, false)
                    // User has not purchased the subscription
                    startActivity(Intent(this@SplashActivity, PremiumActivity::class.java))

                }
                // Reached on both branches, so the splash closes whatever the billing result.
                finish()
            }


        })
    }
}
