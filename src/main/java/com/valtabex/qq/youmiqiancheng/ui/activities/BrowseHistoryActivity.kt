/*
 * Shows the user's browsing history as a paged list with pull-to-refresh, load-more on scroll and
 * a per-row delete button. A refresh clears the list and resets the page counter, then getData
 * asks the view model for the next page and either replaces or appends rows when the callback
 * arrives. stopRefresh runs on each accepted response, so the spinner and load-more state follow
 * the requests. Deleting a row calls the view model and then reruns the refresh, so paging always
 * restarts from page 1 afterwards.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_browse_history.*
import org.jetbrains.anko.startActivity

class BrowseHistoryActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    private val adapter: Adapter by lazy { Adapter() }
    /**
     * NewInstanceFactory simply constructs a new MineViewModel, so it is not kept in the
     * activity's ViewModelStore and does not survive a configuration change.
     */
    private val viewModel: MineViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_history)
        setActionBarTitle("浏览历史")
        initRecyclerView()
    }
    private fun initRecyclerView() {
        refreshLayout_browse.setOnRefreshListener(this)
        recyclerView_browse.layoutManager = LinearLayoutManager(this)
        recyclerView_browse.adapter = adapter
        val notDataView: View = View.inflate(this, R.layout.empty_data_layout, null)
        adapter.setEmptyView(notDataView)
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        // The first load goes through the same reset path as a pull-to-refresh.
        onRefresh()
    }

    override fun onRefresh() {
        refreshLayout_browse?.isRefreshing = true
        // Load-more stays off while page 1 is in flight, so scrolling cannot start a second
        // request with pageNo already past 1; stopRefresh turns it back on.
        adapter.loadMoreModule?.isEnableLoadMore = false
        // Clearing the rows first means page 1 replaces the old list instead of following it.
        adapter.setNewInstance(null)
        pageNo = 0
        getData()
    }

    private var pageNo = 0
    fun getData() {
        pageNo += 1
        // Example: page 2 is pending (page = 2), then a refresh sets pageNo to 0 and requests page
        // 1, so pageNo is 1. When the old page 2 returns, 2 != 1 and it is ignored.
        val page = pageNo
        viewModel.lookMyHistory(pageNo) {
            // A page asked for before a refresh restarted the paging is dropped.
            if (page != pageNo) return@lookMyHistory
            stopRefresh()
            // Page 1 replaces the adapter contents and any later page is appended to them.
            if (pageNo==1){
                adapter.setNewInstance(it.data.list)
            }else{
                adapter.addData(it.data.list)
            }

            // Once the page just loaded equals totalPage, load-more is ended. Passing false keeps
            // the end-of-list footer visible.
            if (it.data.totalPage==pageNo){
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }
    private fun stopRefresh() {
        // The spinner is hidden 800 ms after the response. The safe call skips this if the
        // synthetic view lookup returns null.
        refreshLayout_browse?.let { it.postDelayed({ it.isRefreshing = false }, 800) }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }


    inner class Adapter :
        BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_my_deliver_work),
        LoadMoreModule {

        /**
         * The "删除" label on the cancel row makes it a delete control for this screen. The delivery
         * time text is still set but stays hidden.
         */
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            val workName: TextView = holder.getView(R.id.tv_work_position)
            val position_reward: TextView = holder.getView(R.id.position_reward)
            val workSalary: TextView = holder.getView(R.id.tv_work_salary)
            val companyTitle: TextView = holder.getView(R.id.tv_employing_unit)
            val workDistance: TextView = holder.getView(R.id.tv_work_distance)
            val workAddress: TextView = holder.getView(R.id.tv_work_tag)
            val companyName: TextView = holder.getView(R.id.tv_company_name)
            val companyIcon: CircleImageView = holder.getView(R.id.tv_company_icon)
            val deliverStatus: TextView = holder.getView(R.id.tv_position_status)
            val ivStopFind: ImageView = holder.getView(R.id.iv_stop_find)
            val rl_cancel_collect:RelativeLayout = holder.getView(R.id.rl_cancel_collect)
            val tv_delivery: TextView = holder.getView(R.id.tv_delivery)
            val stv_cancel_collect:ShapeTextView = holder.getView(R.id.stv_cancel_collect)
            stv_cancel_collect.setText("删除")
            rl_cancel_collect.visibility = View.VISIBLE
            tv_delivery.visibility = View.GONE

            loadImage(item.image, companyIcon)
            // The reward line appears only when entryLable is 1, and it shows the entryAward
            // value.
            if (item.entryLable == 1) {
                position_reward.visibility = View.VISIBLE
                position_reward.setText("入职奖：" + item.entryAward)
            } else {
                position_reward.visibility = View.GONE
            }
            workName.text = item.workName
            companyTitle.text = item.title
            workDistance.text = item.distance
            workAddress.text = item.workAddress
            companyName.text = item.companyName
            tv_delivery.text = item.deliveryTime
            // When faceMethod is 1, "面议" is shown in place of monthlySalary.
            if (item.faceMethod == 1) {
                workSalary.text = "面议"
            } else {
                workSalary.text = item.monthlySalary
            }
            // deliver and status are compared as strings, so the badge shows only for "1" and the
            // icon only for "3".
            if (item.deliver == "1") {
                deliverStatus.visibility = View.VISIBLE
            } else {
                deliverStatus.visibility = View.GONE
            }
            if (item.status == "3") {
                ivStopFind.visibility = View.VISIBLE
            } else {
                ivStopFind.visibility = View.GONE
            }
            holder.itemView.setOnClickListener {
                // The detail screen receives the position id under the extra key "id".
                startActivity<PositionDetailActivity>("id" to item.id)
            }
            stv_cancel_collect.setOnClickListener {
                loading(this@BrowseHistoryActivity, true)
                // The loading overlay is shown before the request and hidden in the callback.
                // After that, onRefresh reloads from page 1, which drops the deleted row.
                viewModel.deleteBrowserHistory(item.id){
                    loading(this@BrowseHistoryActivity, false)
                    showToast("删除浏览历史成功！")
                    onRefresh()
                }

            }
        }
    }
}
