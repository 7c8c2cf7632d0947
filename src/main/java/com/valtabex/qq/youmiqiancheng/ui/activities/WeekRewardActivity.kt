/*
 * Shows a paged, pull-to-refresh list of job positions filtered by the search fields held as
 * activity properties. The launching intent's "type" extra sets totalSearchType: 3 gives "3" and 4
 * gives "2". onRefresh clears the list and resets pageNo, then getData increments pageNo and
 * passes every filter field to the view model's getFirstMZJXList, whose callback replaces or
 * appends adapter rows. Region, industry and filter choices arrive as EventBus messages on the
 * main thread; each overwrites its fields and calls onRefresh, so every new choice restarts from
 * page one.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.richtext.RichTextActivity
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.FirstConfigEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.util.closeFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showPCADialog
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Implementing OnRefreshListener lets the swipe gesture and every filter change share the same
 * onRefresh path.
 */
class WeekRewardActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener  {
    var category: Int = 0 //品牌企业标签
    private var type: Int = 0  //选择了哪一个工作区域与行业
    var firstConfigEntity: FirstConfigEntity? = null // 参数 配置
    var hangyeTypeParent: Int = 0//选择的一级行业id
    var hangyeType: Int = 0
    /**
     * Holds the last requested page: it is 0 before any load and is incremented before each
     * request, so the first request sends 1.
     */
    private var pageNo: Int = 0  // 分页 第几页
    var school: Int = 0   //是否仅接收中职生
    /**
     * NewInstanceFactory().create builds a plain instance that is not kept in this activity's
     * ViewModelStore, so it lives only as long as this lazy property.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java) }
    private val adapter by lazy { Adapter() } // 工作列表适配器

    var region: String = "" //地区
    var totalSearchType: String = "" // 搜索工作的类型
    var searchArea: String = "青岛市黄岛区"//选择的工作大区域，不是地区
    var hangyeName: String = ""
    var workType: String = "" // 例如今日上新等
    var workTime: String = "" // 用户选择的 兼职类型
    var workLableName: String = "" // 用户选择的 说明标签
    var education: String = ""  //用户选择的 学历
    var longitudeDto: String = ""  //经度
    var latitudeDto: String = "" //纬度
    private var searchWord: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_week_reward)
        registerEvent()

        // The coordinates are copied once at creation, so later changes to App.current_Lat or
        // App.current_Lon do not reach this screen's requests.
        latitudeDto = App.current_Lat
        longitudeDto = App.current_Lon

        // Clearing the default means the first request has no area value until a REGION_SELECT
        // event sets one.
        searchArea = ""

        val title = intent.getStringExtra("title")
        // Only types 3 and 4 are mapped. Any other value, including a missing extra (read as 0),
        // leaves totalSearchType empty, and the help button then shows the weekly text.
        if (intent.getIntExtra("type",0)==3){
            totalSearchType="3"
        } else if (intent.getIntExtra("type",0)==4){
            totalSearchType="2"
        }

        // initRecycleCompany ends with onRefresh, so page 1 is requested here, before the config
        // request below is even sent.
        initRecycleCompany()

        setActionBarTitle(title)

        // The config arrives asynchronously, and until this callback sets firstConfigEntity the
        // help button falls back to the fixed text.
        viewModel.getFirstConfig {
            firstConfigEntity = it.data
        }

        setConfirmButtonOnClickListener(R.mipmap.guize) {
            // 有配置时显示入职奖或周薪说明，否则显示默认说明
            if (firstConfigEntity != null) {
                // "3" comes only from intent type 3, which selects the entry-award explanation;
                // every other value shows the weekly one.
                if (totalSearchType=="3") {
                    startActivity<RichTextActivity>(
                        "title" to firstConfigEntity!!.entryAward.name,
                        "content" to firstConfigEntity!!.entryAward.content
                    )
                } else {
                    startActivity<RichTextActivity>(
                        "title" to firstConfigEntity!!.weekly.name,
                        "content" to firstConfigEntity!!.weekly.content
                    )
                }
            } else{
                startActivity<RichTextActivity>(
                    "title" to title + "说明",
                    "content" to "1.什么是有周薪记？\n对广大蓝领推出的可每周领周薪的服务\n2.怎么才能领取周薪？\n在优米平台上申请带有周薪记的企业职位，申请工作职位并打卡满一周平台自动打款到账户。"
                )

            }
        }


        findViewById<CheckBox>(R.id.cbWorkArea).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                // This value is passed to showPCADialog: this listener sets 1 and the industry
                // listener sets 2, so it records which checkbox opened the dialog.
                type = 1
                findViewById<CheckBox>(R.id.cbWorkArea).paint.setFakeBoldText(true)
                showPCADialog(this, findViewById<LinearLayout>(R.id.llTop), findViewById<CheckBox>(R.id.cbWorkArea), findViewById<CheckBox>(R.id.cbIndustryClassify), findViewById<CheckBox>(R.id.cbFilter), type)
            } else {
                // Unchecking only closes the dialog; the bold text set when checking is not reset
                // here.
                closeFilterDialog()
            }
        }

        findViewById<CheckBox>(R.id.cbIndustryClassify).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                type = 2
                findViewById<CheckBox>(R.id.cbIndustryClassify).paint.setFakeBoldText(true)
                showPCADialog(this, findViewById<LinearLayout>(R.id.llTop), findViewById<CheckBox>(R.id.cbWorkArea), findViewById<CheckBox>(R.id.cbIndustryClassify), findViewById<CheckBox>(R.id.cbFilter), type)
            } else {
                closeFilterDialog()
            }
        }

        // showFilterDialog takes no type argument, so type keeps whatever value the last area or
        // industry check set.
        findViewById<CheckBox>(R.id.cbFilter).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.cbFilter).paint.setFakeBoldText(true)
                showFilterDialog(this, findViewById<LinearLayout>(R.id.llTop), findViewById<CheckBox>(R.id.cbWorkArea), findViewById<CheckBox>(R.id.cbIndustryClassify), findViewById<CheckBox>(R.id.cbFilter))
            } else {
                closeFilterDialog()
            }
        }



    }


    /**
     *  设置list
     */
    private fun initRecycleCompany() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayoutCommon).setOnRefreshListener(this)
        findViewById<RecyclerView>(R.id.recyclerView_hot).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView_hot).adapter = adapter
        // The empty view appears whenever the adapter has no rows, including right after onRefresh
        // clears them.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        // Load-more calls getData directly, which advances pageNo by one and appends without
        // clearing existing rows.
        adapter.loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener { this@WeekRewardActivity.getData() })
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        onRefresh()
    }


    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayoutCommon)?.isRefreshing = true
        // Load-more is disabled during the reset so a scroll cannot request a later page before
        // page 1 returns; stopRefresh turns it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        adapter.notifyDataSetChanged()
        // Resetting to 0 means getData's increment requests page 1, and page 1 replaces rows
        // instead of appending.
        pageNo = 0
        getData()
    }

    /**
     *  获取职位列表
     */
    private fun getData(
    ) {
        // Because pageNo is incremented before the call, it equals the requested page while the
        // callback runs: after onRefresh it is 1, and each load-more makes it 2, then 3.
        pageNo++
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
            stopRefresh()
            // Page 1 replaces the list, which drops rows from an earlier filter; later pages are
            // appended.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // This is an exact-equality check. With totalPage 3, the response for pageNo 3 calls
            // loadMoreEnd and stops further loading; earlier pages leave loading open.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    /**
     * The spinner is hidden after an 800 ms delay, while load-more is re-enabled and marked
     * complete right away.
     */
    private fun stopRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayoutCommon)?.let {
            it.postDelayed(
                {
                    it.isRefreshing = false
                },
                800
            )
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    //监听工作区域选择结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.REGION_SELECT -> {
                // The event object is cast to String and replaces searchArea; the list then
                // reloads from page one.
                searchArea = event.`object` as String
                onRefresh()
            }
            EventMessage.EventState.INDUSTRY_SELECT -> {
                val industry = event.`object` as String
                // The code expects "parentId,childId,name". For example, "5,12,Logistics" sets
                // hangyeTypeParent 5, hangyeType 12 and hangyeName "Logistics". Fewer than three
                // parts or a non-numeric id throws.
                val industrys = industry.split(",")
                hangyeTypeParent = industrys[0].toInt()
                hangyeType = industrys[1].toInt()
                hangyeName = industrys[2].toString()
                onRefresh()
            }
            EventMessage.EventState.FILTER_CONFIRM -> {
                // The list positions map in order: 0 to workType, 1 to workLableName, 2 to
                // workTime and 3 to education. A null element becomes the string "null" through
                // toString.
                val filters = event.`object` as MutableList<*>
                workType = filters[0].toString()
                workLableName = filters[1].toString()
                workTime = filters[2].toString()
                education = filters[3].toString()
                Log.i("data", workType + workLableName + workTime + education)
                onRefresh()
            }
            else -> {}
        }
    }


    //----------------------------internal class--------------------------------

    /**
     *  工作列表适配器
     */
    inner class Adapter :
        BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_first_hot_work), LoadMoreModule {

        /**
         * Binds one PositionListData row to the item layout and attaches a click that opens the
         * detail screen for that row.
         */
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            val workPosition: TextView = holder.getView(R.id.tv_work_position)// 工作岗位
            val positionReward: TextView = holder.getView(R.id.position_reward)// 奖励
            val salary: TextView = holder.getView(R.id.tv_salary)  // 薪资
            val employingUnit: TextView = holder.getView(R.id.tv_employing_unit) // 用工单位
            val workDistance: TextView = holder.getView(R.id.tv_work_distance) // 工作距离
            val workRegion: TextView = holder.getView(R.id.tv_work_region) // 工作大区
            val companyName: TextView = holder.getView(R.id.tv_company_name) // 企业名称
            val positionStatus: TextView = holder.getView(R.id.tv_position_status) // 职位状态（报名中、已投递）
            val companyIcon: CircleImageView = holder.getView(R.id.tv_company_icon) // 企业图标

            loadImage(item.image, companyIcon)
            // Only entryLable 1 shows the reward line built from entryAward; any other value hides
            // it.
            if (item.entryLable == 1) {
                positionReward.visibility = View.VISIBLE
                positionReward.text = "入职奖：${item.entryAward}"
            } else positionReward.visibility = View.GONE

            workPosition.text = item.workName
            employingUnit.text = item.title
            workDistance.text = item.distance
            workRegion.text = item.workAddress
            companyName.text = item.companyName

            // delivered is compared as the string "1"; any other value, including null, hides the
            // status.
            if (item.delivered == "1") {//delivered-1已投递
                positionStatus.text = "已投递"
                positionStatus.visibility = View.VISIBLE
            } else positionStatus.visibility = View.GONE

            // faceMethod 1 replaces the salary with fixed text; otherwise monthlySalary is shown
            // as given.
            if (item.faceMethod == 1){  //薪资类型 1面议
                salary.text = "面议"
            }else  salary.text = item.monthlySalary
            // 显示底线，不显示推荐类型
            holder.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE
            // The recommendation block is always hidden in this list, and the bottom line is
            // always shown.
            holder.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE

            //点击工作项
            holder.itemView.setOnClickListener { // 跳转到职位详情页
                // Passes the item's id together with the same type extra this activity was started
                // with, defaulting to 0.
                startActivity<PositionDetailActivity>("id" to item.id, "type" to intent.getIntExtra("type",0))
            }
        }
    }


}
