/*
 * Hosts the React Native screen, forwards connectivity changes to the JavaScript side, and relays
 * permission and activity results to other code. onCreate registers a NetUtils listener that turns
 * each event into a map and posts it to a Handler on the main looper. After a 500 ms delay, that
 * Handler sends the map as JSON through DataModule. Permission results pass through
 * EasyPermissions, which calls back into this activity. Activity results are handed out to the
 * listeners kept in activityResultList.
 */
package com.garvevex

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.facebook.react.ReactActivity
import com.altelin.ext.toJson
import com.altelin.lifecycle.KtxActivityManger
import com.altelin.utils.NetUtils
import com.altelin.utils.PermissionManger
import com.garvevex.bridge.DataModule
import com.garvevex.constant.RnEvent
import com.garvevex.manager.RNModuleManager
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : ReactActivity(), EasyPermissions.PermissionCallbacks {

    val TAG = javaClass.simpleName
    override fun getMainComponentName(): String {
        return "xmxx-pad"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate: ${Build.VERSION.SDK_INT}")
        // Built on the looper of the thread running onCreate, the main thread, so network events
        // that arrive on another thread are handled here.
        val handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        // If DataModule is not available yet, the event is dropped and not
                        // retried.
                        if (RNModuleManager.getInstance()
                                .getModule(DataModule::class.java) != null
                        ) {
                            (msg.obj as HashMap<String, String>).let {
                                Log.i(TAG, "checkNetConnect:${toJson(it)}")
                                RNModuleManager.getInstance().getModule(DataModule::class.java)
                                    .sendEvent(RnEvent.APP_NET_CONNECT_STATE_CHANGE, toJson(it))
                            }
                        }
                    }
                }

            }
        }
        NetUtils.registerNetworkChangeListener { isConnect, network ->
            val map = HashMap<String, String>()
            if (isConnect) {
                //有网了
                map["isConnect"] = "1"
            } else {
                //没网了
                map["isConnect"] = "0"
            }
            val message = Message.obtain()
            message.obj = map
            message.what = 1
            // Removing any pending message first merges bursts, so only the last state within 500
            // ms is sent. Example: lost at 0 ms and available at 200 ms cancels the first message,
            // and only isConnect "1" goes out, at 700 ms.
            handler.removeMessages(1)
            handler.sendMessageDelayed(message, 500)
        }

    }

    override fun onDestroy() {
        // The network callback holds the handler, and through it this activity. A newer
        // MainActivity, which has registered its own callback already, keeps that one.
        if (KtxActivityManger.getActivity(MainActivity::class.java) === this)
            NetUtils.unregisterNetworkChangeListener()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // EasyPermissions matches the result and calls onPermissionsGranted or onPermissionsDenied
        // on this activity, which pass it on to PermissionManger.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        PermissionManger.onPermissionsGranted(requestCode, perms)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionManger.onPermissionsDenied(requestCode, perms)
    }

    /**
     * Listeners are added without a duplicate check, so a listener added twice is called twice.
     */
    val activityResultList = mutableListOf<OnActivityForResult>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Walking from the end lets a listener remove itself during its call without shifting
        // entries still to be visited; the newest listener is called first.
        for (i in activityResultList.size - 1 downTo 0) {
            activityResultList[i].startActivityForResult(requestCode, resultCode, data)
        }
    }

    fun addActivityForResult(result: OnActivityForResult) {
        activityResultList.add(result)
    }

    /**
     * remove drops only the first matching entry.
     */
    fun removeActivityResult(result: OnActivityForResult) {
        if (activityResultList.contains(result)) {
            activityResultList.remove(result)
        }
    }

    interface OnActivityForResult {
        fun startActivityForResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
