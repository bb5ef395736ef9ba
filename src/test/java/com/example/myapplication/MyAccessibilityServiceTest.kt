package com.example.myapplication

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyAccessibilityServiceTest {
    @Test
    fun distributionOpensTheFirstPlatformsApp() {
        val service = Robolectric.setupService(MyAccessibilityService::class.java)
        // The system calls this once the user has turned the service on.
        MyAccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        val activity = ready("抖音", "微博")
        val launcher = ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.Splash")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        pick(activity, "IMAGE" to 0L)
        click(activity, "分发")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(launcher, started.component)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
