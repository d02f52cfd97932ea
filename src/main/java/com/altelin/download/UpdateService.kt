package com.altelin.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * 应用更新
 *
 * Downloads the APK at the intent's url into files/download/update.apk on a background thread,
 * then opens the system installer on it through the app's FileProvider. A failed download opens no
 * installer. content, isMust and isMastHint ride in the intent; this service shows no UI, so it
 * has no place for them.
 */
class UpdateService : Service() {

    companion object {
        private const val TAG = "UpdateService"
        private const val EXTRA_URL = "url"
        private const val EXTRA_CONTENT = "content"
        private const val EXTRA_IS_MUST = "isMust"
        private const val EXTRA_IS_MAST_HINT = "isMastHint"

        fun getUpdateIntent(
            context: Context,
            url: String?,
            content: String?,
            isMust: Boolean?,
            isMastHint: Boolean?,
        ): Intent = Intent(context, UpdateService::class.java)
            .putExtra(EXTRA_URL, url)
            .putExtra(EXTRA_CONTENT, content)
            .putExtra(EXTRA_IS_MUST, isMust)
            .putExtra(EXTRA_IS_MAST_HINT, isMastHint)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra(EXTRA_URL)
        thread {
            val apk = File(filesDir, "download/update.apk")
            if (download(url, apk)) {
                install(apk)
            }
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    /** False, with no file left behind, when the url is missing or the download fails. */
    private fun download(url: String?, apk: File): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            apk.parentFile?.mkdirs()
            connection.inputStream.use { input -> apk.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: Exception) {
            Log.e(TAG, "download failed: $url", e)
            apk.delete()
            false
        } finally {
            connection?.disconnect()
        }
    }

    private fun install(apk: File) {
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", apk)
        startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
