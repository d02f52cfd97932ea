package com.garvevex.constant

import android.Manifest

/**
 * Permissions asked for together before a feature runs.
 */
object PermissionGroup {
    /**
     * 扫码: the scanner view's camera
     */
    val QR_CODE = arrayOf(Manifest.permission.CAMERA)
}
