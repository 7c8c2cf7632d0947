// Stand-in for Banner 1.x's OnBannerListener (com.youth.banner, not served here): hears which page was tapped.
package com.youth.banner.listener

fun interface OnBannerListener {
    fun onBannerClick(position: Int)
}
