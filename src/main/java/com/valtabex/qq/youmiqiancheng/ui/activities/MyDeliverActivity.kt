/*
 * Lists the positions the user has applied to, with pull-to-refresh. onCreate registers the
 * activity as the SwipeRefreshLayout listener, wires the adapter and loads the list once through
 * MineViewModel.lookMyDelivery. Later loads come only from a swipe, which empties the list and
 * calls getData. The inner Adapter fills the same row layout as MyCollectActivity but keeps the
 * delivery time visible. It uses the status field to mark stopped positions and to block opening
 * them.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_my_deliver.*
import org.jetbrains.anko.startActivity

class MyDeliverActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    private val adapter by lazy { Adapter() }
    /**
     * A plain instance from NewInstanceFactory that is not kept in a ViewModelStore, so it is
     * rebuilt whenever the activity is recreated.
     */
    private val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_deliver)
        setActionBarTitle("我的投递")
        initRecyclerView()
        // The initial load does not call stopRefresh, because no refresh gesture is active at this
        // point.
        viewModel.lookMyDelivery {
            adapter.setNewInstance(it.data)
        }
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
    }

    /**
     * Hides the spinner at once and clears the list, so the empty view shows until the reply
     * arrives. After the reply, stopRefresh sets isRefreshing to false again.
     */
    override fun onRefresh() {
        refreshLayout?.isRefreshing = false
        adapter.setNewInstance(null)
        getData()
    }

    /**
     * In the callback, stopRefresh is scheduled first and then the adapter's whole data set is
     * replaced with it.data.
     */
    private fun getData() {
        viewModel.lookMyDelivery {
            stopRefresh()
            adapter.setNewInstance(it.data)
        }
    }

    private fun stopRefresh() {
        // Posts the reset on the layout so it runs 800 ms after the reply. The ?. skips the call
        // when refreshLayout is null.
        refreshLayout?.let { it.postDelayed({ it.isRefreshing = false }, 800) }
    }

    inner class Adapter :
        BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_my_deliver_work) {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            val tv_work_position: TextView = holder.getView(R.id.tv_work_position)
            val workReward: TextView = holder.getView(R.id.position_reward)
            val tvSalary: TextView = holder.getView(R.id.tv_salary)
            val tvEmployingUnit: TextView = holder.getView(R.id.tv_employing_unit)
            val tvWorkDistance: TextView = holder.getView(R.id.tv_work_distance)
            val tvWorkTag: TextView = holder.getView(R.id.tv_work_tag)
            val tvCompanyName: TextView = holder.getView(R.id.tv_company_name)
            val companyIcon: CircleImageView = holder.getView(R.id.tv_company_icon)
            val tvPositionStatus: TextView = holder.getView(R.id.tv_position_status)
            val ivStopFind: ImageView = holder.getView(R.id.iv_stop_find)
            val tv_delivery: TextView = holder.getView(R.id.tv_delivery)
            loadImage(item.image, companyIcon)
            // An entryLable of 1 shows entryAward as it is, without the label prefix that
            // MyCollectActivity adds. Other values hide the view.
            if (item.entryLable==1) {
                workReward.visibility = View.VISIBLE
                workReward.text = item.entryAward
            } else {
                workReward.visibility = View.GONE
            }
            tv_work_position.text = item.workName
            tvEmployingUnit.text = item.title
            tvWorkDistance.text = item.distance
            tvWorkTag.text = item.workAddress
            tvCompanyName.text = item.companyName
            tv_delivery.text = item.deliveryTime
            // A faceMethod of 1 shows the negotiable-salary text. Otherwise monthlySalary is shown
            // unchanged.
            if (item.faceMethod == 1) {
                tvSalary.text = "面议"
            } else {
                tvSalary.text = item.monthlySalary
            }
            if (item.deliver == "1") {
                tvPositionStatus.visibility = View.VISIBLE
            } else {
                tvPositionStatus.visibility = View.GONE
            }

            // A status of "2" or "3" (stopped or ended, per the click handler's comment) shows the
            // stop icon and hides the status label. Any other status hides the icon and shows the
            // label.
            if (item.status == "2"||item.status == "3") {
                ivStopFind.visibility = View.VISIBLE;
                tvPositionStatus.visibility = View.GONE;
            } else {
                ivStopFind.visibility = View.GONE
                tvPositionStatus.visibility = View.VISIBLE
            }
            // The status is checked again at click time. A stopped position only shows a toast
            // that it has stopped recruiting, while any other position opens
            // PositionDetailActivity with its id under "id".
            holder.itemView.setOnClickListener {
                if (item.status == "2"||item.status == "3") {//停止招聘，招聘结束
                    showToast("该职位已停止招聘！")
                } else {
                    startActivity<PositionDetailActivity>("id" to item.id)
                }
            }
        }
    }

}
