/*
 * A splash screen that loads the saved token, phone and password from local cache into Constant
 * and App, then chooses the next screen. With both a token and a password it logs in to the
 * EMClient chat service and opens MainActivity whether that login succeeds or fails. Otherwise,
 * after 500 ms, it opens LoginActivity if the launching intent's "type" equals
 * LoginActivity.REQUEST_LOGIN_CODE, and MainActivity if not. Every branch finishes this activity,
 * so Back does not return to it.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.Constant
import com.valtabex.android.common.getLocalCache
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.MainActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import org.jetbrains.anko.startActivity

class StartActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        initView()
    }

    private fun initView() {
        Constant.TOKEN = getLocalCache(this, Constant.TOKEN_KEY, "")
        // A token made only of whitespace counts as not logged in.
        Constant.IS_LOGIN = Constant.TOKEN.isNotBlank()
        Log.i("token", if (Constant.TOKEN.isBlank()) "empty" else "present")
        App.userLoginAccount = getLocalCache(this, Constant.USER_PHONE_KEY, "")
        App.userLoginPassword = getLocalCache(this, Constant.USER_PASSWORD_KEY, "")
        // Chat login needs both a non-blank token and a non-blank password. For example, a saved
        // token with an empty password goes to the delayed branch. The account is not checked.
        if(!(Constant.TOKEN.isBlank() || App.userLoginPassword.isBlank())){
            loginChat()
        }else{
            Log.i("token", if (Constant.TOKEN.isBlank()) "empty" else "present")
            // The Handler is tied to the main thread's looper here, so navigation runs on the UI
            // thread after 500 ms.
            Handler().postDelayed({
                // After a logout ("type" 100) the login screen opens, and it starts MainActivity once logged in.
                if (intent.getIntExtra("type", 0) == LoginActivity.REQUEST_LOGIN_CODE) startActivity<LoginActivity>("type" to LoginActivity.REQUEST_LOGIN_CODE)
                else startActivity<MainActivity>()
                finish()
            },500L)
        }
    }
    private fun loginChat() {
        EMClient.getInstance().login(App.userLoginAccount, App.userLoginPassword, object :
            EMCallBack {
            override fun onSuccess() {
                // Loads groups and conversations into the chat client before the main screen
                // opens.
                EMClient.getInstance().groupManager().loadAllGroups()
                EMClient.getInstance().chatManager().loadAllConversations()
                startActivity(Intent(this@StartActivity, MainActivity::class.java))
                finish()
            }
            //登录失败也进入主页
            override fun onError(code: Int, error: String) {
                // runOnUiThread moves navigation onto the main thread, whichever thread the
                // callback runs on.
                runOnUiThread {
                    startActivity(Intent(this@StartActivity, MainActivity::class.java))
                    finish()
                }
            }
            override fun onProgress(progress: Int, status: String) { }
        })
    }
}
