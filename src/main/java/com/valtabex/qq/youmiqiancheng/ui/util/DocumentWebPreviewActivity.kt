package com.valtabex.qq.youmiqiancheng.ui.util

import android.os.Bundle
import android.webkit.WebViewClient
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.R
import kotlinx.android.synthetic.main.activity_document_web_preview.*

/**
 * Shows a document under the title of extra "title": extra "content" (HTML of a banner) or extra
 * "path", which is either a web address or the document's HTML itself (the agreement texts).
 */
class DocumentWebPreviewActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_web_preview)
        setActionBarTitle(intent.getStringExtra("title"))
        web_document.webViewClient = WebViewClient()
        val document = intent.getStringExtra("content") ?: intent.getStringExtra("path") ?: ""
        if (Regex("^(https?|file)://\\S*$", RegexOption.IGNORE_CASE).matches(document.trim())) {
            web_document.loadUrl(document.trim())
        } else {
            web_document.loadDataWithBaseURL(null, document, "text/html", "utf-8", null)
        }
    }
}
