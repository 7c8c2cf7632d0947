/*
 * Shows a paged list of job positions, fetched from one of two view-model queries picked by the
 * "whichType" intent extra. onRefresh clears the list and resets pageNo; getData then increments
 * pageNo and sends every filter field with the request. Its callback replaces or appends rows and
 * ends paging on the last page. Three checkboxes open the region/industry or filter dialogs, and
 * their results come back as EventBus messages to onMessageEvent. That method overwrites the
 * matching filter fields and starts a fresh refresh, so the filter fields and pageNo are shared
 * state read by every request.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtabex.android.common.base.BaseActionBarActivity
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

import kotlinx.android.synthetic.main.activity_choiceness_position.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ChoicenessPositionActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set from the second comma-separated value of an INDUSTRY_SELECT event, while
     * hangyeTypeParent takes the first; both stay 0 until such an event arrives.
     */
    var hangyeType = 0
    var hangyeTypeParent = 0
    private val viewModel: WorkListViewModel by lazy { ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java) }
    private val adapter: Adapter by lazy { Adapter() }
    var searchArea = ""
    var hangyeName = ""
    var workType = ""
    var workTime = ""
    var workLableName = ""
    var education = ""
    /**
     * Seeded from App in onCreate and replaced on LOCATION_SUCCESS; sent with every page request.
     */
    var longitudeDto = ""
    var latitudeDto = ""
    /**
     * 0 means no page has been requested yet; getData increments before calling, so the first
     * request asks for page 1.
     */
    private var pageNo = 0
    private var type = 0//1===切换到工作地区   2===切换到行业分类
    /**
     * Any value other than 1, including the default 0 when the extra is missing, selects the
     * getQuicklyEntry query and title.
     */
    var whichType=0//1===精选推荐2====入职快

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choiceness_position)
        whichType = intent.getIntExtra("whichType", 0)
        latitudeDto = App.current_Lat
        longitudeDto = App.current_Lon
        registerEvent()
        if(whichType==1){
            setActionBarTitle("精选推荐")
        }else{
            setActionBarTitle("入职快")
        }

        // Runs after whichType and the coordinates are set, because it ends in onRefresh, whose
        // getData reads them.
        initRecycleCompany()
        // Checking bolds the label and opens the shared dialog with type 1; unchecking closes
        // whichever filter dialog is open.
        cbWorkArea.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                type = 1
                cbWorkArea.paint.isFakeBoldText = true
                showPCADialog(this@ChoicenessPositionActivity, llTop, cbWorkArea, cbIndustryClassify, cbFilter, type)
            } else {
                closeFilterDialog()
            }
        }

        //行业分类
        cbIndustryClassify.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                type = 2
                cbIndustryClassify.paint.isFakeBoldText = true
                showPCADialog(this@ChoicenessPositionActivity, llTop, cbWorkArea, cbIndustryClassify, cbFilter, type)
            } else {
                closeFilterDialog()
            }
        }
        //筛选
        cbFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cbFilter.paint.isFakeBoldText = true
                showFilterDialog(this@ChoicenessPositionActivity, llTop, cbWorkArea, cbIndustryClassify, cbFilter)

            } else {
                closeFilterDialog()
            }
        }
    }

    private fun initRecycleCompany() {
        refreshLayoutCommon.setOnRefreshListener(this)
        recyclerView_hot.layoutManager = LinearLayoutManager(this)
        recyclerView_hot.adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        // Load-more requests the next page by calling getData, which bumps pageNo itself.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()

        onRefresh()
    }

    /**
     * Load-more is turned off while reloading so a scroll cannot fire getData mid-reset;
     * stopRefresh turns it back on when the response arrives.
     */
    override fun onRefresh() {
        refreshLayoutCommon?.isRefreshing = true
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        pageNo = 0
        getData()
    }

    /**
     * Both branches send identical arguments and handle the response the same way; only the query
     * differs.
     */
    private fun getData() {
        pageNo++
        if(whichType==1){
            viewModel.getChoicenessRecommend(searchArea, hangyeTypeParent, hangyeType, hangyeName, workType, workTime, workLableName, education, longitudeDto, latitudeDto, pageNo) {
                //精选推荐
                stopRefresh()
                // The shared pageNo is read when the callback runs. Page 1 replaces the rows and
                // later pages append. With totalPage 3, the call that loads page 3 then calls
                // loadMoreEnd, so no fourth request is made.
                if (pageNo == 1) {
                    adapter.setNewInstance(it.list)
                } else {
                    adapter.addData(it.list)
                }
                if (it.totalPage == pageNo) {
                    adapter.loadMoreModule?.loadMoreEnd(false)
                }
            }
        }else{
            viewModel.getQuicklyEntry(searchArea, hangyeTypeParent, hangyeType, hangyeName, workType, workTime, workLableName, education, longitudeDto, latitudeDto, pageNo) {
                //入职快
                stopRefresh()
                if (pageNo == 1) {
                    adapter.setNewInstance(it.list)
                } else {
                    adapter.addData(it.list)
                }
                if (it.totalPage == pageNo) {
                    adapter.loadMoreModule?.loadMoreEnd(false)
                }
            }
        }
    }

    /**
     * The spinner is hidden 800 ms later rather than at once. Because stopRefresh runs before the
     * data is applied, a following loadMoreEnd on the last page overrides the loadMoreComplete set
     * here.
     */
    private fun stopRefresh() {
        refreshLayoutCommon?.let {
            it.postDelayed({
                it.isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    /**
     * Mixing in LoadMoreModule is what makes loadMoreModule non-null, so the load-more calls in
     * this activity take effect.
     */
    inner class Adapter : BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_first_hot_work), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            val tv_work_position = holder.getView<TextView>(R.id.tv_work_position)
            val tv_work_money = holder.getView<TextView>(R.id.tv_work_money)
            val tv_employing_unit = holder.getView<TextView>(R.id.tv_employing_unit)
            val tv_work_distance = holder.getView<TextView>(R.id.tv_work_distance)
            val tv_work_region = holder.getView<TextView>(R.id.tv_work_region)
            val tv_company_name = holder.getView<TextView>(R.id.tv_company_name)
            val tv_position_status = holder.getView<TextView>(R.id.tv_position_status)
            val tv_company_icon = holder.getView<CircleImageView>(R.id.tv_company_icon)
            item.image.loadImage(tv_company_icon)
            tv_work_position.text = item.workName
            tv_work_money.text = item.monthlySalary
            tv_employing_unit.text = item.title
            tv_work_distance.text = item.distance
            tv_work_region.text = item.workAddress
            tv_company_name.text = item.companyName
            // Only the string "1" counts as delivered; the GONE branch keeps recycled rows from
            // showing a stale label.
            if (item.delivered == "1") {
                tv_position_status.text = "已投递"
                tv_position_status.visibility = View.VISIBLE
            } else {
                tv_position_status.visibility = View.GONE
            }
            // The row layout is shared, so the recommendation block and reward label are hidden
            // explicitly and the bottom line shown on every bind.
            holder.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE
            holder.getView<TextView>(R.id.position_reward).visibility = View.GONE
            holder.setText(R.id.tv_work_position, item.workName)
                    .setText(R.id.tv_employing_unit, item.title)
                    .setText(R.id.tv_company_name, item.companyName)
            holder.itemView.setOnClickListener {
                // Opens the detail screen with the item's id under the key "id".
                startActivity<PositionDetailActivity>("id" to item.id)
            }
        }
    }

    //筛选监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        // Each handled case updates the fields its dialog controls and then reloads from page 1.
        when (event.state) {
            //切换工作地区
            EventMessage.EventState.REGION_SELECT -> {
                searchArea = event.getObject() as String
                onRefresh()
            }
            //切换行业分类
            EventMessage.EventState.INDUSTRY_SELECT -> {
                // Expects at least three parts with numeric first two. For example, "3,12,Name"
                // gives parent 3, type 12, name "Name"; fewer parts or non-numbers throw here.
                val industries = (event.getObject() as String).split(",")
                hangyeTypeParent = industries[0].toInt()
                hangyeType = industries[1].toInt()
                hangyeName = industries[2]
                onRefresh()
            }
            //筛选
            EventMessage.EventState.FILTER_CONFIRM -> {
                // Read by position: 0 workType, 1 workLableName, 2 workTime, 3 education. A null
                // entry becomes the string "null".
                val filterList = event.getObject() as MutableList<*>
                workType = filterList[0].toString()
                workLableName = filterList[1].toString()
                workTime = filterList[2].toString()
                education = filterList[3].toString()
                onRefresh()
            }
            //定位
            EventMessage.EventState.LOCATION_SUCCESS -> {
                // Besides the coordinates, searchArea is overwritten with App.CITY_NAME, replacing
                // any region chosen earlier.
                latitudeDto = App.current_Lat
                longitudeDto = App.current_Lon
                searchArea = App.CITY_NAME
                onRefresh()
            }
            else -> null
        }
    }

}
