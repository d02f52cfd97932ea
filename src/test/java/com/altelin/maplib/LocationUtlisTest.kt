/*
 * Robolectric tests of DataModule.getLocation with and without location permission, and of how
 * KtxActivityManger follows activities as they are created and destroyed. OneAddressGeocoder makes
 * the reverse lookup return one fixed address, so the JSON fields can be compared as exact
 * strings. located starts MainActivity, runs getLocation, collects every resolve or reject, and
 * destroys the activity even when a step throws.
 */
package com.altelin.maplib

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper.getMainLooper
import com.altelin.lifecycle.KtxActivityManger
import com.facebook.react.bridge.Promise
import com.garvevex.MainActivity
import com.garvevex.bridge.DataModule
import com.garvevex.manager.RNModuleManager
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** Gives one address for any point (Robolectric's own Geocoder shadow is set per instance). */
@Implements(Geocoder::class)
class OneAddressGeocoder {
    /**
     * The point and max are ignored, and only the fields the tests read are set.
     */
    @Implementation fun getFromLocation(lat: Double, lng: Double, max: Int) =
        listOf(Address(Locale.CHINA).apply { countryName = "中国"; adminArea = "浙江省"; locality = "杭州市"; thoroughfare = "文三路" })
}

/** Each test destroys the activities it starts, as LocationUtlis asks for the first alive one. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OneAddressGeocoder::class])
class LocationUtlisTest {
    private fun located(grant: Boolean): MutableList<Any?> {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = c.get()
        val got = mutableListOf<Any?>()
        val perms = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        try {
            if (grant) {
                shadowOf(a.application).grantPermissions(*perms)
                // getLocation finds this last known GPS fix at 30.25, 120.5.
                shadowOf(a.application.getSystemService(LocationManager::class.java))
                    .setLastKnownLocation(GPS_PROVIDER, Location(GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.5; time = 1 })
            }
            RNModuleManager.getInstance().getModule(DataModule::class.java).getLocation(object : Promise {
                override fun resolve(value: Any?) { got += value }
                override fun reject(message: String?) { got += message }
            })
            // Denial is simulated by answering request 101 with PERMISSION_DENIED (-1) for both
            // permissions.
            if (!grant) a.onRequestPermissionsResult(101, perms, intArrayOf(-1, -1))
            // Idling lets the work that getLocation posted run before the results are read.
            shadowOf(getMainLooper()).idle()
        } finally { c.destroy() }
        return got
    }

    @Test fun grantedFixGivesJson() {
        // Coordinates come back as strings; city, province and street are the address's locality,
        // adminArea and thoroughfare.
        val j = JSONObject(located(true).single() as String)
        assertEquals(listOf("30.25", "120.5", "杭州市", "浙江省", "文三路"),
            listOf("latitude", "longitude", "city", "province", "street").map(j::getString))
    }

    @Test fun deniedShowsToastAndResolvesNothing() {
        // A denial neither resolves nor rejects; the only sign is the toast.
        assertEquals(0, located(false).size)
        assertEquals("暂无定位权限", ShadowToast.getTextOfLatestToast())
    }

    @Test fun firstAndCurrentFollowTheAliveActivities() {
        val (a, b, c) = List(3) { Robolectric.buildActivity(Activity::class.java).setup() }
        // The most recently created activity is the current one.
        assertSame(c.get(), KtxActivityManger.currentActivity)
        // Destroying the current activity hands over to the newest alive one, b, which after a is
        // gone is also the oldest.
        a.destroy(); c.destroy()
        assertSame(b.get(), KtxActivityManger.currentActivity)
        assertSame(b.get(), KtxActivityManger.firstActivity)
        // b is destroyed so that no activity from this test stays tracked.
        b.destroy()
    }
}
