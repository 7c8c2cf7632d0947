/*
 * Shows the signed-in user's avatar, nickname and wallet balance, and sends taps on its menu
 * entries to other screens. Whenever the fragment becomes visible, or resumes while visible, it
 * asks MineViewModel for fresh user data. A successful answer is copied into App's fields first,
 * and the views are then painted from those fields. Every menu click reads Constant.TOKEN at click
 * time: a blank token opens LoginActivity, otherwise the entry's own screen. The logout entry
 * clears the token and the cached credentials, then restarts the app flow at StartActivity.
 */
package com.valtabex.qq.youmiqiancheng.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valtabex.android.common.Constant
import com.valtabex.android.common.localCache
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.activities.AttendanceAssistantActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.BrowseHistoryActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.InvitationFriendActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.LoginActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyCollectActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyDeliverActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyResumeActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyWalletActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyWantInviteActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyWeekRewardActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PersonalInfoActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.StartActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SystemSetActivity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.hyphenate.chat.EMClient
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity

class MineFragment:Fragment() {


    /**
     * Built straight through NewInstanceFactory rather than through a ViewModelProvider tied to
     * this fragment, so each fragment instance gets its own MineViewModel, created on the first
     * getUserInfo call.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine,container,false)
    }
    /**
     * Starts false, so onResume does not refresh until an onHiddenChanged(false) call has set it.
     * A fragment that is shown without ever passing through a hide/show transaction does not
     * refresh on its first resume.
     */
    var shown = false
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // shown holds the inverse of hidden, so true means the fragment is visible. Each
        // hide/show transaction that reveals it triggers a refresh.
        shown = !hidden
        if (shown) {
            getUserInfo()
        }
    }

    /**
     * Refreshes on return from a child screen such as PersonalInfoActivity, but only while this
     * fragment is the visible one, so hidden sibling tabs make no request.
     */
    override fun onResume() {
        super.onResume()
        if (shown){
            getUserInfo()
        }
    }


    /**
     * The answer can come after the fragment's view is gone (logout, leaving the screen): the App
     * fields are still set, and the views only while there is one.
     */
    fun  getUserInfo(){
        viewModel.refreshUserInfo {
            // Only a response whose code equals 1000 changes anything; any other code leaves the
            // App fields and the views as they were.
            if (it.code == 1000){
                App.userHeadIcon = it.data.imageHead
                App.userNickName = it.data.nickName
                App.userPhoneNumber = it.data.phone
                App.wallteMoney = it.data.accountBalance
                App.userLoginPass = it.data.password
                App.vertificationInfo = it.data.auth
                App.userId = it.data.id
                App.wxName = it.data.wxName
                view?.let { loadImage(App.userHeadIcon,it.findViewById<CircleImageView>(R.id.head_icon)) }
                view?.findViewById<TextView>(R.id.tv_user_nick_name)?.text = App.userNickName
                // A null balance shows as zero: accountBalance null gives "钱包：0", while a value of
                // 12.5 gives "钱包：12.5".
                view?.findViewById<TextView>(R.id.tv_wallet)?.text = "钱包：${App.wallteMoney ?: "0"}"
            }
        }

    }




    /**
     * requireView() returns the same view passed in here. Each listener checks the token only when
     * clicked, so logging in or out after the view is built is reflected without rebinding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RelativeLayout>(R.id.rl_click_personal_info)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
               activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<PersonalInfoActivity>()
            }

        }

        requireView().findViewById<TextView>(R.id.tv_gate_assistant)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<AttendanceAssistantActivity>()
            }

        }

        requireView().findViewById<TextView>(R.id.tv_wallet)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<MyWalletActivity>()
            }

        }

        requireView().findViewById<TextView>(R.id.tv_mine_zxj)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                // MyWeekRewardActivity is shared by two entries and told apart by the "type"
                // extra: 1 here, 2 for tv_mine_rzjl.
                activity?.startActivity<MyWeekRewardActivity>("type" to 1)
            }

        }

        requireView().findViewById<TextView>(R.id.tv_mine_xtsz)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<SystemSetActivity>()
            }

        }

        requireView().findViewById<LinearLayout>(R.id.ll_wdtd)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<MyDeliverActivity>()
            }
        }


        requireView().findViewById<LinearLayout>(R.id.ll_wdsc)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<MyCollectActivity>()
            }
        }


        requireView().findViewById<TextView>(R.id.tv_mine_wdzp)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<MyWantInviteActivity>()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_wdjl)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<MyResumeActivity>()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_mine_rzjl)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                // Same screen as tv_mine_zxj, opened with "type" 2 instead of 1.
                activity?.startActivity<MyWeekRewardActivity>("type" to 2)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_mine_yqhy)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<InvitationFriendActivity>()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_history)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                activity?.startActivity<BrowseHistoryActivity>()
            }
        }

        // With no token there is nothing to log out of, so this entry falls back to the login
        // screen like the others.
        requireView().findViewById<TextView>(R.id.tv_mine_tcdl)
            .setOnClickListener {
            if (Constant.TOKEN.isBlank()){
                activity?.startActivity<LoginActivity>()
            }else{
                // The in-memory flags are cleared before anything is persisted or any screen is
                // started, so code that reads Constant during the restart already sees the
                // logged-out state.
                Constant.IS_LOGIN = false
                Constant.TOKEN = ""
                activity?.localCache(Constant.USER_PHONE_KEY, "")
                // This writes Constant.TOKEN, which the line above has just set to "", so the
                // cached token is empty. Swapping the two lines would persist the old token again.
                activity?.localCache(Constant.TOKEN_KEY,Constant.TOKEN)
                activity?.localCache(Constant.USER_PASSWORD_KEY,"")
                // The host activity is finished before StartActivity is launched, so the current
                // screen does not stay on the back stack after logout.
                activity?.finish()
                activity?.startActivity<StartActivity>("type" to 100)
                // The chat client is signed out last, after the local state and the screen change
                // are already done.
                EMClient.getInstance().logout(true)
            }
        }
    }


}
