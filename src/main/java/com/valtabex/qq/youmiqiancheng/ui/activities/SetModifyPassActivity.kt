/*
 * Shows the password-change layout under its action-bar title and adds no other behaviour.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.R

class SetModifyPassActivity : BaseActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_modify_pass)
        setActionBarTitle("修改密码")
    }
}
