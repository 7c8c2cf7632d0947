/*
 * Shows the about screen under the title bar, with a version line built from the installed
 * package's versionName.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.R
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * The app's logo, name and version.
 */
class AboutUsActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setActionBarTitle("关于我们")
        // versionName comes from the running package, e.g. "版本 1.0" for 1.0.
        tv_about_version.text = "版本 ${packageManager.getPackageInfo(packageName, 0).versionName}"
    }
}
