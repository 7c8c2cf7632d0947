/*
 * Builds the home screen: a banner carousel, a three-tab job list, shortcut buttons that open
 * other screens, and two filter checkboxes that open dropdown dialogs. onViewCreated wires all of
 * it. It loads the banners at once and fires a second set of requests 1300 ms later; those results
 * go into App-wide fields that other screens and the privacy prompt read. A separate 1000 ms timer
 * shows that prompt through goToLogin until a cached flag says the user has agreed. onMessageEvent
 * relabels the city when a location-success message arrives on the main thread.
 */
package com.valtabex.qq.youmiqiancheng.ui.fragments

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.BannerGlideImageLoader
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.activities.ChoicenessPositionActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.FamousCompanyActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.LoginActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.NearHotWorkActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ScanActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SchoolInviteActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SearchActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.SelectCityActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.WeekRewardActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.BusinessDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.util.DocumentWebPreviewActivity
import com.valtabex.qq.youmiqiancheng.ui.util.closeFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showPCADialog
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils
import com.flyco.tablayout.SlidingTabLayout
import com.google.zxing.integration.android.IntentIntegrator
import com.youth.banner.Banner

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class FirstPageFragment : BaseFragment() {
    /**
     * NewInstanceFactory just calls the no-argument constructor, and the result is kept in this
     * lazy field, not in a ViewModelStore. Each fragment instance has its own view model, and it
     * is first built when onViewCreated calls it.
     */
    private val viewModel: WorkListViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }
    /**
     * The size of this list, three, sets both the page count and the tab labels, so the pager
     * adapter and the page loop stay in step only while the two lists match in length.
     */
    private val mTitles = mutableListOf<String>("热门", "推荐", "最新")
    /**
     * This field lives on the fragment, not the view, so the pages made on the first onViewCreated
     * are reused after the view is rebuilt.
     */
    private val mFragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_first_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These requests start 1300 ms after the view is created, while the banner and pager are
        // set up at once. Their results go into App-wide fields for other screens to read; the next
        // home screen asks again if the user has left this one by then.
        Handler().postDelayed({
            // The fragment may have been detached during the delay; without an activity none of
            // these results are wanted.
            if (activity == null) return@postDelayed
            viewModel.getAppVersionData {
                // A size that is not a whole number, such as "12.5" or an empty string, fails
                // toLongOrNull and is sent as 0.
                val info = DownloadInfo()
                    .setApkUrl(it.downurl)
                    .setFileSize(it.size.toLongOrNull() ?: 0)
                    .setProdVersionCode(it.versionCode)
                    .setProdVersionName(it.versionName)
                    .setMd5Check("68919BF998C29DA3F5BD2C0346281AC0")
                    .setForceUpdateFlag(it.isForceUpdate)
                    .setUpdateLog(it.updateLog)
                AppUpdateUtils.getInstance().checkUpdate(info)
            }
            viewModel.getIndustryList {
                App.industryFirstLevel = it
            }
            viewModel.getFilterCondition {
                App.filterCondition = it
            }
            // The city is read when the timer fires, so a location fix that arrives later does not
            // trigger a new region request here.
            viewModel.getAreaForCity(App.LOCATION_CITY) {
                App.regionEntity = it
            }
            viewModel.getFirstConfig {
                // The prompt timer fires at 1000 ms, before this request even starts, so document
                // links tapped early open whatever these App fields held before.
                App.privacyUrl=it.data.privacy.content
                App.agreementUrl=it.data.agreementUser.content
                Log.i("agreementUrl",App.agreementUrl)
            }
        }, 1300)
        viewModel.getFirstBanner {
            val banners = it
            // Image order follows banners, so the index a click reports also indexes banners. A
            // recreated view asks again, so the list starts empty each time.
            bannerList.clear()
            for (banner in banners){
                bannerList.add(banner.imgae)
            }
            // The answer can come after the view is gone.
            view?.findViewById<Banner>(R.id.banner)?.apply {
                this.setImageLoader(BannerGlideImageLoader())
                    .setImages(bannerList)
                // 自动轮播
                .isAutoPlay(true)
                //间隔时间
                .setDelayTime(3000)
                //设置点击监听
                .setOnBannerListener {
                    // The banner type picks the target. Type 1 opens a document from its content
                    // and title, 2 opens a position and 3 a business, both by detailId. Any other
                    // type does nothing on click. For example, a tap on index 2 whose type is 3
                    // opens BusinessDetailActivity with banners[2].detailId.
                    if (banners[it].type==1){
                        if (activity != null) {
                            activity?.startActivity<DocumentWebPreviewActivity>(
                                    "content" to banners[it].content,
                                    "title" to banners[it].title
                            )
                        }
                    }else if (banners[it].type==2){
                        if (activity != null) {
                            activity?.startActivity<PositionDetailActivity>(
                                    "id" to banners[it].detailId
                            )
                        }
                    }else if (banners[it].type==3){
                        if (activity != null) {
                            activity?.startActivity<BusinessDetailActivity>(
                                    "id" to banners[it].detailId
                            )
                        }
                    }
                }
                .start()
            }
        }
        // Runs 1..3, so the page at position 0 gets 1. The arguments are 1-based while the adapter
        // positions are 0-based. A recreated view keeps the pages made the first time.
        if (mFragments.isEmpty()) for (i in 1..mTitles.size) {
            mFragments.add(FirstHotFragment.newInstance(i, "name"))
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).run {
            // Behaviour 0 is FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, so the pages are
            // told of visibility through setUserVisibleHint rather than by being held below
            // RESUMED. getItem is only called when childFragmentManager has no page at that
            // position yet.
            adapter = object : FragmentPagerAdapter(childFragmentManager, 0) {
                override fun getItem(position: Int): Fragment = mFragments[position]
                override fun getCount(): Int = mFragments.size
                override fun getPageTitle(position: Int): CharSequence? = mTitles[position]
            }
        }
        // With three pages, a limit of 2 keeps both other pages alive from any page, so no page is
        // destroyed while swiping.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 2
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById(R.id.viewPager))
        // Moving to tab 1 and back means tab 0 is entered by a change of selection rather than by
        // being current from the start; the screen ends on the first tab.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setCurrentTab(1)
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setCurrentTab(0)
        /**名企招聘**/
        requireView().findViewById<LinearLayout>(R.id.ll_mqzz)
            .setOnClickListener {
                if (activity != null) {
                    activity?.startActivity<FamousCompanyActivity>()
                }
            }


        /**周薪记**/
        requireView().findViewById<LinearLayout>(R.id.ll_zxj)
            .setOnClickListener {
                if (activity != null) {
                    // The same WeekRewardActivity serves two shortcuts; only the title and the
                    // type (4 here, 3 below) tell them apart.
                    activity?.startActivity<WeekRewardActivity>(
                        "title" to "周薪记",
                        "type" to 4
                    )
                }
            }


        /**有奖入职**/
        requireView().findViewById<LinearLayout>(R.id.ll_yjrz)
            .setOnClickListener {
                if (activity != null) {
                    activity?.startActivity<WeekRewardActivity>(
                        "title" to "有奖入职",
                        "type" to 3
                    )
                }
            }
        /**校园招聘**/
        requireView().findViewById<LinearLayout>(R.id.ll_xyzp)
            .setOnClickListener {
                if (activity != null) {
                    activity?.startActivity<SchoolInviteActivity>()
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            // isBlank also treats a token of only spaces as logged out, and such a user is sent to
            // login instead of the scanner.
            if (Constant.TOKEN.isBlank()) {
                if (activity != null) {
                    activity?.startActivity<LoginActivity>()
                }
            } else {
                goScan()
            }
        }
        requireView().findViewById<ShapeTextView>(R.id.first_search)
            .setOnClickListener {
                if (activity != null) {
                    activity?.startActivity<SearchActivity>()
                }
            }
        requireView().findViewById<TextView>(R.id.tv_first_location)
            .setOnClickListener {
                if (activity != null) {
                    // The request goes through the host activity, so its onActivityResult, not
                    // this fragment's, receives the chosen city under REQUEST_CODE.
                    activity?.startActivityForResult<SelectCityActivity>(REQUEST_CODE)
                }
            }
        requireView().findViewById<CardView>(R.id.dv_near_hot).setOnClickListener {
            if (activity != null) {
                activity?.startActivity<NearHotWorkActivity>()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_recommend)
            .setOnClickListener {
                if (activity != null) {
                    activity?.startActivity<ChoicenessPositionActivity>("whichType" to 1)
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_quickly_position)
            .setOnClickListener {
                if (activity != null) {
                    activity?.startActivity<ChoicenessPositionActivity>("whichType" to 2)
                }
            }
        requireView().findViewById<CheckBox>(R.id.btn_filter)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Checking the box bolds its label before the dialog opens; unchecking either
                    // box calls the same closeFilterDialog.
                    requireView().findViewById<CheckBox>(R.id.btn_filter).paint.isFakeBoldText =
                        true
                    activity?.apply {
                        // The anchor row and both real checkboxes are passed in. The third
                        // argument is a new CheckBox that is never added to the layout.
                        showFilterDialog(
                            this,
                            requireView().findViewById<LinearLayout>(R.id.ll_Top),
                            CheckBox(this@FirstPageFragment.activity),
                            requireView().findViewById<CheckBox>(R.id.btn_industry_classify),
                            requireView().findViewById<CheckBox>(R.id.btn_filter)
                        )
                    }
                } else {
                    closeFilterDialog()
                }
            }
        requireView().findViewById<CheckBox>(R.id.btn_industry_classify)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    requireView().findViewById<CheckBox>(R.id.btn_industry_classify).paint.isFakeBoldText =
                        true
                    activity?.apply {
                        // The industry box opens a different dialog with the same anchor and
                        // boxes, plus a trailing argument of 2.
                        showPCADialog(
                            this,
                            requireView().findViewById<LinearLayout>(R.id.ll_Top),
                            CheckBox(this@FirstPageFragment.activity),
                            requireView().findViewById<CheckBox>(R.id.btn_industry_classify),
                            requireView().findViewById<CheckBox>(R.id.btn_filter),
                            2
                        )
                    }
                } else {
                    closeFilterDialog()
                }
            }

        // "isTopFirst" defaults to false, so the privacy prompt shows on each launch until the user
        // agrees, which saves the flag.
        Handler().postDelayed({
            // The user may have left the screen within the second: no prompt then.
            if (activity == null) return@postDelayed
            // The cast throws ClassCastException if the cached value under "isTopFirst" is not a
            // Boolean. The value is also copied to Constant.isFirstPop.
            Constant.isFirstPop= getLocalCache("isTopFirst", false) as Boolean
            if (!Constant.isFirstPop){
                goToLogin()
            }
        }, 1000)
    }

    /**
     * Reached only with a non-blank token. The scan runs in ScanActivity, accepts only QR codes
     * and uses camera 0 with a beep on success. Because the integrator is built from the activity,
     * the result is delivered to the activity's onActivityResult.
     */
    private fun goScan() {

        // activity may be null here only if the fragment is detached, which the click path that
        // leads here does not check.
        val integrator: IntentIntegrator = IntentIntegrator(activity)
        //设置要扫描的码
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        integrator.setCaptureActivity(ScanActivity::class.java)
        //设置扫描时的提示消息
        integrator.setPrompt("请扫描")
        //设置扫描前置（1）或者后置（0）摄像头
        integrator.setCameraId(0)
        //设置扫描成功后的提示音
        integrator.setBeepEnabled(true)
        integrator.setBarcodeImageEnabled(true)
        //开始扫描
        integrator.initiateScan()
    }

    /**
     * Shows the privacy prompt as a centred AnyLayer dialog that slides in and out at the bottom.
     * It is public and called only from the 1000 ms timer in this class.
     */
    fun goToLogin() {
        AnyLayer.dialog(activity)
                .contentView(R.layout.pop_privacy_prompt)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .contentAnimator(object : per.goweii.anylayer.Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return per.goweii.anylayer.AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                })
                .onVisibleChangeListener(object : per.goweii.anylayer.Layer.OnVisibleChangeListener {
                    // The buttons are wired here, once the layer is shown, because that is where
                    // its content views can be looked up with getView.
                    override fun onShow(it2: Layer) {
                        // The flag is saved on agreeing only: declining, opening a document or
                        // killing the app leaves the prompt for the next launch.
                        val tv_not_use = it2.getView<TextView>(R.id.tv_not_use)
                        val tv_agree = it2.getView<TextView>(R.id.tv_agree)
                        val tv_agreement = it2.getView<TextView>(R.id.first_agreement)
                        val tv_privacy = it2.getView<TextView>(R.id.first_privacy)

                        tv_agree.setOnClickListener {
                            // Only this button writes the flag that the 1000 ms timer checks, so
                            // the prompt stops appearing on later launches.
                            localCache("isTopFirst",true)
                            it2.dismiss()
                        }
                        // Declining closes the dialog and finishes the host activity, leaving the
                        // home screen without consent.
                        tv_not_use.setOnClickListener {
                            it2.dismiss()
                            activity?.finish()
                        }
                        tv_agreement.setOnClickListener {
                            if (activity != null) {
                                // Unlike the banner document link, which sends "content", these
                                // links send "path" holding a URL from getFirstConfig.
                                activity?.startActivity<DocumentWebPreviewActivity>(
                                        "path" to App.agreementUrl,
                                        "title" to "用户协议"
                                )
                            }
                            // Opening a document also closes the prompt. The flag is not saved, so
                            // it comes back on the next launch.
                            it2.dismiss()
                        }
                        tv_privacy.setOnClickListener {
                            if (activity != null) {
                                activity?.startActivity<DocumentWebPreviewActivity>(
                                        "path" to App.privacyUrl,
                                        "title" to "隐私政策"
                                )
                            }
                            it2.dismiss()
                        }
                    }

                    override fun onDismiss(layer: Layer) {

                    }
                })
                .show()
    }

    /**
     * The list is initialised when the fragment is constructed, before onViewCreated first fills
     * it. Its strings are banner.imgae values in banner order.
     */
    val bannerList: MutableList<String> = ArrayList()
    /**
     * 130 identifies the city-selection result that the host activity receives.
     */
    val REQUEST_CODE = 130


    /**
     * MAIN delivery lets this handler touch the view directly. Which messages reach it depends on
     * the registration made in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventMessage: EventMessage) {
        when (eventMessage.state) {
            // Only LOCATION_SUCCESS is acted on; every other state falls into the empty branch.
            EventMessage.EventState.LOCATION_SUCCESS -> {
                Log.i("test--", "定位成功")
                // App.CITY_NAME is read when the message arrives, so the label shows the city
                // stored at that moment.
                requireView().findViewById<TextView>(R.id.tv_first_location).text =
                    App.CITY_NAME
            }
            else -> {}
        }
    }
}
