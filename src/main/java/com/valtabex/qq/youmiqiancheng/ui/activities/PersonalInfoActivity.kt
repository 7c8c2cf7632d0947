/*
 * Shows and edits the signed-in user's profile: head icon, phone, nickname, certification state
 * and password entry, all read from App's shared fields when the screen is created. Taps open
 * other screens. The nickname, certification and phone screens all use request code 1000, and
 * onActivityResult tells them apart by result code 1001, 1002 or 1003. A head-icon change runs
 * through PictureSelector, then startUpdateSinglePic uploads the chosen file with ResumeViewModel
 * and saves the returned value through MineViewModel, updating App.userHeadIcon at the end.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.GlideEngine
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.ResumeViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import androidx.lifecycle.ViewModelProvider

import kotlinx.android.synthetic.main.activity_personal_info.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class PersonalInfoActivity : BaseActionBarActivity() {

    /**
     * NewInstanceFactory builds a fresh instance on first access in each activity object, rather
     * than reusing one kept in a ViewModelStore, so it does not survive a configuration change.
     */
    private val viewModel: ResumeViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            ResumeViewModel::class.java
        )
    }
    /**
     * Set in onActivityResult to the picked image's compressed path. startUpdateSinglePic asserts
     * it is non-null, so an upload must always follow a selection.
     */
    var imageUri:String? = null
    val viewModelMine: MineViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            MineViewModel::class.java
        )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        setActionBarTitle("个人信息")
        App.userHeadIcon.apply {
            loadImage(this, findViewById(R.id.civ_head_icon))
        }
        App.userPhoneNumber.apply {
            tv_phone.text = this
        }
        App.userNickName.apply {
            tv_nick_name.text = this
        }
        // Only the value "1" changes the label and colour here; any other value leaves the view's
        // existing text.
        if (App.vertificationInfo == "1") {
            tv_certification_info.text = "已认证"
            tv_certification_info.textColor = resources.getColor(R.color.textColor)
        }
        // A null password picks the "set" label and type 1 for ForgetPassActivity; otherwise the
        // "change" label and type 2 are used.
        if(App.userLoginPass==null){
            tv_password_set.text = "设置密码"
        }else {
            tv_password_set.text = "修改密码"
        }
        tv_password_set.setOnClickListener {
            if(App.userLoginPass==null) {
                startActivity<ForgetPassActivity>("type" to 1)
            }else{
                startActivity<ForgetPassActivity>("type" to 2 )
            }
        }
        rl_certification.setOnClickListener {
            if(App.vertificationInfo=="1"){
                startActivity<HaveCertificationInfoActivity>()
            }else {
                // Started with request code 1000, like the nickname and phone screens, so its
                // outcome is identified by the result code alone.
                startActivityForResult<CertificationActivity>(1000)
            }
        }
        rl_head.setOnClickListener {
            SelectUpdatePic()
        }
        tv_nick_name.setOnClickListener {
            startActivityForResult<ModifyNicknameActivity>(1000, "nickName" to tv_nick_name.text.toString())
        }

        rl_change_phone.setOnClickListener {
            startActivityForResult<ChangePhoneActivity>(1000)
        }

    }

    /**
     * Shows a bottom-anchored dialog that slides in and out, with three clickable views that each
     * only dismiss it.
     */
    fun changeHeadIconDialog(){
        AnyLayer.dialog(this).contentView(R.layout.pop_change_head_icon)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }

            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(it2: Layer) {
                    val close = it2.getView<ImageView>(R.id.iv_close)
                    val xiangce = it2.getView<LinearLayout>(R.id.ll_xiangce)
                    val paise = it2.getView<LinearLayout>(R.id.ll_paise)
                    close.setOnClickListener {
                        it2.dismiss()
                    }
                    xiangce.setOnClickListener {
                        it2.dismiss()
                    }
                    paise.setOnClickListener {
                        it2.dismiss()
                    }

                }

                override fun onDismiss(layer: Layer) {
                }

            })
            .show()
    }
    /**
     * 选择修改头像
     */
    fun SelectUpdatePic() {
        // Opens the gallery for exactly one image, since min and max are both 1, with crop,
        // compression and preview turned on. The result returns to onActivityResult under
        // CHOOSE_REQUEST.
        PictureSelector
            .create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageSpanCount(3)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .minSelectNum(1)
            .selectionMode(PictureConfig.MULTIPLE)
            .isEnableCrop(true)
            .isCompress(true)
            .isPreviewImage(true)
            .minimumCompressSize(100)
            .isDragFrame(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)

    }

    /**
     * Request code CHOOSE_REQUEST comes from SelectUpdatePic; request code 1000 is shared by the nickname,
     * certification and phone screens, so the result code tells which one returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK picker results that carry data are handled. Index 0 is taken because
        // maxSelectNum limits the list to one item, and the compressed path is shown at once,
        // before the upload finishes.
        if (data != null && resultCode == Activity.RESULT_OK&&requestCode==PictureConfig.CHOOSE_REQUEST) {
            var localMedia = PictureSelector.obtainMultipleResult(data)
            imageUri = localMedia[0].compressPath
            loadImage(imageUri, findViewById(R.id.civ_head_icon))
            //修改头像
            startUpdateSinglePic()
        }

        // data!! assumes the nickname screen always returns an intent with a "nickName" extra when
        // it finishes with 1001.
        if (requestCode == 1000&&resultCode == 1001) {

            findViewById<TextView>(R.id.tv_nick_name).text =
                data!!.getStringExtra("nickName")
        } else if (requestCode == 1000&&resultCode == 1002){
            // Certification state is fetched again rather than taken from the result intent. App
            // and the label change only when the response code is 1000.
            viewModelMine.refreshUserInfo {
                if (it.code == 1000) {
                    App.vertificationInfo = it.data.auth
                    if(App.vertificationInfo=="1"){
                        tv_certification_info.text = "已认证"
                    }else{
                        tv_certification_info.text = "未认证"
                    }
                }
            }
        }else if (requestCode == 1000&&resultCode == 1003){
            // Same refresh as the certification branch, but here the server's phone number
            // replaces the cached App value and the label.
            viewModelMine.refreshUserInfo {
                if (it.code == 1000) {
                    App.userPhoneNumber = it.data.phone
                    tv_phone.text = App.userPhoneNumber

                }
            }
        }

    }
    /**
     * 上传图片
     */
    private fun startUpdateSinglePic() {
        // The loading indicator is turned off only inside the innermost callback, after both the
        // upload and the profile update respond.
        loading(this,true)
        // The upload's data is turned into a string that becomes the new head icon value: it is
        // sent to modifyUserInfo, then cached in App.userHeadIcon.
        viewModel.updateSinglePic(imageUri!!,1) {
            var imagePic = it.data.toString()

            viewModelMine.modifyUserInfo(imagePic,"",1) {
                loading(this,false)
                showToast("修改头像成功！")
                App.userHeadIcon = imagePic
            }

        }
    }
}
