/*
 * Settings screen that shows and clears the app cache, opens the about page and the agreement and
 * privacy documents, and lets the user cancel the account. Cancelling goes through a dialog whose
 * confirm button calls MineViewModel.exitAccount. Only when that call runs its callback does the
 * screen sign out of the chat client, reset the in-memory login state and overwrite the cached
 * credentials. It then finishes and opens MainActivity.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.base.WebActivity
import com.valtabex.android.common.loading
import com.valtabex.android.common.localCache
import com.valtabex.android.common.utils.DataCleanManagerUtils
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.MainActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.DocumentWebPreviewActivity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.hyphenate.chat.EMClient
import org.jetbrains.anko.startActivity
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class SystemSetActivity : BaseActionBarActivity() {
    /**
     * Built on first access, which only happens when the confirm button in the cancel-account
     * dialog is tapped. NewInstanceFactory just creates a new instance, so this view model is not
     * kept in this activity's ViewModelStore.
     */
    private val viewModelMine by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_set)
        setActionBarTitle("系统设置")
        findViewById<TextView>(R.id.tv_exit_account).setOnClickListener {
            showExitAccountDialog()
        }
        val tvCacheSize = findViewById<TextView>(R.id.tv_cache_size)
        // The size is read once, when the screen is created; after that the label is only ever
        // blanked, never recalculated.
        tvCacheSize.text = DataCleanManagerUtils.getTotalCacheSize(this)
        findViewById<RelativeLayout>(R.id.rl_clear_cache).setOnClickListener {
            loading(true,"正在清除中...")
            // The cache is cleaned synchronously on the main thread. The 800 ms post then hides
            // the loading indicator and blanks the label instead of reading the size again, so the
            // label stays empty until the screen is created again.
            DataCleanManagerUtils.cleanAllCache(this)
            findViewById<RelativeLayout>(R.id.rl_clear_cache).postDelayed({
                loading(false)
                tvCacheSize.text = ""
            },800)
        }
        findViewById<TextView>(R.id.tv_about_us).setOnClickListener {
            startActivity<AboutUsActivity>()
        }
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            // The user agreement row and the service agreement row both load App.agreementUrl, the
            // first in WebActivity and the second in DocumentWebPreviewActivity. Each gets the URL
            // under the "path" key and its title under "title".
            startActivity<WebActivity>("path" to App.agreementUrl,"title" to "用户服务协议")
        }
        findViewById<TextView>(R.id.tv_service_agreement).setOnClickListener {
            startActivity<DocumentWebPreviewActivity>("path" to App.agreementUrl,"title" to "用户协议")
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            startActivity<DocumentWebPreviewActivity>("path" to App.privacyUrl,"title" to "隐私政策")
        }


    }
    /**
     * Shows a centred AnyLayer dialog built from pop_login_prompt that slides in from the bottom
     * and out to the bottom.
     */
    fun showExitAccountDialog(){
        AnyLayer.dialog(this)
                .contentView(R.layout.pop_login_prompt)
                .backgroundColorRes(R.color.dialog_bg)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }
                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                })
                .gravity(Gravity.CENTER)
                .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    // The content views are looked up here because the layer's layout exists only
                    // once it is shown. The layout's own title and confirm label are replaced with
                    // the cancellation text.
                    override fun onShow(it2: Layer) {
                        val login = it2.getView<TextView>(R.id.tv_login)
                        val cancel = it2.getView<TextView>(R.id.tv_cancel)
                        val tvTitle = it2.getView<TextView>(R.id.tv_title)
                        tvTitle.text = "注销账号以后，您所有的数据都将被清空，确定要注销该账号吗？"
                        login.text = "确定"
                        login.setOnClickListener {
                            // The dialog closes before the request is made, so the sign-out below
                            // runs only if exitAccount calls this callback; otherwise the user
                            // stays on this screen.
                            it2.dismiss()
                            viewModelMine.exitAccount(App.userId){
                                EMClient.getInstance().logout(true);
                                Constant.IS_LOGIN = false
                                Constant.TOKEN = ""
                                // The persisted token, phone and password are replaced with empty
                                // strings, after the in-memory flag and token are reset.
                                localCache(Constant.TOKEN_KEY, "")
                                localCache(Constant.USER_PHONE_KEY, "")
                                localCache(Constant.USER_PASSWORD_KEY, "")
                                finish()
                                startActivity<MainActivity>()
                            }
                        }
                        cancel.setOnClickListener {
                            it2.dismiss()
                        }
                    }

                    override fun onDismiss(layer: Layer) {

                    }
                })
                .show()
    }
}
