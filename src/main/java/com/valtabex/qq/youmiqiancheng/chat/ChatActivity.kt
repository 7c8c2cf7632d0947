/*
 * Hosts one EaseChatFragment for a single conversation, building its arguments from the launching
 * Intent or, for type 1, from a bundle describing a job position. 800 ms after creation it swaps
 * in a fresh fragment if App.isAgain is set, then clears that flag. While alive it is registered
 * on the default EventBus (from onCreate to onDestroy). A "position_intent" event opens the
 * position detail screen, and a "delivery" event sends a résumé for the current workId.
 * onNewIntent keeps one chat screen per user by restarting itself when the userId differs.
 */
package com.valtabex.qq.youmiqiancheng.chat

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.activities.MyResumeActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.hyphenate.easeui.ui.EaseBaseActivity
import com.hyphenate.easeui.ui.EaseChatFragment
import com.hyphenate.easeui.utils.EventMessageOne
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ChatActivity : EaseBaseActivity() {
    companion object {
        /**
         * Holds the live instance between onCreate and onDestroy.
         */
        private var activityInstance: ChatActivity? = null
    }

    /**
     * Replaced by the delayed rebuild in onCreate; onBackPressed dereferences it with !!, which
     * holds once onCreate has run.
     */
    private var chatFragment: EaseChatFragment? = null
    /**
     * Bound to the creating thread's looper; onDestroy clears all of its pending work so the
     * delayed rebuild cannot run after the activity is destroyed.
     */
    private val handler = Handler()
    /**
     * Compared with the incoming userId in onNewIntent to decide whether to restart.
     */
    var toChatUsername = ""
        private set
    private var type = 0
    /**
     * These work fields are filled only when type is 1; otherwise they keep their empty defaults.
     */
    private var workId = ""
    private var workTitle = ""
    private var workName = ""
    private var workSalary = ""
    private var workAddress = ""
    /**
     * NewInstanceFactory only instantiates the class, so this view model is not kept in the
     * activity's ViewModelStore; it is created on first use in the "delivery" branch.
     */
    private  val viewModel: WorkListViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }//lazy只能修饰val 不能修饰var

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        //使用xml文件进行布局
        setContentView(R.layout.activity_chat)
        registerEvent()
        activityInstance = this
        toChatUsername = intent.getStringExtra("userId")
        type = intent.getIntExtra("type", 0)
        //1 岗位聊天
        if (type == 1) {
            workId = intent.getStringExtra("work_id")
            workTitle = intent.getStringExtra("work_title")
            workName = intent.getStringExtra("work_name")
            workSalary = intent.getStringExtra("work_salary")
            workAddress = intent.getStringExtra("work_address")
        }
        chatFragment = EaseChatFragment()

        //将传入的参数传递给chatFragment
        chatFragment!!.arguments = intent.extras
        // For type 1 the raw Intent extras set just above are discarded, and the position fields
        // are passed under position_* keys with isPosition true.
        if (type == 1) {
            val bundle = Bundle()
            bundle.putBoolean("isPosition", true)
            bundle.putString("userId", toChatUsername)
            bundle.putString("position_id", workId)
            bundle.putString("position_name", workName)
            bundle.putString("position_title", workTitle)
            bundle.putString("position_price", workSalary)
            bundle.putString("position_address", workAddress)
            chatFragment!!.arguments = bundle
            Log.i("serviceId", toChatUsername)
        }
        //将chatFragment添加到聊天页面中
        supportFragmentManager.beginTransaction().add(R.id.container, chatFragment!!).commit()
        //启动定时器
        handler.postDelayed({
            //App.isAgain 为 true 时重新初始化chatFragment
            if (App.isAgain) {
                // Runs 800 ms after onCreate and only when App.isAgain is true; the rebuilt
                // fragment gets isPosition false, unlike the first bundle.
                chatFragment = EaseChatFragment()
                //将传入的参数传递给chatFragment
                chatFragment!!.arguments = intent.extras
                if (type == 1) {
                    val bundle = Bundle()
                    bundle.putBoolean("isPosition", false)
                    bundle.putString("userId", toChatUsername)
                    bundle.putString("position_id", workId)
                    bundle.putString("position_name", workName)
                    bundle.putString("position_title", workTitle)
                    bundle.putString("position_price", workSalary)
                    bundle.putString("position_address", workAddress)
                    chatFragment!!.arguments = bundle
                }
                // replace, not add, so the first fragment is removed from R.id.container instead
                // of being stacked under the new one.
                supportFragmentManager.beginTransaction().replace(R.id.container, chatFragment!!).commit()
                //将全局变量恢复为老样子
                App.isAgain = false
            }
        }, 800)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null)
        activityInstance = null
        unRegisterEvent()
    }

    override fun onNewIntent(intent: Intent) {
        // make sure only one chat activity is opened
        val username = intent.getStringExtra("userId")
        // Same user: normal handling. A different or missing userId: this screen finishes and a
        // new one starts with that Intent.
        if (toChatUsername == username) super.onNewIntent(intent) else {
            finish()
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed is never called, so leaving the screen is entirely up to the
        // fragment.
        chatFragment!!.onBackPressed()
    }



    protected fun registerEvent() {
        // The isRegistered check lets registerEvent be called more than once without registering
        // the activity twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    protected fun unRegisterEvent() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
    /**
     * MAIN thread mode delivers events on the UI thread, so starting activities and showing toasts
     * here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessageOne) {
        if ("position_intent" == message.getMsg()) {
            //进入岗位信息
            startActivity<PositionDetailActivity>("id" to message.getId(), "whichIntentChat" to 10)
        } else if ("delivery" == message.getMsg()) {
            // When App.chatClickId is false no request is made and only a prompt is shown.
            // Otherwise, code 2 opens MyResumeActivity after a toast, codes 1000 and 201 show the
            // server message, and any other code only hides the loader.
            if (App.chatClickId)
            viewModel.sendResume(Integer.parseInt(workId)) {
                loading(false)
                if (2 == it.code) {
                    showToast("您还没有创建简历，请先去创建简历吧！")
                    startActivity<MyResumeActivity>()
                } else if (1000 == it.code) {
                    showToast(it.message)
                } else if (201 == it.code) {
                    showToast(it.message)
                }
            }
            else
            showToast("去点击您要投递的职位吧！")
        }
    }


}
