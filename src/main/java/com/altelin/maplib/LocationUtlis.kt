/*
 * Asks for fine and coarse location permission through the first tracked activity, then takes one
 * high-accuracy AMap fix and passes it to the caller's callback on the main thread.
 * getLocationPosition calls getPermission, which registers a result listener under permissionCode
 * with PermissionManger and only then asks EasyPermissions. The listener's boolean decides whether
 * the shared client is configured and started or a toast is shown. The client is built lazily on
 * first use, after the privacy flags are set.
 */
package com.altelin.maplib

import android.Manifest
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.altelin.Ktx
import com.altelin.ext.ToastUtils
import com.altelin.lifecycle.KtxActivityManger
import com.altelin.utils.PermissionManger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

object LocationUtlis {
    var TAG = this.javaClass.simpleName

    var permissionCode = 101
    /**
     * The privacy consent calls run before the constructor, and the toast appears only on the
     * first access.
     */
    val mLocationClient: AMapLocationClient by lazy {
        ToastUtils.showToast("初始化高德")
        AMapLocationClient.updatePrivacyShow(Ktx.app, true, true)
        AMapLocationClient.updatePrivacyAgree(Ktx.app, true)
        AMapLocationClient(Ktx.app)
    }

    /**获取定位信息*/
    fun getLocationPosition(block: (location: AMapLocation) -> Unit) {
        getPermission {
            Log.i(TAG, "getLocationPosition: $it");
            if (it) {
                // 初始化定位参数
                // 设置定位参数
                val mLocationOption = AMapLocationClientOption().apply {
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    // One fix per start, with network and first-GPS timeouts of 8000 ms each.
                    isOnceLocation = true
                    isNeedAddress = true
                    httpTimeOut = 8000
                    gpsFirstTimeout = 8000
                    isLocationCacheEnable = true

                }
                mLocationClient.locationOption = mLocationOption
                mLocationClient.setLocationListener {
                    Log.i(TAG, "getLocationPosition: ${it.errorCode}/${it.latitude}");
                    // The callback always runs on the main thread, whatever thread the SDK reports
                    // from.
                    GlobalScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.Main) {
                            block(it)

                        }
                    }
                }
//启动定位
                mLocationClient.startLocation()
            } else {
                ToastUtils.showToast("暂无定位权限")

            }
        }

    }

    //获取定位权限
    private fun getPermission(block: (permission: Boolean) -> Unit) {
        // Throws if no activity is tracked yet.
        val firstActivity = KtxActivityManger.firstActivity!!
        val request = PermissionRequest.Builder(
            firstActivity,
            permissionCode,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).build()
        // The listener is keyed by permissionCode (101), the same code the request carries, so the
        // result can reach this block.
        PermissionManger.addPermissionListener(
            permissionCode,
            object : PermissionManger.PermissionListener {
                override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
                    block(true)
                }

                override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
                    block(false)
                }
            }
        )
        EasyPermissions.requestPermissions(request)
    }

}
