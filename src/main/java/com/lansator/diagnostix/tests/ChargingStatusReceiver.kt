/*
 * Runs the charging check from battery-change broadcasts: the receiver publishes a running-state
 * test when it is created, then for every ACTION_BATTERY_CHANGED intent decides whether the
 * battery is charging or full from a USB or AC source. Two seconds later it publishes either
 * TestsConstants.testSuccess or the unchanged running-state test, while a pass is stored in
 * TestsPrefsManager at once.
 */
package com.lansator.diagnostix.tests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Handler

import com.lansator.diagnostix.R
import com.lansator.diagnostix.constants.TestsConstants
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.stringFromResource

class ChargingStatusReceiver : BroadcastReceiver() {

    /**
     * passed starts from the stored result, so a check that passed earlier shows as passed again.
     */
    private var deviceTest: DeviceTest =
        DeviceTest(
            type = "Charge",
            passed = TestsPrefsManager.isChargingChecked,
            status = R.string.charge_running.stringFromResource(),
            icon = R.drawable.ic_charge_test
        )

    init {
        RxEventBus.publish(deviceTest)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == Intent.ACTION_BATTERY_CHANGED) {
            // The -1 defaults match none of the checked constants, so missing extras count as not
            // plugged, and so does wireless charging.
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            val isPlugged = (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL)
                    && (plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_AC)

            // Keep charging test running for a fixed period
            Handler().postDelayed({
                RxEventBus.publish(
                    if (isPlugged) TestsConstants.testSuccess else deviceTest
                )
            }, 2000L)

            // Save the test result
            if (isPlugged) {
                TestsPrefsManager.isChargingChecked = true
            }
        }
    }
}
