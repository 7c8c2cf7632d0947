package com.valtabex.android.common

import android.app.Activity

/**
 * Keeps the app's live activities, the one resumed last at the end.
 */
object ActivityCollector {
    private val activities = mutableListOf<Activity>()

    /** Adds the activity, or moves it to the front when it is already kept. */
    @Synchronized
    fun addActivity(activity: Activity) {
        activities.remove(activity)
        activities.add(activity)
    }

    @Synchronized
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** The activity in the foreground (the one resumed last that is still alive). */
    @Synchronized
    fun getCurrentActivity(): Activity = activities.last()
}
