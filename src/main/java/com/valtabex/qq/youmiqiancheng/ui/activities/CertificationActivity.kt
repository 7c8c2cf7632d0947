/*
 * Collects an identity-card front and back photo, an ID number and a real name, and submits them
 * for real-name verification. Tapping a card side records that side in type and opens an image
 * picker. The picked file is shown, uploaded, and the returned reference is stored for that side.
 * For the front, the reference is also sent for recognition, and the recognised name and number
 * fill the text fields. Commit checks that both references and both fields are present, then
 * submits them, returns result 1002 and finishes.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.Constant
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
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class CertificationActivity : BaseActionBarActivity() {

    /**
     * Is 1 for the front side; every other value, including the initial 0, is handled as the back
     * side by onActivityResult and startUpdateSinglePic. It must be set before the picker opens,
     * because it is read again only when the result comes back.
     */
    private var type: Int = 0
    /**
     * Calling create on NewInstanceFactory directly builds a plain instance outside any
     * ViewModelStore, so it is not kept across activity recreation.
     */
    private val viewModel: ResumeViewModel by lazy {
        ViewModelProvider.NewInstanceFactory()
                .create(ResumeViewModel::class.java)
    }

    internal val viewModelMine: MineViewModel by lazy {
        ViewModelProvider.NewInstanceFactory()
                .create(MineViewModel::class.java)
    }

    /**
     * Holds the upload references as it.data.toString(). An empty value means that side has no
     * finished upload, which the commit checks rely on.
     */
    var imagePicFront: String = ""
    var imagePicBack: String = ""
    var identityNum: String = ""
    var name: String = ""
    /**
     * Local compressed file paths, used both to preview the picture and as the upload source.
     */
    var imageUriFront: String? = null
    var imageUriBack: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certification)
        setActionBarTitle("实名认证")
        // When the flag equals "1", commit is hidden and stored auth info is loaded into the views
        // instead. The click listeners are still attached below.
        if (App.vertificationInfo == "1") {
            findViewById<ShapeTextView>(R.id.stv_commit).visibility = View.GONE
            viewModelMine.getUserAuthInfo {
                it.positiveImg.loadImage(findViewById<ImageView>(R.id.iv_id_front))
                it.backImg.loadImage(findViewById<ImageView>(R.id.iv_id_back))
                findViewById<EditText>(R.id.edt_name).setText(it.name)
                findViewById<EditText>(R.id.edt_id_number).setText(it.identityNum)
            }
        }

        initListener()
    }

    private fun initListener() {
        findViewById<LinearLayout>(R.id.ll_id_front).setOnClickListener {
            type = 1
            SelectUpdatePic()
        }
        findViewById<LinearLayout>(R.id.ll_id_back).setOnClickListener {
            type = 2
            SelectUpdatePic()
        }
        findViewById<ShapeTextView>(R.id.stv_commit).setOnClickListener {
            identityNum = (findViewById<EditText>(R.id.edt_id_number)).text.toString()
            name = (findViewById<EditText>(R.id.edt_name)).text.toString()
            // Checks run in this order: front photo, back photo, ID number, then name. The first
            // one that fails shows a toast and stops. A photo counts once its upload has returned
            // its reference.
            if (imagePicFront.isBlank()) {
                showToast("请先上传身份证正面照")
                return@setOnClickListener
            }
            if (imagePicBack.isBlank()) {
                showToast("请先上传身份证反面照")
                return@setOnClickListener
            }
            if (identityNum.isBlank()) {
                showToast("请输入身份证号")
                return@setOnClickListener
            }
            if (name.isBlank()) {
                showToast("请输入真实姓名")
                return@setOnClickListener
            }
            // The loading indicator is turned off only inside the success callback, just before
            // the activity finishes.
            loading(true)
            viewModelMine.startUpdateAuthInfo(imagePicBack, identityNum, name, imagePicFront) {
                showToast("实名认证成功！")
                loading(false)
                // The caller receives 1002 as the result code, not RESULT_OK.
                setResult(1002)
                finish()

            }
        }
    }

    /**
     * Requests storage and camera permissions, keeping the subscription in the activity's
     * disposables. It opens the Matisse picker with capture enabled only when the emitted result
     * is true.
     */
    private fun selectPic() {
        addDisposable(getMRxPermissions().
                request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        Matisse.from(this)
                                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                                .maxSelectable(1)
                                .capture(true)
                                .captureStrategy(
                                        CaptureStrategy(true, "com.valtabex.qq.youmiqiancheng.fileprovider"))
                                .imageEngine(PicassoEngine())
                                .theme(R.style.Matisse_Dracula)
                                .forResult(Constant.IMAGE_REQUEST_CODE)
                    }
                })

    }

    /**
     * This request code must match the CHOOSE_REQUEST checked in onActivityResult.
     */
    fun SelectUpdatePic() {
        // Cropping and compression are enabled, so onActivityResult reads compressPath. Both the
        // minimum and maximum selection are 1, so exactly one image is expected.
        PictureSelector.create(this)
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
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or null data changes nothing, so the previous preview and reference
        // stay.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Only the first entry is used, which matches the single-image limit set in
                // SelectUpdatePic.
                val selectList=  PictureSelector.obtainMultipleResult(data)

                // The side's old reference is dropped until the new picture's upload returns.
                if (type == 1) {
                    imagePicFront = ""
                    this.imageUriFront = selectList[0].compressPath
                    imageUriFront.loadImage(findViewById<ImageView>(R.id.iv_id_front))
                    startUpdateSinglePic()
                } else {
                    imagePicBack = ""
                    this.imageUriBack = selectList[0].compressPath
                    Log.i("picPath", imageUriBack)
                    imageUriBack.loadImage(findViewById<ImageView>(R.id.iv_id_back))
                    startUpdateSinglePic()
                }

        }


        }
    }

    /**
     * The front side goes through two calls, upload and then recognition. The back side is only
     * uploaded. Both sides use 1 as the second argument.
     */
    private fun startUpdateSinglePic() {
        if (type == 1) {
            loading(true)
            // The non-null assertion depends on onActivityResult having set imageUriFront just
            // before this call.
            viewModel.updateSinglePic(imageUriFront!!, 1) {
                imagePicFront= it.data.toString()
                loading(true)
                // The recognition result overwrites both text fields. The user can still edit
                // them, because commit reads the fields again when pressed.
                viewModelMine.updatePicToCertification(imagePicFront) {
                    loading(false)
                    findViewById<EditText>(R.id.edt_name).setText(it.data.words_result.姓名.words)
                    findViewById<EditText>(R.id.edt_id_number).setText(it.data.words_result.公民身份号码.words)
                }
            }
        } else {
            loading(true)
            // imagePicBack is filled only in this callback, so commit is refused until the back
            // upload returns.
            viewModel.updateSinglePic(imageUriBack!!, 1) {
                loading(false)
                imagePicBack = it.data.toString()
            }
        }
    }
}
