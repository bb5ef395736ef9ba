/*
 * Shows three content panels under a TabLayout and reveals the one that matches the selected tab's
 * position, starting with the first. The root view is padded by the system bar insets for
 * edge-to-edge drawing. Two public handlers that take a View show a contact dialog or close the
 * screen.
 */
package com.example.myapplication

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.tabs.TabLayout

class TutorialAndServiceActivity : AppCompatActivity() {
    /**
     * These are assigned in onCreate right after setContentView, and reading them before that
     * throws.
     */
    private lateinit var tabLayout: TabLayout
    private lateinit var tabItem1: LinearLayout
    private lateinit var tabItem2: LinearLayout
    private lateinit var tabItem3: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_and_service)

        tabLayout = findViewById(R.id.tabLayout)
        tabItem1 = findViewById(R.id.tabItem1)
        tabItem2 = findViewById(R.id.tabItem2)
        tabItem3 = findViewById(R.id.tabItem3)

        enableEdgeToEdge()
        // Pads the root and then returns the insets unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.tutorialAndService)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Shows the first panel up front, because the listener below only fires on later
        // selections.
        updateContent(0)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateContent(tab.position)
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Takes a View to match the signature an XML onClick attribute needs, though the parameter is
     * unused.
     */
    fun clickCSS(view: View) {
        val builder = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
            .setTitle("请通过以下方式联系创作者")
            .setMessage("微信：example_wechat\n全网同名：示例作者")
            .setPositiveButton("知道了") { _, _ -> }
        val dialog = builder.create()
        dialog.show()
        // getButton only yields the button once the dialog has been shown, so the colour is set
        // after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setBackgroundColor(Color.parseColor("#006DFF"))
    }

    private fun updateContent(position: Int) {
        // Positions other than 0 to 2 match no branch and leave every panel as it was.
        when (position) {
            0 -> {
                tabItem1.visibility = View.VISIBLE
                tabItem2.visibility = View.GONE
                tabItem3.visibility = View.GONE
            }
            1 -> {
                tabItem1.visibility = View.GONE
                tabItem2.visibility = View.VISIBLE
                tabItem3.visibility = View.GONE
            }
            2 -> {
                tabItem1.visibility = View.GONE
                tabItem2.visibility = View.GONE
                tabItem3.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Ends this activity and returns to whatever lies below it in the back stack.
     */
    fun closeTutorialsAndHelp(view: View) {
        this.finish()
    }
}
