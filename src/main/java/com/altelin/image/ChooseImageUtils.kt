/*
 * Opens the PictureSelector gallery on the current activity, filtered by a type string, with
 * camera capture, compression and Glide loading turned on. When the picker returns, a main-thread
 * coroutine hands the picked media to one of two listeners, depending on the multi-select flag.
 * The single path reports only the first item. The multi path serialises every item to JSON. Each
 * item's compressed file is read and Base64-encoded on the IO dispatcher before its listener is
 * called back on the main thread. Separate helpers grab a video frame and encode a Bitmap as JPEG
 * Base64.
 */
package com.altelin.image

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.altelin.ext.toJson
import com.altelin.lifecycle.KtxActivityManger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 描述: 图片选择管理
 */

object ChooseImageUtils {

    interface ImageListener {
        fun imageResult(path: String, base64: String?, resType: String?, mimeName: String?)
    }

    interface ImageMulitListener {
        fun imageMulitResult(json: String?)
    }

    /**
     * A type of "onlyVideo" shows videos and "video" shows photos and videos; any other value,
     * including the default "" or null, shows images only. num is unwrapped with !!, so it must be
     * non-null.
     */
    fun chooseImage(
        type: String? = "",
        num: Int? = 1,
        isMuilt: Boolean? = false,
        imageListener: ImageListener?,
        imageMulitListener: ImageMulitListener?
    ) {
        PictureSelector.create(KtxActivityManger.currentActivity)
            .openGallery(
                when (type) {
                    "onlyVideo" -> {
                        PictureMimeType.ofVideo() //视频
                    }
                    "video" -> {
                        PictureMimeType.ofAll() //照片 视频都显示
                    }
                    else -> {
                        PictureMimeType.ofImage() //默认显示照片
                    }
                }
            )
            .maxSelectNum(num!!)
            .isCamera(true)
            .videoQuality(0)
            .isCompress(true)
            .setCameraImageFormat(".jpeg")
            .setCameraVideoFormat(".mp4")
            .compressQuality(50)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    MainScope().launch {
                        // Only the listener matching isMuilt receives the result; the other one is
                        // never called.
                        if (isMuilt!!) {
                            muiltImage(result, imageMulitListener)
                        } else {
                            singleImage(result, imageListener)
                        }
                    }
                }

                // On cancel, neither listener is called.
                override fun onCancel() {
                    MainScope().launch {
                    }
                }
            })
    }


    var TAG = this.javaClass.simpleName
    /**
     * Expects at least one item and uses only list[0]. The extension comes from realPath, but the
     * Base64 and the reported path come from compressPath. resType is "image" even when a video
     * was picked.
     */
    private suspend fun singleImage(
        list: List<LocalMedia>,
        imageListener: ImageListener?
    ) {
        val result = list[0]
        val path = result.realPath
        val resType = "image"
        // The extension is taken from the path text, so "/x/a.jpeg" gives "jpeg".
        val mimeName = MimeTypeMap.getFileExtensionFromUrl(path.trim())  //得到源文件格式
        val base64 = withContext(Dispatchers.IO) {
            getBase64StringFromFile(result.compressPath)
        }
        val len = File(result.compressPath).length()
        Log.i(
            TAG,
            "onResult: " + path + "," + resType + "," + mimeName + "size:" + result.size + "compressSize:" + len
        )
        imageListener?.imageResult(result.compressPath, base64, resType, mimeName)
    }

    /**
     * Returns the frame from MediaMetadataRetriever.getFrameAtTime(). The retriever is released in
     * finally, while errors from setDataSource still reach the caller.
     */
    fun getVideoThumb(path: String): Bitmap? {
        val media = MediaMetadataRetriever()
        try {
            media.setDataSource(path)
            return media.frameAtTime
        } finally {
            media.release()
        }
    }

    /**
     * Files are encoded one after another, with one IO switch each. A null list yields an empty
     * array.
     */
    private suspend fun muiltImage(
        list: List<LocalMedia>?,
        imageMulitListener: ImageMulitListener?
    ) {
        val jsonArray = ArrayList<HashMap<String, Any?>>()
        list?.forEach { result ->
            val map = HashMap<String, Any?>()
            val path = result.compressPath
            val resType = "image"
            // Unlike singleImage, the extension here comes from compressPath.
            val mimeName = MimeTypeMap.getFileExtensionFromUrl(path.trim())  //得到源文件格式
            val base64 = withContext(Dispatchers.IO) {
                getBase64StringFromFile(result.compressPath)
            }
            Log.i(TAG, "onResult: " + path + "," + resType + "," + mimeName)

            map["path"] = "file://$path"
            map["base64"] = base64
            map["resType"] = resType
            map["mimeName"] = mimeName
            jsonArray.add(map)
        }
        Log.i(TAG, "选择的图片信息" + jsonArray.toJson())
        imageMulitListener?.imageMulitResult(jsonArray.toJson())
    }


    /**
     * Encodes at JPEG quality 100. Base64.DEFAULT wraps lines, unlike the NO_WRAP output of
     * getBase64StringFromFile. A null bitmap returns null.
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos?.let {
                    it.flush()
                    it.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /** Null when the file can't be opened or read to its end. */
    fun getBase64StringFromFile(absoluteFilePath: String): String? {
        var inputStream: InputStream? = null
        try {
            inputStream = FileInputStream(File(absoluteFilePath))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
        // Copies the file in 8192-byte chunks, so the whole file sits in memory as bytes and then
        // again as the Base64 string.
        val buffer = ByteArray(8192)
        var bytesRead: Int
        val output = ByteArrayOutputStream()
        try {
            while (inputStream!!.read(buffer).also { bytesRead = it } != -1) {
                output.write(buffer, 0, bytesRead)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            inputStream!!.close()
        }
        val bytes = output.toByteArray()
        // NO_WRAP produces a single line with no breaks, and every 3 input bytes become 4
        // characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

}
