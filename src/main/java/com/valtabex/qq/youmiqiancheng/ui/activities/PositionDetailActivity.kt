/*
 * Shows one job posting. onCreate starts two WorkListViewModel requests: the global config, stored
 * in firstConfigEntity, and the posting detail. The detail callback fills the layout from the
 * returned PositionListData and attaches the action listeners there, so they can capture that
 * posting. Report, collect, resume delivery, phone, chat and both share targets first check
 * Constant.TOKEN and open LoginActivity when it is blank. Sharing, the red-package notice and the
 * no-resume phone notice are AnyLayer dialogs built by the three methods after onCreate.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.animation.Animator
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import cc.shinichi.library.ImagePreview

import com.valtabex.android.common.BannerGlideImageLoader
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.callPhone
import com.valtabex.android.common.loading
import com.valtabex.android.common.richtext.RichTextActivity
import com.valtabex.android.common.shareWxMessage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.FirstConfigEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.chat.ChatActivity
import com.valtabex.qq.youmiqiancheng.ui.util.getTextViewLines
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager

import kotlinx.android.synthetic.main.activity_position_detail.*

import org.jetbrains.anko.lines
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class PositionDetailActivity : BaseActivity() {

    /**
     * NewInstanceFactory.create only constructs the model, so each activity instance gets its own
     * WorkListViewModel that is not kept in a ViewModelStore across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java) }
    /**
     * Stays null until the getFirstConfig callback runs, which is why both rule click handlers
     * check it before reading the weekly or entryAward text.
     */
    var firstConfigEntity: FirstConfigEntity? = null
    /**
     * FlexboxLayoutManager wraps the tags across rows. Only the detail callback calls this, with
     * workLableName split on commas, so "a,b" yields two tag items.
     */
    private fun initRecycle(tagList: MutableList<String>) {
        rv_detail_tag.layoutManager = FlexboxLayoutManager(this)
        val lazyAdapter by lazy { LazyAdapter(tagList) }
        rv_detail_tag.adapter = lazyAdapter
    }

    /**
     * Binds each tag string into R.id.tag of item_tag_position_detail. It holds no other state.
     */
    class LazyAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.item_tag_position_detail, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tag, item)
        }

    }

    /**
     * Assigned only inside the detail callback, so reading it before that response arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var postListData: PositionListData
    private var type = 0  //判断是什么页面进入详情页面

    /**
     * Default banner images, shown when the detail has no company or no company image1; otherwise
     * replaced by that field's comma-separated list.
     */
    private var bannerList = mutableListOf(
            "http://img5.mtime.cn/mg/2020/02/14/125658.18334335.jpg",
            "http://img5.mtime.cn/mg/2020/02/14/125835.17370808.jpg",
            "http://img5.mtime.cn/mg/2019/12/31/095603.67112118.jpg"
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_position_detail)
        setStatusBarDarkMode()
        wxInit()
        // 全局默认配置信息
        viewModel.getFirstConfig {result->
            firstConfigEntity=result.data
        }
        iv_back.setOnClickListener {
            finish()
        }
        //红包及邀请
        iv_red_package.setOnClickListener {
            shareGetRedPackage()
        }
        // 查看周结规则
        rl_week_salary.setOnClickListener {
            if(firstConfigEntity!=null){
                startActivity<RichTextActivity>("title" to firstConfigEntity!!.weekly.name,"content" to firstConfigEntity!!.weekly.content)
            }
        }
        // 查看入职奖规则
        tv_detail_day_reward.setOnClickListener {
            if(firstConfigEntity!=null){
                startActivity<RichTextActivity>("title" to firstConfigEntity!!.entryAward.name,"content" to firstConfigEntity!!.entryAward.content)
            }
        }
        // A whichIntentChat extra of 10 hides the chat-with-employer button for the whole screen.
        if (intent.getIntExtra("whichIntentChat", 0) == 10) {
            tv_wechat_say.visibility = View.GONE
        }
        // The caller's type picks extra rows before data loads: 2 shows part-time hours, 3 the
        // entry-reward row and 4 the weekly-salary row. Other values leave the layout defaults.
        // The detail callback can still make the reward or weekly row visible from entryLable.
        type = intent.getIntExtra("type", 0)
        when (type) {
            2 -> {
                tv_work_time_part_work.visibility = View.VISIBLE
            }
            3 -> {
                rl_work_reward.visibility = View.VISIBLE
            }
            4 -> {
                rl_week_salary.visibility = View.VISIBLE
            }
        }

        // The loading indicator stays up until the detail callback hides it. A missing id extra is
        // sent as 0.
        loading(this, true)
        viewModel.getPositionListDetail(intent.getIntExtra("id", 0)) {
            loading(this, false)
            postListData = it
            // entryLable 1 shows the reward row with the award text; for example days 30 and
            // entryAward 500 give "出勤30天奖 500元". entryLable 2 shows the weekly-salary row instead.
            if (it.entryLable == 1) {
                rl_work_reward.visibility = View.VISIBLE
                positionReward.text = "入职奖：" + it.entryAward
                tv_detail_day_reward.text = "出勤" + it.days + "天奖 " + it.entryAward + "元"
            } else if (it.entryLable == 2) {
                rl_week_salary.visibility = View.VISIBLE
            }
            // 分享红包
            if (it.publisher == "1") {
                if (it.entryLable == 1) {
                    iv_red_package.visibility = View.VISIBLE
                } else {
                    iv_red_package.visibility = View.GONE
                }
            }
            if (it.delivered == "1") {
                delivery_resume.text = "已投递"
            } else {
                delivery_resume.text = "投递简历"
            }

            // Part-time ("兼职") postings show head count, prescription and salaryMethod; all others
            // show head count, workTime and education. Null parts become "暂无" and a null count
            // becomes empty. For example, peopleNum 5, prescription null and salaryMethod "日结"
            // give "招5人  |  暂无  |  日结".
            if (it.workType == "兼职") {
                ll_full_work.visibility = View.GONE
                tv_work_time_part_work.visibility = View.VISIBLE
                //招人数。工作时间，薪资待遇、
                tv_require.text = "招" + (it.peopleNum ?: "") + "人" + "  |  " + (it.prescription ?: "暂无") + "  |  " + (it.salaryMethod ?: "暂无")
            } else {
                ll_full_work.visibility = View.VISIBLE
                tv_work_time_part_work.visibility = View.GONE
                //招人数，工作年限，学历要求
                tv_require.text = "招" + (it.peopleNum ?: "") + "人" + "  |  " + (it.workTime ?: "暂无") + "  |  " + (it.education ?: "暂无")
            }
            tv_position_name.text = it.title
            tv_small_position.text = it.workName
            tv_work_salary.text = it.monthlySalary
            // A period of "1" is shown as "任意"; any other value is shown as sent.
            tv_work_time_part_work.text = if (it.period == "1") "任意" else it.period
            tv_responsibility.text = it.responsibilityDescription
            work_location.text = it.workAddress
            tv_company_name.text = it.companyName
            // Company address, intro and rank are filled only when both company and its image1 are
            // non-null. Otherwise all three read "暂未完善" and the default banner list stays.
            if(it.company != null && it.company!!.image1 != null){
                bannerList = it.company!!.image1!!.split(",") as MutableList<String>
                tv_company_address.text = it.company!!.address
                tv_company_intro.text = it.company!!.briefIntroduction
                tv_company_rank.text = it.company!!.companyNumName+"  |  "+(it.company!!.companyType ?: "暂无")+"  |  "+(it.company!!.management ?: "暂无")
            }else{
                tv_company_address.text = "暂未完善"
                tv_company_intro.text = "暂未完善"
                tv_company_rank.text = "暂未完善"
            }

            // The banner autoplays every 3000 ms. A click opens ImagePreview at the clicked index
            // over the same bannerList, so the preview matches the banner.
            banner.setImageLoader(BannerGlideImageLoader())
                    .setImages(bannerList).isAutoPlay(true).setDelayTime(3000)
                    .setOnBannerListener {
                        ImagePreview
                                .getInstance()
                                .setContext(this)
                                // 设置从第几张开始看（索引从0开始）
                                .setIndex(it)
                                .setImageList(bannerList)
                                // 进入图片浏览界面
                                .start()
                    }.start()
            // 设置关键字标签列表
            if (it.workLableName != null) {
                initRecycle(it.workLableName!!.split(",") as MutableList<String>)
            }

            // This overrides the salary text set earlier: faceMethod 1 shows "面议", anything else
            // shows monthlySalary again. The report and chat handlers read this view's text, so
            // they send whatever this step leaves.
            if (it.faceMethod == 1) { //薪资是面议
                //设置面议
                tv_work_salary.text = "面议"
            } else {
                //设置计薪
                tv_work_salary.text = it.monthlySalary
            }
            // The screen width is passed to getTextViewLines so the responsibility text can be
            // measured before it is truncated.
            val wm = this.windowManager
            val screenW = wm.defaultDisplay.width

            // 大于3行，显示展示更多
            val textViewLines = tv_responsibility.getTextViewLines(screenW)
            // More than three measured lines collapses the text to three with an ending ellipsis
            // and enables the toggle. Expanding sets measured lines plus one, so 5 measured lines
            // give 3 collapsed and 6 expanded. Three or fewer hide the toggle.
            if (3 < textViewLines) {
                ll_show_jiantou.visibility = View.VISIBLE
                tv_responsibility.lines = 3
                tv_responsibility.ellipsize = TextUtils.TruncateAt.END
                tv_show_all.setOnClickListener {
                    tv_responsibility.lines = textViewLines + 1
                    tv_hide_all.visibility = View.VISIBLE
                    tv_show_all.visibility = View.GONE
                }
                tv_hide_all.setOnClickListener {
                    tv_responsibility.lines = 3
                    tv_hide_all.visibility = View.GONE
                    tv_show_all.visibility = View.VISIBLE
                }
            } else {
                ll_show_jiantou.visibility = View.GONE
            }
            //是否收藏
            iv_collect.isChecked = it.collected == "1"

            /**
             * 举报该公司
             */
            tv_report_company.setOnClickListener { _ ->
                if (Constant.TOKEN.isBlank()) {
                    startActivity<LoginActivity>()
                } else {
                    startActivity<ReportCompanyActivity>("title" to it.title, "workName" to it.workName, "salary" to tv_work_salary.text.toString(), "postId" to it.id)
                }

            }
            /***
             * 点击收藏
             */
            iv_collect.setOnClickListener { _ ->
                if (Constant.TOKEN.isBlank()) {
                    // Resets the check state so a guest's tap does not leave the posting marked as
                    // collected.
                    iv_collect.isChecked = false
                    startActivity<LoginActivity>()
                } else {
                    // After the server answers, the detail is fetched again and the check state is
                    // taken from its collected field rather than from the local tap.
                    viewModel.addPositionCollect(it.id) { it1 ->
                        showToast(it1.message)
                        viewModel.getPositionListDetail(intent.getIntExtra("id", 0)) { it2 ->
                            iv_collect.isChecked = it2.collected == "1"
                        }
                    }
                }
            }

            /**
             * 投递简历
             */
            delivery_resume.setOnClickListener { _ ->
                if (Constant.TOKEN.isBlank()) {
                    startActivity<LoginActivity>()
                } else {
                    loading(this, true)
                    // The result code picks the outcome. Code 2 means no resume exists and opens
                    // MyResumeActivity. Code 1000 marks the button "已投递". Code 201 only shows the
                    // message. Any other code just hides the loading indicator.
                    viewModel.sendResume(it.id) {
                        loading(this, false)
                        if (it.code == 2) {
                            showToast("您还没有创建简历，请先去创建简历吧！")
                            startActivity<MyResumeActivity>()
                        } else if (it.code == 1000) {
                            showToast(it.message)
                            delivery_resume.text = "已投递"
                        } else if (it.code == 201) {
                            showToast(it.message)
                        }

                    }
                }
            }

            /**
             * 公司详情
             */
            ll_company_info.setOnClickListener { _ ->
                startActivity<BusinessDetailActivity>("id" to it.companyId)
            }
            /**
             * 分享职位
             */
            iv_share.setOnClickListener { _ ->
                goToShare(it.workName, it.workType, it.monthlySalary)
            }

            /**
             * 电话联系
             */
            tv_phone.setOnClickListener { _ ->
                if (Constant.TOKEN.isBlank()) {
                    startActivity<LoginActivity>()
                } else {
                    // Fetches the detail again to read the current deliver flag. "1" dials the
                    // phone number captured from the first load; anything else shows the no-resume
                    // dialog.
                    viewModel.getPositionListDetail(intent.getIntExtra("id", 0)) { it2 ->
                        if (it2.deliver == "1") {
                            callPhone(this, it.phone)
                        } else {
                            callPhoneNoResume()
                        }
                    }
                }
            }

            /**
             * 和商家聊天
             */
            tv_wechat_say.setOnClickListener { _ ->
                if (Constant.TOKEN.isBlank()) {
                    startActivity<LoginActivity>()
                } else {
                    // Sets the shared App.chatClickId flag, then starts ChatActivity with request
                    // code 1000. It passes the service id, posting fields and the salary text
                    // currently on screen.
                    App.chatClickId = true
                    startActivityForResult<ChatActivity>(1000, "userId" to it.serviceId, "work_title" to it.title, "work_name" to it.workName, "work_salary" to tv_work_salary.text.toString(), "work_address" to it.workAddress, "type" to 1, "work_id" to it.id.toString())
                    Log.i("serviceId", it.serviceId)
                }
            }

            // Opens the map at the posting's latitude and longitude, labelled with the work
            // address.
            work_location.setOnClickListener { _ ->
                startActivity<MapLocationActivity>("lat" to it.latitude, "lon" to it.longitude, "name" to it.workAddress)
            }
        }
    }

    /**
     * 分享职位
     */
    fun goToShare(workName: String, workType: String, monthlySalary: String) {
        // A bottom sheet with two targets. Each requires login, dismisses the sheet, then shares
        // the same title and text. The last argument is 0 for the WeChat button and 1 for the
        // circle button. The link uses App.share_Url plus the id from the intent, not the captured
        // posting's id.
        AnyLayer.dialog(this).contentView(R.layout.pop_share_prompt).backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.BOTTOM).contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    // Views are looked up and listeners set each time the dialog is shown, since
                    // the dialog's content view exists only then.
                    override fun onShow(it2: Layer) {
                        val iv_close = it2.getView<ImageView>(R.id.iv_close)
                        val tv_wechat = it2.getView<TextView>(R.id.tv_wechat);
                        val tv_circle = it2.getView<TextView>(R.id.tv_circle);
                        iv_close.setOnClickListener {
                            it2.dismiss()
                        }
                        tv_wechat.setOnClickListener {
                            if (Constant.TOKEN.isBlank()) {
                                showToast("请先登录！")
                                startActivity<LoginActivity>()
                            } else {
                                it2.dismiss()
                                shareWxMessage(this@PositionDetailActivity, iwxapi, "我觉得这份工作钱多又靠谱，一起去面试吧！", "职位：" + workName + "\n类型：" + workType + "\n薪资：" + monthlySalary, "https://api.sample-jobs.example/image/logo.png", App.share_Url + "ymqcShare/detail.html?id=" + intent.getIntExtra("id", 0), 0)

                            }
                        }
                        tv_circle.setOnClickListener {
                            if (Constant.TOKEN.isBlank()) {
                                showToast("请先登录！")
                                startActivity<LoginActivity>()
                            } else {
                                it2.dismiss()
                                shareWxMessage(this@PositionDetailActivity, iwxapi, "我觉得这份工作钱多又靠谱，一起去面试吧！", "职位：" + workName + "\n类型：" + workType + "\n薪资：" + monthlySalary, "https://api.sample-jobs.example/image/logo.png", App.share_Url + "ymqcShare/detail.html?id=" + intent.getIntExtra("id", 0), 1)

                            }
                        }
                    }

                    override fun onDismiss(layer: Layer) {
                    }
                })
                .show()
    }

    fun shareGetRedPackage() {
        // A centered dialog that still slides in and out from the bottom. Only its tv_know button
        // dismisses it.
        AnyLayer.dialog(this).contentView(R.layout.pop_share_get_red).backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER).contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onShow(it2: Layer) {
                        val iv_know = it2.getView<TextView>(R.id.tv_know)
                        iv_know.setOnClickListener {
                            it2.dismiss()
                        }
                    }

                    override fun onDismiss(layer: Layer) {
                    }
                })
                .show()
    }

    fun callPhoneNoResume() {
        // Same pattern as the red-package dialog, shown when the fresh detail's deliver flag is
        // not "1". Its tv_know_one button dismisses it.
        AnyLayer.dialog(this).contentView(R.layout.pop_call_phone_no_resume).backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER).contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onShow(it2: Layer) {
                        val iv_know = it2.getView<TextView>(R.id.tv_know_one)
                        iv_know.setOnClickListener {
                            it2.dismiss()
                        }
                    }

                    override fun onDismiss(layer: Layer) {
                    }
                })
                .show()
    }
}
