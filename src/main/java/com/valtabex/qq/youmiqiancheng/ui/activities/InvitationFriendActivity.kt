/*
 * Invitation screen that shows the user's avatar and nickname from App and opens the invitee list.
 * It shares an invitation link built from App.share_Url, a fixed path and App.userId to WeChat
 * through two buttons that differ only in the last argument, 0 or 1. The same link is encoded into
 * a QR code of size 500 on a background thread and shown on the UI thread.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.shareWxMessage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import kotlinx.android.synthetic.main.activity_invitation_friend.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class InvitationFriendActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_invitation_friend)
        wxInit()

        loadImage(App.userHeadIcon, this.user_head_icon)

        // The nickname, not a phone number, fills the view named user_phone.
        this.user_phone.text = App.userNickName

        this.tv_click_friend_list.setOnClickListener {
            startActivity<InvitationFriendListActivity>()
        }
        this.iv_back.setOnClickListener {
            finish()
        }

        this.tv_wechat_share.setOnClickListener {
            // The link is rebuilt at click time, so it uses the App.userId current at that moment.
            shareWxMessage(this, iwxapi, "靠谱工作哪里找，示例招聘更靠谱", "", "https://cdn.example/image/logo.png", App.share_Url + "ymqcShare/login.html?id=" + App.userId,0)
        }

        this.tv_circle_share.setOnClickListener {
            shareWxMessage(this, iwxapi, "靠谱工作哪里找，示例招聘更靠谱", "", "https://cdn.example/image/logo.png", App.share_Url + "ymqcShare/login.html?id=" + App.userId,1)
        }


        doAsync {
            // The encoding runs off the main thread, and uiThread passes the activity in as it, so
            // the image view is updated on the main thread.
            val bitmap = QRCodeEncoder.syncEncodeQRCode(App.share_Url + "ymqcShare/login.html?id=" + App.userId, 500)
            uiThread {
                // bitmap就是二维码了，可以在ImageView里显示出来
                loadImage(bitmap, it.iv_er_code)
            }
        }


    }

}
