// Stand-in for BigImageViewPager's ImagePreview (cc.shinichi.library, not served here): opens ImagePreviewActivity on the given images.
package cc.shinichi.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import cc.shinichi.library.view.ImagePreviewActivity
import java.lang.ref.WeakReference

class ImagePreview private constructor() {
    private var context: WeakReference<Context>? = null
    private var index = 0
    private var images: List<String> = emptyList()

    fun setContext(context: Context) = apply { this.context = WeakReference(context) }
    fun setIndex(index: Int) = apply { this.index = index }
    fun setImageList(images: List<String>) = apply { this.images = images }

    fun start() {
        val ctx = context?.get() ?: return
        val intent = Intent(ctx, ImagePreviewActivity::class.java)
            .putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, ArrayList(images))
            .putExtra(ImagePreviewActivity.EXTRA_INDEX, index)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    companion object {
        private val instance = ImagePreview()

        @JvmStatic
        fun getInstance() = instance
    }
}
