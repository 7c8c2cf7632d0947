/*
 * Shows a paged list of positions loaded through WorkListViewModel.getFirstMZJXList and opens
 * PositionDetailActivity when a row is tapped. Three toggle checkboxes open the region, industry
 * and extra-filter dialogs. The choices come back as EventBus EventMessage events, which overwrite
 * the matching query fields and call onRefresh. onRefresh clears the list and sets pageNo to 0,
 * and getData then raises it and requests that page; load-more calls getData again for the next
 * page. Each response replaces the list on page 1, appends on later pages, and ends loading once
 * totalPage equals the current page.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.util.closeFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showPCADialog
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_famous_company.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 名企佳校
 */
class FamousCompanyActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sent unchanged in every request. This class never reassigns category or school, so each
     * request sends 0 unless other code sets them.
     */
    var category = 0
    var hangyeType = 0
    /**
     * hangyeTypeParent, hangyeType and hangyeName are filled together from an INDUSTRY_SELECT
     * event.
     */
    var hangyeTypeParent = 0
    var school = 0
    private var pageNo = 0//页码
    private var type = 0//筛选类型 1工作区域 2行业分类
    /**
     * NewInstanceFactory.create builds a plain new instance, which is not kept in this activity's
     * ViewModelStore.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }
    private val adapter by lazy {
        Adapter()
    }

    /**
     * region and totalSearchType keep these defaults in this class. searchArea is replaced by a
     * REGION_SELECT event.
     */
    var region = ""
    var totalSearchType = "1"
    var searchArea = ""
    var hangyeName = ""
    var workType = ""
    var workTime = ""
    var workLableName = ""
    var education = ""
    /**
     * Filled from App in onCreate before the first request goes out.
     */
    var longitudeDto = ""
    var latitudeDto = ""
    private var searchWord = ""//搜索关键字

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_famous_company)
        setStatusBarDarkMode()
        registerEvent()
        // Must come before initRecycleCompany, because that call ends in onRefresh and the first
        // request already sends these coordinates.
        latitudeDto = App.current_Lat
        longitudeDto = App.current_Lon
        initRecycleCompany()

        // The same three checkboxes are handed to each dialog helper. Unchecking any of them
        // closes whatever filter dialog is showing.
        cbWorkArea.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                type = 1
                cbWorkArea.paint.isFakeBoldText = true
                showPCADialog(
                    this,
                    llTop,
                    cbWorkArea,
                    cbIndustryClassify,
                    cbFilter,
                    type
                )
            } else {
                closeFilterDialog()
            }
        }

        cbIndustryClassify.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                type = 2
                cbIndustryClassify.paint.isFakeBoldText = true
                showPCADialog(
                    this,
                    llTop,
                    cbWorkArea,
                    cbIndustryClassify,
                    cbFilter,
                    type
                )
            } else {
                closeFilterDialog()
            }
        }

        cbFilter.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cbFilter.paint.isFakeBoldText = true
                showFilterDialog(
                    this,
                    llTop,
                    cbWorkArea,
                    cbIndustryClassify,
                    cbFilter
                )
            } else {
                closeFilterDialog()
            }
        }

        iv_back.setOnClickListener {
            finish()
        }


        // searchWord is overwritten even when the box is empty. For example, search "abc", clear
        // the box and press search: only the toast appears, but the next refresh from a filter
        // event requests without any keyword. The listener returns true for every action.
        edt_search_content.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchWord = edt_search_content.text.toString()
                if (TextUtils.isEmpty(searchWord)) {
                    toast("请输入搜索内容")
                } else {
                    //请求数据
                    onRefresh()
                }
            }
            true
        })
    }

    //初始化推荐职位
    private fun initRecycleCompany() {
        // The listener and adapter are attached first, and onRefresh then loads page 1 into them.
        refreshLayoutCommon.setOnRefreshListener(this)
        recyclerView_hot.layoutManager = LinearLayoutManager(this).apply {
        }
        recyclerView_hot.adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        // Each load-more call goes through getData, which raises pageNo, so it fetches the page
        // after the last one requested.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        onRefresh()
    }

    override fun onRefresh() {
        refreshLayoutCommon?.isRefreshing = true
        // Load-more stays off while the list is cleared. stopRefresh turns it back on after a
        // response arrives.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        // getData adds one before requesting, so the refresh asks for page 1. A page-3 response
        // still in flight then has page 3, which no longer equals pageNo 1, and it is dropped.
        pageNo = 0
        getData()
    }

    private fun getData() {
        // Raised before the request, so pageNo always holds the page most recently asked for.
        pageNo++
        val page = pageNo
        viewModel.getFirstMZJXList(
            region,
            totalSearchType,
            searchArea,
            category,
            hangyeTypeParent,
            hangyeType,
            hangyeName,
            workType,
            workTime,
            workLableName,
            education,
            longitudeDto,
            latitudeDto,
            pageNo,
            searchWord,
            school

        ) {
            // A page asked for before a refresh reset the counter is stale and dropped.
            if (page != pageNo) return@getFirstMZJXList
            stopRefresh()
            // Page 1 replaces the list, which also covers the null set by onRefresh. Later pages
            // append.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // With totalPage 3, the third response matches and load-more is marked finished, so no
            // fourth request is made.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    /**
     * 停止下载刷新状态
     */
    private fun stopRefresh() {
        // The refresh spinner clears 800 ms later, while load-more is re-enabled at once.
        refreshLayoutCommon?.let { it.postDelayed(Runnable { it.isRefreshing = false }, 800) }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    /**
     * Runs on the main thread, so handlers can change fields and the adapter directly before
     * refreshing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.REGION_SELECT -> {
                searchArea = event.`object` as String
                onRefresh()
            }
            EventMessage.EventState.INDUSTRY_SELECT -> {
                // Expects a "parent,type,name" string. For example, "3,12,IT" gives
                // hangyeTypeParent 3, hangyeType 12 and hangyeName "IT". Fewer than three parts,
                // or a non-numeric first or second part, throws.
                val industries = (event.`object` as String).split(",")
                hangyeTypeParent = industries[0].toInt()
                hangyeType = industries[1].toInt()
                hangyeName = industries[2]
                onRefresh()
            }
            EventMessage.EventState.FILTER_CONFIRM -> {
                // List positions 0 to 3 map to workType, workLableName, workTime and education.
                // Each element goes through a string template, so a null element becomes the text
                // "null".
                val filterList = event.`object` as MutableList<*>
                workType = "${filterList[0]}"
                workLableName = "${filterList[1]}"
                workTime = "${filterList[2]}"
                education = "${filterList[3]}"
                onRefresh()
            }
            else -> {}
        }
    }

    //recycleView
    inner class Adapter :
        BaseQuickAdapter<PositionListData, BaseViewHolder>
            (R.layout.item_first_hot_work), LoadMoreModule {

        /**
         * Binds one PositionListData to a reused row, so every optional view is set both to shown
         * and to hidden to clear state left from an earlier item.
         */
        override fun convert(helper: BaseViewHolder, item: PositionListData) {
            var tvWorkPosition = helper.getView<TextView>(R.id.tv_work_position)
            var tvPositionReward = helper.getView<TextView>(R.id.position_reward)
            var companySalary = helper.getView<TextView>(R.id.company_salary)
            var tvEmployingUnit = helper.getView<TextView>(R.id.tv_employing_unit)
            var tv_work_distance = helper.getView<TextView>(R.id.tv_work_distance)
            var tv_work_region = helper.getView<TextView>(R.id.tv_work_region)
            var tv_company_name = helper.getView<TextView>(R.id.tv_company_name)
            var tv_position_status = helper.getView<TextView>(R.id.tv_position_status)
            var tvCompanyIcon = helper.getView<CircleImageView>(R.id.tv_company_icon)

            item.image.loadImage(tvCompanyIcon)

            // The reward line with entryAward appears only when entryLable is 1.
            if (item.entryLable == 1) {
                tvPositionReward.visibility = View.VISIBLE
                tvPositionReward.text = "入职奖：" + item.entryAward
            } else {
                tvPositionReward.visibility = View.GONE
            }

            tvWorkPosition.setText(item.workName)

            tvEmployingUnit.setText(item.title)

            tv_work_distance.text = item.distance

            tv_work_region.text = item.workAddress

            tv_company_name.text = item.companyName

            // The delivered badge appears only for the string "1".
            if (item.delivered == "1") {
                tv_position_status.text = "已投递"
                tv_position_status.visibility = View.VISIBLE
            } else {
                tv_position_status.visibility = View.GONE
            }

            // When faceMethod is 1 the row shows 面议 in place of monthlySalary.
            if (item.faceMethod == 1) {
                companySalary.text = "面议"
            } else {
                companySalary.text = item.monthlySalary
            }

            // In this list the bottom line is always shown and ll_tuijian is always hidden.
            helper.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE

            helper.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE

            helper.itemView.setOnClickListener {
                // The position id goes to the detail screen as the "id" extra.
                startActivity<PositionDetailActivity>("id" to item.id)
            }
        }

    }
}
