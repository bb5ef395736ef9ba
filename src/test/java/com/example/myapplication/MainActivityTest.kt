package com.example.myapplication

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun texts(group: ViewGroup) = group.children.map { (it as TextView).text.toString() }.toList()
    private fun updates() = shadowOf(app).broadcastIntents.filter { it.action == "ACTION_DATA_UPDATE" }

    @Test
    fun firstRunNoticeShowsAgainUntilNoMoreReminders() {
        launchMain()
        assertTrue(dialog().message().startsWith("1. 声明：分发是一款无需联网的单机应用"))
        dialog().press(BUTTON_POSITIVE) // 知道了
        launchMain()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        dialog().press(BUTTON_NEGATIVE) // 不再提醒
        launchMain()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun platformsAreSavedInDialogOrderAndCancelDropsToggles() {
        skipNotice()
        val activity = launchMain().get()
        activity.findViewById<View>(R.id.platform_cardView).performClick()
        click(dialog().window!!.decorView, "微博")
        click(dialog().window!!.decorView, "抖音")
        dialog().press(BUTTON_POSITIVE) // 确定
        val chips = activity.findViewById<ViewGroup>(R.id.selectedPlatformList)
        assertEquals(listOf("抖音", "微博", "编辑与添加"), texts(chips))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.platform_cardView).visibility)

        click(activity, "编辑与添加")
        click(dialog().window!!.decorView, "QQ")
        dialog().press(BUTTON_NEGATIVE) // 取消
        assertEquals(listOf("抖音", "微博", "编辑与添加"), texts(chips))
        click(activity, "编辑与添加")
        val labels = dialog().findViewById<ViewGroup>(R.id.flow_layout)!!
        assertEquals(listOf("抖音", "微博"), texts(labels).filterIndexed { i, _ -> labels.getChildAt(i).tag == "true" })
    }

    @Test
    fun distributeChecksItsGatesInOrder() {
        skipNotice()
        savePlatforms("抖音")
        ShadowBuild.setManufacturer("samsung")
        val controller = launchMain()
        val activity = controller.get()
        click(activity, "分发")
        assertEquals("需要开启无障碍辅助，请在左上角点击“更多功能”", toast())

        enableService()
        controller.pause().resume()
        click(activity, "分发")
        assertEquals("未适配设备", toast())

        ShadowBuild.setManufacturer("vivo") // its permission provider is absent: not allowed
        click(activity, "分发")
        assertEquals("需要授权“后台弹出界面”权限，是否跳转到授权页面？", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.example.myapplication", settings.dataString)

        ShadowBuild.setManufacturer("OPPO")
        click(activity, "分发")
        assertEquals("你的平台里有未被安装的应用是：抖音，请前往应用商店进行下载安装", dialog().message())

        install("com.ss.android.ugc.aweme")
        click(activity, "分发")
        assertEquals("请输入内容或选择图片与视频！", toast())

        activity.findViewById<EditText>(R.id.userContent).setText("你好")
        click(activity, "分发")
        assertEquals("抖音平台需要上传图片或视频", dialog().message())
        assertTrue(updates().isEmpty())
    }

    @Test
    fun distributeWithoutPlatformsAsksForOne() {
        skipNotice()
        enableService()
        ShadowBuild.setManufacturer("HUAWEI")
        click(launchMain().get(), "分发")
        assertEquals("需要添加至少一个平台，请在下方找到\"我的平台\"", toast())
    }

    @Test
    fun rulesListEachPlatformsFaultsInPlatformOrder() {
        val activity = ready("抖音", "微博", "Uki", "小红书")
        click(activity, "分发")
        assertEquals(listOf("抖音平台需要上传图片或视频", "小红书平台需要上传图片或视频"), dialog().message().lines())

        pick(activity, "IMAGE" to 0L, "VIDEO" to 2000L)
        click(activity, "分发")
        assertEquals(listOf("微博平台不支持低于两秒的视频", "Uki平台不能同时选择图片和视频"), dialog().message().lines())

        pick(activity, "VIDEO" to 31000L, "VIDEO" to 5000L)
        click(activity, "分发")
        assertEquals(listOf("Uki平台最多可以选择1个视频", "Uki平台只可上传最长29秒的视频"), dialog().message().lines())
        assertTrue(updates().isEmpty())
    }

    @Test
    fun rulesHoldOnlyWhereTheyApply() {
        val activity = ready("微信", "视频号", "微博", "Soul")
        click(activity, "分发") // only 视频号 of the two WeChat labels needs media
        assertEquals("微信平台需要上传图片或视频", dialog().message())

        pick(activity, "IMAGE" to 0L, "VIDEO" to 300000L) // an image's 0 ms is no short video
        click(activity, "分发")
        assertEquals("Soul平台只能分享不超过5分钟的视频哦~", dialog().message())

        pick(activity, "IMAGE" to 0L, "VIDEO" to 299999L)
        click(activity, "分发")
        assertEquals(1, updates().size)
    }

    @Test
    fun singleWeiboVideoAsksItsTypeThenBroadcasts() {
        val activity = ready("抖音", "微博")
        pick(activity, "VIDEO" to 10000L)
        click(activity, "分发")
        dialog().findViewById<RadioButton>(R.id.radioButton2)!!.performClick()
        dialog().press(BUTTON_POSITIVE)
        assertEquals("选择了视频，请再次点击分发", toast())
        assertTrue(updates().isEmpty())

        click(activity, "分发")
        val sent = updates().single()
        assertArrayEquals(
            arrayOf("抖音:com.ss.android.ugc.aweme", "微博:com.sina.weibo"),
            sent.getStringArrayExtra("platformDistribution")
        )
        assertEquals("你好", sent.getStringExtra("contextDistribution"))
        assertEquals(arrayListOf(0), sent.getIntegerArrayListExtra("mediaDistribution"))
        assertEquals("视频", sent.getStringExtra("wbVideoType"))
        assertTrue(sent.getBooleanExtra("ukiVideoType", false))
    }

    @Test
    fun accessibilitySwitchAsksThenOpensSettings() {
        skipNotice()
        val controller = launchMain()
        val activity = controller.get()
        click(activity, "更多功能")
        val switch = activity.findViewById<Switch>(R.id.menu_item_accessibility)
        switch.performClick()
        idle()
        assertFalse(switch.isChecked)
        assertEquals("是否跳转到无障碍页面以开启无障碍辅助？", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        enableService()
        controller.pause().resume()
        assertTrue(switch.isChecked)
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.action_accessibility, 0)
        idle()
        assertEquals("确定要关闭无障碍辅助的功能吗？", dialog().message())
    }

    @Test
    fun moreOpensTheDrawerWhichLeadsToTheTutorial() {
        skipNotice()
        val activity = launchMain().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        click(activity, "更多功能")
        // The drawer slides on as the screen is drawn, which nothing does here: draw once.
        val decor = activity.window.decorView
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        click(activity.findViewById<View>(R.id.nav_view), "教程与客服")
        assertEquals(TutorialAndServiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun creatorDialogShowsWeChatCodeOrSaysAlipayIsMissing() {
        skipNotice()
        val activity = launchMain().get()
        click(activity, "更多功能")
        val nav = activity.findViewById<View>(R.id.nav_view)
        click(nav, "支持创作者")
        dialog().press(BUTTON_POSITIVE) // 微信
        val wxZf = shadowOf(activity).nextStartedActivity
        assertEquals(WxZfActivity::class.java.name, wxZf.component!!.className)
        val code = Robolectric.buildActivity(WxZfActivity::class.java, wxZf).setup().get()
        assertNotNull(code.findViewById<ImageView>(R.id.wx_zf).drawable)

        shadowOf(app).checkActivities(true)
        click(nav, "支持创作者")
        dialog().press(BUTTON_NEGATIVE) // 支付宝
        assertEquals("未安装支付宝", toast())
    }
}
