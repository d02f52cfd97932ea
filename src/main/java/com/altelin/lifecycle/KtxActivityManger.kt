package com.altelin.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks the alive activities, oldest first. The current one is set from onActivityCreated on, so an
 * activity's own onCreate already finds itself; when it is destroyed the newest alive one takes over.
 */
object KtxActivityManger : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    @get:JvmName("currentActivityOrNull")
    var currentActivity: Activity? = null
        private set

    val firstActivity: Activity?
        get() = activities.firstOrNull()

    fun getCurrentActivity(): Activity? = currentActivity

    fun <T : Activity> getActivity(clazz: Class<T>): T? =
        activities.lastOrNull { clazz.isInstance(it) }?.let { clazz.cast(it) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        if (currentActivity === activity) currentActivity = activities.lastOrNull()
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
