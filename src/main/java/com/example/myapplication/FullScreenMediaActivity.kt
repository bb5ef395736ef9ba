/*
 * Shows one image or video full screen, choosing the view by the MIME type of a URI passed in the
 * starting intent. onCreate binds the views, makes one of them visible and starts looping playback
 * for videos; tapping either view shows or hides the header. Focus changes save the playback
 * position and later reload the URI and seek back to it.
 */
package com.example.myapplication

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class FullScreenMediaActivity : AppCompatActivity() {

    /**
     * Set once in onCreate from the intent extra and reused when playback is restored after focus
     * returns.
     */
    private lateinit var mediaUri: Uri
    private lateinit var imageViewFull: ImageView
    private lateinit var videoViewFull: VideoView
    private lateinit var relativeLayoutHeader: RelativeLayout

    /**
     * Last playback position in milliseconds, written when focus is lost; it starts at 0, so a
     * restore before any save plays from the beginning.
     */
    private var videoPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_media)

        // 启用 Edge-to-Edge
        enableEdgeToEdge()

        // 设置窗口内边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fullscreen_header)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        imageViewFull = findViewById(R.id.imageViewFull)
        videoViewFull = findViewById(R.id.videoViewFull)
        relativeLayoutHeader = findViewById(R.id.relativeLayoutHeader)

        // A missing extra aborts creation with an exception rather than leaving the lateinit
        // property unset.
        mediaUri = intent.getParcelableExtra("mediaUri") ?: throw IllegalArgumentException("Media URI not found")

        // Check if the URI is an image or video
        if (isImage(mediaUri)) {
            imageViewFull.visibility = View.VISIBLE
            videoViewFull.visibility = View.GONE
            imageViewFull.setImageURI(mediaUri)
        } else {
            videoViewFull.visibility = View.VISIBLE
            imageViewFull.visibility = View.GONE
            videoViewFull.setVideoURI(mediaUri)
            videoViewFull.start()

            // Loop the video when it completes
            videoViewFull.setOnCompletionListener {
                // Restarting on completion makes the video loop indefinitely.
                videoViewFull.start()
            }
        }

        // Set up click listeners to toggle the visibility of the header
        imageViewFull.setOnClickListener {
            toggleRelativeLayout(relativeLayoutHeader)
        }

        videoViewFull.setOnClickListener {
            toggleRelativeLayout(relativeLayoutHeader)
        }
    }

    private fun isImage(uri: Uri): Boolean {
        val mimeType = contentResolver.getType(uri)
        // A null type fails this check, so the URI falls to the video branch; "image/png" passes,
        // while "video/mp4" does not.
        return mimeType != null && mimeType.startsWith("image/")
    }

    private fun toggleRelativeLayout(relativeLayout: RelativeLayout) {
        if (relativeLayout.visibility == View.VISIBLE) {
            relativeLayout.visibility = View.GONE
        } else {
            relativeLayout.visibility = View.VISIBLE
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            // 失去焦点时，保存当前播放位置
            if (videoViewFull.isPlaying) {
                videoPosition = videoViewFull.currentPosition
            } else {
                Log.d("后台", "失去焦点：没播放")
            }
        } else {
            // 获取焦点时，恢复视频播放
            if (!videoViewFull.isPlaying) {
                // The URI is set again before seeking, so playback resumes at videoPosition rather
                // than at the start.
                videoViewFull.setVideoURI(mediaUri)
                videoViewFull.seekTo(videoPosition)
                videoViewFull.start()
            } else {
                Log.d("后台", "获取焦点：没播放")
            }
        }
    }

    /**
     * Finishes the activity; the View argument is not read.
     */
    fun backMedia(view: View) {
        finish()
    }
}
