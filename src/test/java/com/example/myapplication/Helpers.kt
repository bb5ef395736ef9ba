package com.example.myapplication

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Saves platforms as the platform dialog does: label to its place in the dialog. */
fun savePlatforms(vararg labels: String) {
    val order = AppPackageMapper.packageNameMap.keys.toList()
    val editor = app.getSharedPreferences("platform_prefs", Context.MODE_PRIVATE).edit()
    labels.forEach { editor.putInt(it, order.indexOf(it)) }
    editor.commit()
}

fun skipNotice() =
    app.getSharedPreferences("announcement", Context.MODE_PRIVATE).edit().putBoolean("announcement", true).commit()

fun install(packageName: String) =
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

/** Lists the app's accessibility service as enabled, as the system does once the user turns it on. */
fun enableService() {
    val info = AccessibilityServiceInfo()
    ReflectionHelpers.setField(info, "mResolveInfo", ResolveInfo().apply {
        serviceInfo = ServiceInfo().apply { packageName = app.packageName; name = MyAccessibilityService::class.java.name }
    })
    shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(listOf(info))
}

fun launchMain(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

/** Taps the view showing [text], as a finger would: the nearest clickable view holding it. */
fun click(root: View, text: String) {
    val found = ArrayList<View>()
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    generateSequence(found.first { (it as TextView).text == text }) { it.parent as? View }
        .first { it.isClickable }.performClick()
    idle()
}

fun click(activity: Activity, text: String) = click(activity.window.decorView, text)

fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    idle()
}

/** Returns media to MainActivity as MediaActivity does, each (type, duration) at its own index. */
fun pick(activity: MainActivity, vararg media: Pair<String, Long>) {
    shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    activity.findViewById<View>(R.id.media_cardView).performClick()
    val request = shadowOf(activity).nextStartedActivityForResult
    val bundles = ArrayList(media.mapIndexed { i, (type, duration) ->
        Bundle().apply {
            putString("uri", "content://media/external/file/$i")
            putString("type", type)
            putLong("duration", duration)
            putInt("index", i)
        }
    })
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("DATA_KEY", bundles))
    idle()
}

/** MainActivity ready to distribute to [labels], all installed, with a text typed in. */
fun ready(vararg labels: String): MainActivity {
    skipNotice()
    enableService()
    ShadowBuild.setManufacturer("OPPO")
    savePlatforms(*labels)
    labels.forEach { install(AppPackageMapper.packageNameMap.getValue(it)) }
    val activity = launchMain().get()
    activity.findViewById<EditText>(R.id.userContent).setText("你好")
    return activity
}
