/*
 * Watches network connectivity through ConnectivityManager and reports only changes of state, and
 * separately probes a URL to test whether a server answers. registerNetworkChangeListener installs
 * one MyNetworkCallback at a time, replacing any earlier one. The system then drives that
 * callback's onAvailable and onLost, and a pair of flags inside it turns repeated events into a
 * single true or false call. The shared connectivityManager is fetched lazily from the current
 * activity, so the first registration needs an activity to be current. getIsConnect does not
 * depend on the listener and makes a blocking HTTP request.
 */
package com.altelin.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import com.altelin.lifecycle.KtxActivityManger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object NetUtils {

    /** The URL getIsConnect probes; point it at a server on this machine for runs and tests. */
    var checkUrl = "https://www.baidu.com/"

    /**
     * Holds the one registered callback. Null means nothing is registered, which
     * unregisterNetworkChangeListener checks before touching the manager.
     */
    private var networkCallback: MyNetworkCallback? = null
    /**
     * Resolved on first use from KtxActivityManger.currentActivity, and the non-null assertion
     * throws if no activity is current at that moment; later calls reuse the same manager.
     */
    private val connectivityManager: ConnectivityManager by lazy {
        KtxActivityManger.currentActivity!!.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
    }

    fun registerNetworkChangeListener(callback: (isConnect: Boolean, network: Network) -> Unit) {
        // A callback registered earlier is unregistered first, so only the latest one stays.
        unregisterNetworkChangeListener()
        networkCallback = MyNetworkCallback(connectivityManager, callback)
        // From API 24 the callback follows only the system default network; the older path
        // registers a plain request and hears about each network that matches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
        else {
            val request = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(request, networkCallback!!)
        }
    }

    fun unregisterNetworkChangeListener() {
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback!!)
            networkCallback = null
        }
    }


    /**
     * Folds network events into state changes. Both flags start true, so whichever of onAvailable
     * or onLost comes first is reported. After that, onAvailable reports only if an onLost came
     * since its last report, and onLost only if an onAvailable did. Example: Available, Available,
     * Lost, Lost, Available gives true, false, true.
     */
    class MyNetworkCallback(
        private val connectivityManager: ConnectivityManager,
        private val callback: (Boolean, Network) -> Unit
    ) : ConnectivityManager.NetworkCallback() {
        private var isCalledOnLost = true
        private var isCalledOnAvailable = true
        var TAG = MyNetworkCallback::class.java.simpleName
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Log.i(TAG, "onAvailable被调用，isCalledOnLost = ${isCalledOnLost}")

            // The capability block only logs. getNetworkCapabilities can return null for a network
            // that is already gone, and then the logging is skipped.
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            networkCapabilities?.let { nc ->
                val isWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                val isCellular = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                val isVPN = nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                val isInternet = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

                // NET_CAPABILITY_VALIDATED exists only from API 23, so older devices log without
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val isValidated =
                        nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    Log.i(
                        TAG,
                        "onAvailable：isInternet = $isInternet, isValidated = $isValidated," +
                                " isWifi = $isWifi, isCellular = $isCellular, isVPN = $isVPN"
                    )
                }else{
                    Log.i(
                        TAG,
                        "onAvailable：isInternet = $isInternet," +
                                " isWifi = $isWifi, isCellular = $isCellular, isVPN = $isVPN"
                    )
                }
            }

            // Setting this before the early return lets the next onLost report even when this call
            // was a repeat.
            isCalledOnAvailable = true
            if (!isCalledOnLost)
                return
            isCalledOnLost = false

            Log.i(TAG, "有网了")
            callback.invoke(true, network)
        }

        /**
         * Only logs; capability changes never reach the listener or the two flags.
         */
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            Log.i(TAG, "onCapabilitiesChanged，networkCapabilities = $networkCapabilities")
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Log.i(TAG, "onLost被调用，isCalledOnAvailable = ${isCalledOnAvailable}")
            isCalledOnLost = true
            if (!isCalledOnAvailable)
                return
            isCalledOnAvailable = false

            Log.i(TAG, "没网了")
            callback.invoke(false, network)
        }
    }

    /**
     * Opens an HTTP connection to checkUrl and returns true only for a 200 response; a 204, a 500
     * or any IOException gives false. The call blocks the calling thread until a response arrives
     * or the attempt fails.
     */
    fun getIsConnect(): Boolean {
        var urlConnection: HttpURLConnection? = null
        var isNetConnect = false
        try {
            val myUrl = URL(checkUrl)
            urlConnection = myUrl.openConnection() as HttpURLConnection
            val responseCode = urlConnection.responseCode
            isNetConnect = responseCode == HttpURLConnection.HTTP_OK
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // If the URL could not be parsed, urlConnection is still null here, and the
                // assertion's exception is caught just below, so the method still returns false.
                urlConnection!!.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.e("getIsConnect", "$isNetConnect")
        return isNetConnect
    }

}
