package com.altelin.download

import android.graphics.Bitmap
import com.altelin.Ktx
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 描述: 图片保存到应用的文件目录
 */
class ImageSaveUtils private constructor() {

    companion object {
        private val instance = ImageSaveUtils()

        fun getInstance() = instance
    }

    /**
     * Saves bitmap as the PNG fileName under the app's files directory, replacing an earlier one,
     * and returns its absolute path; null for a null bitmap or a failed write. flag is accepted
     * and not used.
     */
    fun saveBitmap(bitmap: Bitmap?, fileName: String, flag: Boolean): String? {
        if (bitmap == null) return null
        val file = File(Ktx.app.filesDir, fileName)
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
