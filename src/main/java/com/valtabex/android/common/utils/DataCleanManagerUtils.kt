/*
 * Sizes and empties the internal and external cache folders: both public calls go through
 * cacheDirs, folderSize sums lengths recursively, formatSize turns the byte count into text, and
 * cleaning keeps the folders themselves.
 */
package com.valtabex.android.common.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Size and cleaning of the app's caches (the internal and the external cache folder).
 */
object DataCleanManagerUtils {

    fun getTotalCacheSize(context: Context): String =
        formatSize(cacheDirs(context).sumOf { folderSize(it) })

    fun cleanAllCache(context: Context) {
        // Deletes only the children; a folder that cannot be listed gives null and is skipped.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun folderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0L else file.length()

    /** e.g. "0K", "12.5KB", "3.2MB". */
    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        if (kb < 1) return "0K"
        val units = listOf("KB", "MB", "GB", "TB")
        var value = kb
        var unit = 0
        // Example: 3,355,443 bytes is 3276.8 KB, divided once to 3.2 MB; units stop at TB.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[unit]
    }
}
