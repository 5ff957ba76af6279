package com.lansator.diagnostix

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as the Android host does: Robolectric creates the manifest's MainApplication,
 * this launches the MAIN/LAUNCHER activity, runs the main looper on, follows each activity that the
 * app starts, and prints each screen reached with its visible texts.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            runLooper()
            printScreen(activity)
            var waitedMs = STEP_MS
            intent = shadowOf(activity).nextStartedActivity
            while (intent == null && waitedMs < QUIET_MS) {
                runLooper()
                waitedMs += STEP_MS
                intent = shadowOf(activity).nextStartedActivity
            }
            val state = if (activity.isFinishing) "finished" else "open"
            println("  ($state after $waitedMs ms${intent?.let { ", started ${it.component?.shortClassName}" } ?: ""})")
        }
    }

    /** Lets background work post its results, then runs the main looper on by one step. */
    private fun runLooper() {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
    }

    private fun printScreen(activity: Activity) {
        println("Screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  | $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        const val STEP_MS = 100L
        const val QUIET_MS = 5000L
    }
}
