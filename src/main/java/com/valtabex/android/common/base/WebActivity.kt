package com.valtabex.android.common.base

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valtabex.qq.youmiqiancheng.R

/**
 * Shows a web page (extra "path": a URL, or the page's HTML itself) under the title of extra "title".
 */
class WebActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_web)
        setActionBarTitle(intent.getStringExtra("title"))
        val webView = findViewById<WebView>(R.id.common_web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        val path = intent.getStringExtra("path") ?: ""
        if (Regex("^(https?|file)://.*", RegexOption.IGNORE_CASE).matches(path.trim())) {
            webView.loadUrl(path.trim())
        } else {
            webView.loadDataWithBaseURL(null, path, "text/html", "utf-8", null)
        }
    }
}
