package com.altelin.utils

/**
 * Hands permission results (from MainActivity's EasyPermissions callbacks) to the listener added
 * for that request code; a new listener for a code replaces the old one.
 */
object PermissionManger {

    private val listeners = HashMap<Int, PermissionListener>()

    fun addPermissionListener(requestCode: Int, listener: PermissionListener) {
        listeners[requestCode] = listener
    }

    fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        listeners[requestCode]?.onPermissionsGranted(requestCode, perms)
    }

    fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        listeners[requestCode]?.onPermissionsDenied(requestCode, perms)
    }

    interface PermissionListener {
        fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>)
        fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>)
    }
}
