/*
 * Binds a list of media entries into square grid cells. Each cell is sized from the given width,
 * padded as a gutter and filled by Glide from the entry's uri. Videos also show a formatted
 * duration. Entries typed as the special item show the add/edit layout instead of the picture.
 */
package com.example.myapplication

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

/**
 * Sizes every cell from cellWidth and assumes a three-column grid, so column is position
 * % 3.
 */
class SelectMediaAdapter(private val cellWidth: Int) :
    RecyclerView.Adapter<SelectMediaAdapter.ViewHolder>() {
    /**
     * Replaced as a whole by setItems. onBindViewHolder indexes it directly, so it must match the
     * count the adapter last reported.
     */
    var mediaItemList: List<SelectMediaInfo> = emptyList()
    fun setItems(newItems: List<SelectMediaInfo>) {
        this.mediaItemList = newItems
    }

    /**
     * Inner so that bind can read the adapter's cellWidth.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addOrEditMediaLayout: LinearLayout
        val imageView: ImageView
        val textView: TextView

        init {
            addOrEditMediaLayout = itemView.findViewById(R.id.addOrEditMediaLayout)
            imageView = itemView.findViewById(R.id.selectImage)
            textView = itemView.findViewById(R.id.selectVideoTime)
        }

        fun bind(item: SelectMediaInfo, position: Int) {
            // Layout params are changed in place before the cell is laid out. For example, a
            // cellWidth of 360 gives a 345 px add/edit box and a 360 px image.
            addOrEditMediaLayout.layoutParams.width = cellWidth - 15
            addOrEditMediaLayout.layoutParams.height = cellWidth - 15
            imageView.layoutParams.width = cellWidth
            imageView.layoutParams.height = cellWidth
            // Position 5 gives 5 % 3 = 2, the right-hand column, so that cell keeps only the 15 px
            // bottom gap.
            if (position % 3 == 2) { // no right spacing in the last column
                imageView.setPadding(0, 0, 0, 15)
            } else {
                imageView.setPadding(0, 0, 15, 15)
            }
            Glide.with(itemView.context).load(item.uri).into(imageView)
            if (item.type == "VIDEO") {
                textView.visibility = View.VISIBLE
                textView.text = formatDuration(item.duration)
            } else {
                textView.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.select_media_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = mediaItemList[position]
        holder.bind(info, position)

        // This runs after bind so that these visibilities win: bind may have shown the duration
        // text, and a special item hides it again.
        if (info.type == "SPECIAL_ITEM") {
            holder.addOrEditMediaLayout.visibility = View.VISIBLE
            holder.imageView.visibility = View.GONE
            holder.textView.visibility = View.GONE
        } else {
            holder.addOrEditMediaLayout.visibility = View.GONE
            holder.imageView.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = mediaItemList.size

    companion object {
        /**
         * Cuts the value to whole seconds and never wraps hours: 3725000 ms gives 3725 s, which
         * prints as 01:02:05, and 999 ms prints as 00:00:00.
         */
        fun formatDuration(durationMs: Long): String {
            val totalSeconds = durationMs / 1000
            val seconds = totalSeconds % 60
            val minutes = (totalSeconds / 60) % 60
            val hours = totalSeconds / 3600

            return String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
}
