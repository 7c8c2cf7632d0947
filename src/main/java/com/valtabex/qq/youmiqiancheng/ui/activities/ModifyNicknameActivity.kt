/*
 * Lets the user change their nickname. The field is prefilled from the "nickName" extra, and a
 * blank entry is refused with a toast. Any other entry is sent through
 * MineViewModel.modifyUserInfo. Only a callback with code 1000 updates App.userNickName, returns
 * the new name under result code 1001 and closes the screen.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel

class ModifyNicknameActivity : BaseActionBarActivity() {
    /**
     * Created straight from NewInstanceFactory rather than through a ViewModelProvider bound to
     * this activity, so the instance is not kept when the activity is recreated.
     */
    internal val viewModelMine by lazy {
        ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_nickname)
        setActionBarTitle("修改昵称")
        findViewById<EditText>(R.id.edt_input_nickname).setText(intent.getStringExtra("nickName"))
        findViewById<ShapeTextView>(R.id.stv_confirm_modify).setOnClickListener {
            // A field holding only spaces, such as "   ", counts as blank and shows the toast.
            if ( findViewById<EditText>(R.id.edt_input_nickname).text.toString().isNullOrBlank()) {
                showToast("请输入您的昵称！")
            } else {
                viewModelMine.modifyUserInfo("", findViewById<EditText>(R.id.edt_input_nickname).text.toString(), 2) {
                    // Any other code leaves the screen open with no message.
                    if (it.code == 1000) {
                        showToast("修改昵称成功！")
                        var intent = Intent()
                        intent.putExtra("nickName", findViewById<EditText>(R.id.edt_input_nickname).text.toString())
                        App.userNickName =  findViewById<EditText>(R.id.edt_input_nickname).text.toString()
                        setResult(1001,intent)
                        finish()
                    }
                }
            }
        }
    }
}
