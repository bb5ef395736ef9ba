package com.example.myapplication

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * The media picker. Lists the device's images and videos, newest first. A cell's count button
 * chooses or un-chooses it, and "确定" returns the choice in order under "DATA_KEY", one Bundle
 * per item with "uri", "type", "duration" and "index", as MainActivity reads them.
 */
class MediaActivity : AppCompatActivity() {
    private val mediaList: MutableList<SelectMediaInfo> = mutableListOf()
    /**
     * Positions in mediaList, in the order chosen. Starts with "nonSpecialIndexes" when
     * MainActivity reopens the picker.
     */
    private lateinit var chosenIndexes: MutableList<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)
        chosenIndexes = intent.getIntegerArrayListExtra("nonSpecialIndexes") ?: ArrayList()
        loadMedia()
        val recyclerView: RecyclerView = findViewById(R.id.recyclerViewMedia)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = MediaAdapter()
    }

    // 读取媒体库中的图片与视频，最新的在前
    private fun loadMedia() {
        val mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE
        val projection = arrayOf(MediaStore.Files.FileColumns._ID, mediaType, MediaStore.Video.VideoColumns.DURATION)
        val selectionArgs = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        )
        contentResolver.query(
            MediaStore.Files.getContentUri("external"), projection, "$mediaType=? OR $mediaType=?",
            selectionArgs, "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val isVideo = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                val contentUri = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0)).toString()
                val duration = if (isVideo) cursor.getLong(2) else 0L
                mediaList.add(SelectMediaInfo(uri, if (isVideo) "VIDEO" else "IMAGE", duration, mediaList.size))
            }
        }
    }

    // 确定按钮：按选择顺序返回
    fun confirmMedia(view: View) {
        val bundles = ArrayList(chosenIndexes.map { position ->
            val item = mediaList[position]
            Bundle().apply {
                putString("uri", item.uri)
                putString("type", item.type)
                putLong("duration", item.duration)
                putInt("index", item.index)
            }
        })
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra("DATA_KEY", bundles))
        finish()
    }

    inner class MediaAdapter : RecyclerView.Adapter<MediaAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById(R.id.imageViewMedia)
            val videoTime: TextView = itemView.findViewById(R.id.videoTime)
            val countButton: TextView = itemView.findViewById(R.id.countButton)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.media_item_layout, parent, false))

        override fun getItemCount(): Int = mediaList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = mediaList[position]
            Glide.with(holder.itemView.context).load(item.uri).into(holder.imageView)
            holder.videoTime.visibility = if (item.type == "VIDEO") View.VISIBLE else View.GONE
            holder.videoTime.text = SelectMediaAdapter.formatDuration(item.duration)
            // The place in the choice, from 1; blank when not chosen.
            val place = chosenIndexes.indexOf(position)
            holder.countButton.text = if (place >= 0) (place + 1).toString() else ""
            holder.countButton.setOnClickListener {
                // Removing renumbers the items chosen after it.
                if (!chosenIndexes.remove(position)) chosenIndexes.add(position)
                notifyDataSetChanged()
            }
            holder.imageView.setOnClickListener {
                val intent = Intent(this@MediaActivity, FullScreenMediaActivity::class.java)
                intent.putExtra("mediaUri", Uri.parse(item.uri))
                startActivity(intent)
            }
        }
    }
}
