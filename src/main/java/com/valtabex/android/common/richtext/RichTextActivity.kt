package com.valtabex.android.common.richtext

import android.os.Bundle
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.widget.RichTextView
import com.valtabex.qq.youmiqiancheng.R

/**
 * Shows a rich text (extra "content": HTML or plain text) under the title of extra "title".
 */
class RichTextActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_rich_text)
        setActionBarTitle(intent.getStringExtra("title"))
        findViewById<RichTextView>(R.id.common_rich_text).setHtml(intent.getStringExtra("content"))
    }
}
