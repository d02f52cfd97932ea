/*
 * Loads the picture selector's images through Glide, using one shared instance that
 * createGlideEngine hands out. Plain and preview loads keep the source size. Album covers are cut
 * to 180-pixel squares and grid cells to 200-pixel squares, both center-cropped. The preview
 * decodes to a bitmap through its own target, so the optional callback hears both a finished load
 * and a failed one.
 */
package com.altelin.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * 描述: 图片选择器的图片加载, 经 Glide 绘制网格、相册封面与预览
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private val instance = GlideEngine()

        fun createGlideEngine() = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The preview: callback brackets the load; the image shows in imageView, long ones too.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Loading is shown before the request is made, so both overrides below must hide it again.
        callback?.onShowLoading()
        Glide.with(context).asBitmap().load(url).into(object : BitmapImageViewTarget(imageView) {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }

            // The loading is hidden first, then super puts the bitmap into imageView.
            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                super.setResource(resource)
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // override gives Glide the target size, so it decodes a small bitmap instead of the
        // full-size image.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
