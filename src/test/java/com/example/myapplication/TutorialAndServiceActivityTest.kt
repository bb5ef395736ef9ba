package com.example.myapplication

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TutorialAndServiceActivityTest {
    @Test
    fun tabsSwitchPanelsContactShowsAndCloseFinishes() {
        val activity = Robolectric.buildActivity(TutorialAndServiceActivity::class.java).setup().get()
        val panels = listOf(R.id.tabItem1, R.id.tabItem2, R.id.tabItem3).map { activity.findViewById<View>(it) }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), panels.map { it.visibility })
        click(activity, "联系客服")
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), panels.map { it.visibility })
        click(activity, "联系创作者")
        assertEquals("微信：example_wechat\n全网同名：示例作者", dialog().message())
        click(activity, "关闭")
        assertTrue(activity.isFinishing)
    }
}
