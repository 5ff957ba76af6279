/*
 * Reports earphone plug state from broadcasts that carry an int "state" extra. A value of 0
 * publishes a (false, not-plugged test) pair and 1 publishes a (true, running test) pair on
 * RxEventBus; any other value is ignored. The not-plugged test is also published on its own when
 * the receiver is created.
 */
package com.lansator.diagnostix.tests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lansator.diagnostix.R
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.stringFromResource

class EarphonePlugReceiver : BroadcastReceiver() {
    /**
     * Both tests read the stored pass flag once, when the receiver is created, so later changes to
     * that flag do not show up in them.
     */
    private val earphonesNotPlugged = DeviceTest(
        type = "Earphones",
        passed = TestsPrefsManager.isEarphoneChecked,
        status = R.string.earphones_not_plugged.stringFromResource(),
        icon = R.drawable.ic_earphones_test
    )
    private val earphonesPlugged = DeviceTest(
        type = "Earphones",
        passed = TestsPrefsManager.isEarphoneChecked,
        status = R.string.earphones_running.stringFromResource(),
        icon = R.drawable.ic_earphones_test
    )

    init {
        RxEventBus.publish(earphonesNotPlugged)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            when (intent.getIntExtra("state", -1)) {
                0 -> {
                    RxEventBus.publish(Pair(false, earphonesNotPlugged))
                }
                1 -> {
                    RxEventBus.publish(Pair(true, earphonesPlugged))
                }
                else -> {
                }
            }
        }
    }
}
