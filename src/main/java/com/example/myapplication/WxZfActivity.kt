package com.example.myapplication

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Opened by MainActivity.creator's "微信" button: shows the WeChat payment code.
 */
class WxZfActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_zf)
    }
}
