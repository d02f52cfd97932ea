/*
 * Ktx.app must already be set, because the toast uses that application context rather than an
 * activity.
 */
package com.altelin.ext

import android.widget.Toast
import com.altelin.Ktx

object ToastUtils {
    fun showToast(msg: String) {
        Toast.makeText(Ktx.app, msg, Toast.LENGTH_SHORT).show()
    }
}
