package com.lansator.diagnostix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.PlayStore
import com.appsflyer.AppsFlyerLib
import com.lansator.diagnostix.util.TestsPrefsManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Robolectric gives each test a new MainApplication but keeps the app's objects, so the stand-ins
 * are emptied and TestsPrefsManager's shared editor is pointed at this test's preferences.
 * Background work runs in place, so results wait only for the main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: MainApplication
        get() = RuntimeEnvironment.getApplication() as MainApplication
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun resetHost() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        PlayStore.reset()
        AppsFlyerLib.getInstance().conversionData = null
        AppsFlyerLib.getInstance().trackedEvents.clear()
        TestsPrefsManager::class.java.getDeclaredField("editor").apply { isAccessible = true }
            .set(null, app.getSharedPreferences("DEVICE_TESTS", Context.MODE_PRIVATE).edit())
    }

    @After
    fun closeScreens() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        RxJavaPlugins.reset()
    }

    protected fun <T : Activity> start(screen: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(screen, intent).also { screens += it }.setup()

    protected fun <T : Activity> launch(screen: Class<T>, intent: Intent? = null): T = start(screen, intent).get()

    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The next activity that the app started, or null. */
    protected fun nextScreen(): Intent? = shadowOf(app).nextStartedActivity

    protected fun nextScreenName(): String? = nextScreen()?.component?.className
}
