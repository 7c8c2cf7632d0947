/*
 * Shows one message in full by copying the "title", "time" and "content" intent extras into the
 * layout's title view, time view and rich text view, with the content passed in as HTML; nothing
 * else is loaded.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.widget.TextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.widget.RichTextView
import com.valtabex.qq.youmiqiancheng.R

class MessageDetailActivity : BaseActionBarActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        setActionBarTitle("消息详情")
        var tvTitle = findViewById<TextView>(R.id.tv_message_title)
        tvTitle.text = intent.getStringExtra("title")
        var tvTime = findViewById<TextView>(R.id.tv_message_time)
        tvTime.text = intent.getStringExtra("time")
        var tvContent = findViewById<RichTextView>(R.id.richText_message)
        // The content goes through setHtml rather than plain text, so the caller must send it as
        // markup; a missing extra arrives here as null.
        tvContent.setHtml(intent.getStringExtra("content"))
    }
}
