// Stand-in for Banner 1.x's Banner view (com.youth.banner, not served here): pages through images shown by an ImageLoader, auto-plays and reports taps.
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var loader: ImageLoader? = null
    private var images: List<*> = emptyList<Any>()
    private var autoPlay = true
    private var delayTime = 2000L
    private var listener: OnBannerListener? = null
    private val next = Runnable {
        // Banner 1.x adds copies of the first and last image so that paging loops without a
        // visible jump; this stub has one page per image, so it scrolls from the last page back to
        // the first, and swipes stop at either end.
        pager.currentItem = (pager.currentItem + 1) % count()
        schedule()
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageLoader(loader: ImageLoader) = apply { this.loader = loader }
    fun setImages(images: List<*>?) = apply { this.images = images ?: emptyList<Any>() }
    fun isAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }
    fun setDelayTime(ms: Int) = apply { delayTime = ms.toLong() }
    fun setOnBannerListener(listener: OnBannerListener?) = apply { this.listener = listener }

    /** Shows the images from the first one on. */
    fun start() = apply {
        val shown = images
        // Banner 1.x also draws indicator dots by default and stops auto-play while the banner is
        // touched; this stub shows only the images.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = shown.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = loader!!.createImageView(context)
                loader!!.displayImage(context, shown[position], image)
                image.setOnClickListener { listener?.onBannerClick(position) }
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        schedule()
    }

    private fun schedule() {
        removeCallbacks(next)
        if (autoPlay && count() > 1 && isAttachedToWindow) postDelayed(next, delayTime)
    }

    private fun count() = pager.adapter?.count ?: 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
