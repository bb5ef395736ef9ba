package com.example.myapplication

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the preview's picture for real
class MediaActivityTest {
    /** The device's media store, newest first: an image, a 10 s video, an image. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf("_id", "media_type", "duration")).apply {
                addRow(arrayOf(11, 1, 0))
                addRow(arrayOf(12, 3, 10000))
                addRow(arrayOf(13, 1, 0))
            }
        override fun getType(uri: Uri) = if ("/images/" in uri.path!!) "image/png" else "video/mp4"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val file = File.createTempFile("media", ".png")
            file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private fun RecyclerView.cell(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView
    private fun MediaActivity.cell(position: Int) = findViewById<RecyclerView>(R.id.recyclerViewMedia).cell(position)
    private fun MediaActivity.counts() = (0..2).map { cell(it).findViewById<TextView>(R.id.countButton).text.toString() }
    private fun MediaActivity.tapCount(position: Int) {
        cell(position).findViewById<View>(R.id.countButton).performClick()
        idle()
    }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        skipNotice()
    }

    @Test
    fun pickedMediaReachTheMainGridInChoiceOrder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = launchMain().get()
        main.findViewById<View>(R.id.media_cardView).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MediaActivity::class.java, request.intent).setup().get()
        idle()
        listOf(2, 1, 0, 2).forEach { picker.tapCount(it) } // the last tap takes 2 back
        assertEquals(listOf("2", "1", ""), picker.counts())
        click(picker, "确定")
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()

        val grid = main.findViewById<RecyclerView>(R.id.recyclerViewSelectMedia)
        assertEquals(listOf(1, 0, -1), (grid.adapter as SelectMediaAdapter).mediaItemList.map { it.index })
        val videoTime = grid.cell(0).findViewById<TextView>(R.id.selectVideoTime)
        assertEquals(View.VISIBLE to "00:00:10", videoTime.visibility to videoTime.text.toString())
        assertEquals(View.GONE, grid.cell(1).findViewById<View>(R.id.selectVideoTime).visibility)
        grid.cell(2).findViewById<View>(R.id.addOrEditMediaLayout).performClick()
        val reopen = shadowOf(main).nextStartedActivityForResult.intent
        val again = Robolectric.buildActivity(MediaActivity::class.java, reopen).setup().get()
        idle()
        assertEquals(listOf("2", "1", ""), again.counts())
    }

    @Test
    fun mediaNeedsPermissionBeforeThePickerOpens() {
        val main = launchMain().get()
        main.findViewById<View>(R.id.media_cardView).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        val permissions = asked.requestedPermissions
        main.onRequestPermissionsResult(asked.requestCode, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("需要所有权限才能继续操作，请在应用设置中授权", ShadowToast.getTextOfLatestToast())
        // Pictures allowed but videos refused: still not all that the picker needs.
        main.onRequestPermissionsResult(asked.requestCode, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(main).peekNextStartedActivityForResult().intent.component)
        main.onRequestPermissionsResult(asked.requestCode, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        val started = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun pictureOpensFullScreenPreview() {
        val picker = Robolectric.buildActivity(MediaActivity::class.java).setup().get()
        idle()
        picker.cell(0).findViewById<View>(R.id.imageViewMedia).performClick()
        val preview = Robolectric.buildActivity(FullScreenMediaActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        val image = preview.findViewById<ImageView>(R.id.imageViewFull)
        assertEquals(View.VISIBLE, image.visibility)
        assertNotNull(image.drawable)
        val header = preview.findViewById<View>(R.id.relativeLayoutHeader)
        image.performClick()
        assertEquals(View.GONE, header.visibility)
        image.performClick()
        assertEquals(View.VISIBLE, header.visibility)
        click(preview, "返回")
        assertTrue(preview.isFinishing)
    }
}
