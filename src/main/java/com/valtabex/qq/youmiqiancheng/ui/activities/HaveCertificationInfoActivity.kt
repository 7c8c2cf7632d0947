/*
 * Shows the current user's certification name and identity number. On creation it asks
 * MineViewModel for the auth info and fills both views from the callback's result, and the back
 * icon closes the screen.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_have_certification_info.*

class HaveCertificationInfoActivity : BaseActivity() {

    private val viewModelMine by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_have_certification_info)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Both views stay as the layout set them until this callback runs.
        viewModelMine.getUserAuthInfo {
            certification_name.text = it.name
            certification_number.text = it.identityNum
        }


    }
}
