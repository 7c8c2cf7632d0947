package com.valtabex.android.common.utils

import android.content.Context

object ProvinceUtil {
    /** The provinces with their cities and areas, as the JSON array shipped in assets/province.json. */
    fun getJson(context: Context): String =
        context.assets.open("province.json").bufferedReader().use { it.readText() }
}
