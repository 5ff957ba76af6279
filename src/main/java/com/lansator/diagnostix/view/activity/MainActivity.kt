/*
 * Home screen that lists device tests and reports whether the device has been fully checked.
 * testsLiveData from the view model feeds DeviceTestAdapter, and tapping a row opens that test's
 * screen through ScreenRouting for a result. sharedPrefsLiveData drives a status banner that is
 * green with a check icon or light red with a warning. Each onResume asks the view model to reload
 * both the stored status and the categories, so coming back from a test, settings or the premium
 * screen refreshes the list and the banner. The certificate button opens CertificateActivity only
 * when a premium purchase is recorded, otherwise the premium screen.
 */
package com.lansator.diagnostix.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansator.diagnostix.R
import com.lansator.diagnostix.constants.AppConstants
import com.lansator.diagnostix.databinding.ActivityMainBinding
import com.lansator.diagnostix.listener.TestClickListener
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.ScreenRouting
import com.lansator.diagnostix.util.UserPrefsManager
import com.lansator.diagnostix.util.changeTint
import com.lansator.diagnostix.util.drawableFromResource
import com.lansator.diagnostix.view.adapter.DeviceTestAdapter
import com.lansator.diagnostix.viewModel.DeviceCategoriesViewModel

class MainActivity : AppCompatActivity() {

    /**
     * Never assigned in this class, so it stays false and only sets the banner's initial unchecked
     * state before sharedPrefsLiveData emits.
     */
    private var isDeviceFullyChecked: Boolean = false
    private lateinit var binding: ActivityMainBinding

    private val viewModel: DeviceCategoriesViewModel by lazy {
        ViewModelProvider(this, defaultViewModelProviderFactory)
            .get(DeviceCategoriesViewModel::class.java)
    }
    /**
     * Created at construction with the activity as context; its click listener is attached in
     * onCreate before the adapter is set on the list.
     */
    private val testsAdapter = DeviceTestAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        binding.testsRecyclerView.run {
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.VERTICAL, false)
            itemAnimator = DefaultItemAnimator()
            testsAdapter.apply {
                deviceTestClickListener = object : TestClickListener() {
                    override fun onTestClick(deviceTest: DeviceTest) {
                        val intent = ScreenRouting.getDeviceTestIntent(this@MainActivity, deviceTest)
                        startActivityForResult(intent, AppConstants.DEVICE_TEST_REQUEST_CODE)
                    }
                }
            }
            adapter = testsAdapter
        }

        viewModel.testsLiveData.observe(this) {
            // toMutableList returns a new list, so the adapter never shares the list object the
            // view model emitted.
            testsAdapter.update(it.toMutableList())
        }


        bindViews()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so on first launch the stored status is
        // requested twice, counting the call in bindViews.
        viewModel.getSharedPrefsStatus()
        viewModel.fetchCategories()
    }

    private fun setFullyCheckedView(isDeviceFullyChecked: Boolean) {

        if (!isDeviceFullyChecked) {
            binding.deviceStatus.apply {
                background = drawableFromResource(R.drawable.item_rounded_corner)?.changeTint(
                    R.color.colorLightRed
                )
                setCompoundDrawablesWithIntrinsicBounds(
                    drawableFromResource(R.drawable.ic_warning), null, null, null
                )

                text = getString(R.string.your_device_was_not_checked)
            }
        } else {
            binding.deviceStatus.apply {
                background = drawableFromResource(R.drawable.item_rounded_corner)?.changeTint(
                    R.color.colorGreen
                )
                setCompoundDrawablesWithIntrinsicBounds(
                    drawableFromResource(R.drawable.ic_check), null, null, null
                )

                text = getString(R.string.your_device_was_checked_successfully)
            }
        }

    }

    private fun bindViews() {
        binding.settingsButton.setOnClickListener {
            val settingsIntent = Intent(this, SettingsActivity::class.java)
            startActivityForResult(settingsIntent, AppConstants.SETTINGS_REQUEST_CODE)
        }

        binding.certificateButton.setOnClickListener {
            if (!UserPrefsManager.isPremiumPurchased(this)) {
                val premiumIntent = ScreenRouting.getPremiumIntent(this)
                // Marks that the premium screen was opened from here; its result comes back under
                // FROM_MAIN_PREMIUM_REQUEST_CODE.
                premiumIntent.putExtra("FROM_MAIN", true)
                startActivityForResult(premiumIntent, AppConstants.FROM_MAIN_PREMIUM_REQUEST_CODE)
            } else startActivity(Intent(this, CertificateActivity::class.java))
        }

        viewModel.getSharedPrefsStatus()
        viewModel.sharedPrefsLiveData.observe(this) { isFullyChecked ->
            setFullyCheckedView(isFullyChecked)
        }
        // Shows the unchecked banner at once; the observer above replaces it when the view model
        // delivers the stored status.
        setFullyCheckedView(isDeviceFullyChecked)
    }
}
