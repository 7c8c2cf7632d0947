// Stand-in for BigImageViewPager's preview screen (cc.shinichi.library, not served here): swipes through the images (Glide), a tap closes it.
package cc.shinichi.library.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide

class ImagePreviewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val images = intent.getStringArrayListExtra(EXTRA_IMAGES).orEmpty()
        val counter = TextView(this).apply { setTextColor(Color.WHITE) }
        val pager = ViewPager(this)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            // Each page is a plain ImageView filled by Glide, with no pinch zoom, unlike the
            // library's preview, which lets the user zoom into large and long images.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@ImagePreviewActivity)
                image.setOnClickListener { finish() }
                Glide.with(this@ImagePreviewActivity).load(images[position]).into(image)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                counter.text = "${position + 1}/${images.size}"
            }
        })
        val index = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, maxOf(images.size - 1, 0))
        pager.currentItem = index
        counter.text = "${index + 1}/${images.size}"
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(pager)
            addView(counter, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
                bottomMargin = (24 * resources.displayMetrics.density).toInt()
            })
        })
    }

    companion object {
        const val EXTRA_IMAGES = "images"
        const val EXTRA_INDEX = "index"
    }
}
