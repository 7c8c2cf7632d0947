/*
 * Shows a paged list of positions filtered by region, category and coordinates, with
 * pull-to-refresh and load-more. onCreate copies the location values from App and then calls
 * initRecycle, which wires up the list and calls onRefresh. onRefresh clears the rows and resets
 * pageNo, and getData then requests the next page from WorkListViewModel. Each response replaces
 * or extends the rows, stopRefresh turns load-more back on, and reaching the last page ends it.
 * pageNo is the shared state that ties each response to its request and decides between replacing
 * and appending.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity

class LatestPositionActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {


    var category = 0
    /**
     * The number of the most recently requested page; 0 means nothing has been requested since the
     * last refresh.
     */
    private var pageNo = 0
    private val viewModel: WorkListViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }


    private val adapter: Adapter by lazy {
        Adapter()
    }

    var region = "青岛市黄岛区" // 地区参数
    var longitudeDto = "" // 经度
    var latitudeDto = "" // 纬度


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_latest_position)

        // These must be set before initRecycle, because its onRefresh call sends the first request
        // with them.
        latitudeDto = App.current_Lat
        longitudeDto = App.current_Lon
        region = App.LOCATION_CITY + App.LOCATION_CITY_NAME

        setActionBarTitle("最新职位")
        initRecycle()
    }

    private fun initRecycle() {

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout_latest).setOnRefreshListener(this)
        findViewById<RecyclerView>(R.id.recyclerLatest).apply {
            layoutManager = LinearLayoutManager(this@LatestPositionActivity)
            adapter = this@LatestPositionActivity.adapter
            this@LatestPositionActivity.adapter.setEmptyView(View.inflate(this@LatestPositionActivity, R.layout.empty_data_layout, null))
        }

        // Load-more calls getData directly, which moves pageNo on by one from where the last
        // request left it.
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()

        onRefresh()
    }

    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout_latest)?.let {
            it.isRefreshing = true
        }
        // Load-more stays off while a refresh runs, so a scroll to the bottom cannot ask for page
        // 2 before page 1 has arrived.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        // Reset to 0 because getData increments before requesting, which makes the first request
        // page 1.
        pageNo = 0
        getData()
    }

    private fun getData() {
        // The page number is bumped before the request, so a refresh followed by two load-mores
        // asks for pages 1, 2 and 3 in turn.
        pageNo++
        val page = pageNo
        viewModel.getMostNewPositionList(region, category, longitudeDto, latitudeDto, pageNo) { pageEntity ->
            // A page asked for before a refresh restarted the paging is dropped.
            if (page != pageNo) return@getMostNewPositionList
            stopRefresh()
            // Page 1 replaces the rows and later pages are appended.
            if (pageNo == 1) {
                adapter.setNewInstance(pageEntity.list)
            } else {
                adapter.addData(pageEntity.list)
            }
            // Load-more ends only when totalPage equals the page just loaded. With totalPage 3,
            // the response for page 3 calls loadMoreEnd, and false leaves the end-of-list footer
            // visible.
            if (pageEntity.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }

    }


    private fun stopRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout_latest)?.let {
            // The spinner is hidden 800 ms later rather than at once, while load-more is
            // re-enabled and marked complete immediately below.
            it.postDelayed({
                it.isRefreshing = false
            }, 800)
        }

        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()


    }


    inner class Adapter : BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_first_hot_work), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            val itemReward = holder.getView<TextView>(R.id.position_reward)
            val itemTitle = holder.getView<TextView>(R.id.tv_work_position)
            val itemSalary = holder.getView<TextView>(R.id.tv_work_salary)
            val itemUnit = holder.getView<TextView>(R.id.tv_employing_unit)
            val itemDistance = holder.getView<TextView>(R.id.tv_work_distance)
            val itemRegion = holder.getView<TextView>(R.id.tv_work_region)
            val itemCompanyName = holder.getView<TextView>(R.id.tv_work_num)
            val itemStatus = holder.getView<TextView>(R.id.tv_position_status)
            val itemIcon = holder.getView<CircleImageView>(R.id.tv_company_icon)
            val itemPublishTime = holder.getView<TextView>(R.id.tv_release_time)
            val rv = holder.getView<RecyclerView>(R.id.rv_full_work_tag)
            val tvPartWorkTag = holder.getView<TextView>(R.id.tv_part_work_tag)
            loadImage(item.image, itemIcon)

            // Rows are recycled, so each branch sets visibility both ways; otherwise a reused view
            // would keep the state of the row it showed before.
            if (item.entryLable == 1) {
                itemReward.visibility = View.VISIBLE
                itemReward.text = "入职奖：${item.entryAward}"
            } else {
                itemReward.visibility = View.GONE
            }
            itemTitle.text = item.workName
            itemUnit.text = item.title
            itemDistance.text = item.distance
            itemRegion.text = item.workAddress
            itemCompanyName.text = item.companyName
            itemPublishTime.text = "${item.createTime}发布"
            tvPartWorkTag.text = "${item.salaryMethod}  |  ${item.prescription}"

            if (item.delivered == "1") {
                itemStatus.text = "已投递"
                itemStatus.visibility = View.VISIBLE
            } else {
                itemStatus.visibility = View.GONE
            }


            if (item.faceMethod == 1) {
                itemSalary.text = "面议"
            } else {
                itemSalary.text = item.monthlySalary
            }

            // These are set on every bind whatever the item holds, so this list always shows the
            // bottom line and publish time and always hides ll_tuijian.
            holder.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE
            itemPublishTime.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                // PositionDetailActivity receives the position under the extra key "id".
                startActivity<PositionDetailActivity>("id" to item.id)
            }

            // Items of this work type show the salary-method and prescription text. All other
            // items show tags, or nothing when there is no tag text.
            if (item.workType == "兼职") {
                rv.visibility = View.GONE
                tvPartWorkTag.visibility = View.VISIBLE
            } else {
                tvPartWorkTag.visibility = View.GONE
                rv.visibility = View.VISIBLE
                // 职位标签（用逗号隔开）
                if (item.workLableName.isNullOrBlank()) {
                    rv.visibility = View.GONE
                } else {
                    rv.layoutManager = FlexboxLayoutManager(this@LatestPositionActivity)
                    // Each comma-separated label becomes one tag laid out by the flexbox manager,
                    // so "a,b" gives two tags; a new adapter is set on every bind.
                    rv.adapter = LazyAdapter(item.workLableName!!.split(",") as MutableList<String>)
                }
            }


        }

    }

    /**
     * Shows each string as one tag in the layout item_tag_position_detail.
     */
    inner class LazyAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_position_detail, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tag, item)
        }

    }


}
