/*
 * Presentation-session detail screen filled entirely from the launching intent's extras (company
 * name, time, address and an HTML description); nothing is loaded from elsewhere.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.widget.TextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.widget.RichTextView
import com.valtabex.qq.youmiqiancheng.R

/**
 * 宣讲会详情
 */
class TeachInActivity : BaseActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teach_in)
        setActionBarTitle("宣讲会")
        // The companyName extra fills two views. If the extra is missing, getStringExtra returns
        // null and both views show empty text.
        findViewById<TextView>(R.id.tv_detail_name).text = intent.getStringExtra("companyName")
        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("companyName")
        findViewById<TextView>(R.id.tv_lesson_time).text = intent.getStringExtra("time")
        findViewById<TextView>(R.id.tv_lesson_address).text = intent.getStringExtra("address")
        // The desc extra is passed to RichTextView.setHtml unchanged.
        findViewById<RichTextView>(R.id.richText).setHtml(intent.getStringExtra("desc"))



    }
}
