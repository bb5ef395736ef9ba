/*
 * Holds one grid entry: its uri, type tag, duration in milliseconds and index.
 */
package com.example.myapplication

data class SelectMediaInfo (
    val uri: String,
    val type: String,
    val duration: Long,
    val index: Int
)
