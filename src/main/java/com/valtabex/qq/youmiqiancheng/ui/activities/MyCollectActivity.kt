/*
 * Shows the user's collected positions in a list and lets each row be opened or removed from the
 * collection. The list is fetched through MineViewModel.lookMyCollect on every onResume, so it
 * loads on first show and again whenever the screen returns to the foreground. The inner Adapter
 * reuses the item_my_deliver_work row layout and switches it to collect mode by showing the cancel
 * button and hiding the delivery time. Cancelling a row calls getRefreshData from its callback, so
 * the whole list is fetched again rather than only that row being removed.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_my_collect.*
import org.jetbrains.anko.startActivity

class MyCollectActivity : BaseActionBarActivity() {
    /**
     * Built straight from NewInstanceFactory, so it is a plain instance that is not kept in the
     * activity's ViewModelStore and does not survive a configuration change.
     */
    internal val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java) }
    private val adapter by lazy { Adapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        setActionBarTitle("我的收藏")
        // Only the list setup happens here; the first data load comes from onResume, which runs
        // right after.
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on every return to this screen, so each time the screen comes
        // back the list is loaded from the server again.
        getRefreshData()
    }

    private fun initRecyclerView() {
        recyclerView_collect.layoutManager = LinearLayoutManager(this)
        recyclerView_collect.adapter = adapter
        // The adapter shows this view whenever its list is empty, both before the first reply
        // arrives and when lookMyCollect returns no items.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
    }

    /**
     * Shows the loading indicator, then requests the collect list; the callback hides the
     * indicator and replaces the adapter's whole data set with it.data. The indicator is cleared
     * only inside that callback.
     */
    internal fun getRefreshData() {
        loading(this, true)
        viewModel.lookMyCollect {
            loading(this, false)
            adapter.setNewInstance(it.data)
        }
    }

    /**
     * Binds each PositionListData onto the same row layout that MyDeliverActivity uses.
     */
    inner class Adapter : BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_my_deliver_work) {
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
            val rlCancelCollect: RelativeLayout = holder.getView(R.id.rl_cancel_collect)
            val stvCancelCollect: ShapeTextView = holder.getView(R.id.stv_cancel_collect)
            val tv_delivery: TextView = holder.getView(R.id.tv_delivery)
            //我的收藏
                rlCancelCollect.visibility = View.VISIBLE
                tv_delivery.visibility=View.GONE
            loadImage(item.image, companyIcon)
            // An entryLable of 1 shows the award with its label in front, so an entryAward of 500
            // appears as 入职奖：500. Any other value hides the view.
            if (item.entryLable == 1) {
                workReward.visibility = View.VISIBLE
                workReward.text = "入职奖：${item.entryAward}"
            } else {
                workReward.visibility = View.GONE
            }
            tv_work_position.text = item.workName
            tvEmployingUnit.text = item.title
            tvWorkDistance.text = item.distance
            tvWorkTag.text = item.workAddress
            tvCompanyName.text = item.companyName
            tv_delivery.text = item.deliveryTime
            // A faceMethod of 1 shows the negotiable-salary text in place of monthlySalary.
            if (item.faceMethod == 1) {
                tvSalary.text = "面议"
            } else {
                tvSalary.text = item.monthlySalary
            }
            // deliver and status are compared as strings. Here only a status of "3" shows the
            // stop-recruiting icon, while MyDeliverActivity treats "2" the same way.
            if (item.deliver == "1") {
                tvPositionStatus.visibility = View.VISIBLE
            } else {
                tvPositionStatus.visibility = View.GONE
            }
            if (item.status == "3") {
                ivStopFind.visibility = View.VISIBLE;
            } else {
                ivStopFind.visibility = View.GONE
            }

            // The listener is set again on every bind, so a recycled row always acts on its
            // current item. On success it shows a toast and fetches the full list again.
            stvCancelCollect.setOnClickListener {
                viewModel.addPositionCollect(item.id) {
                    showToast("取消收藏成功！")
                    getRefreshData()
                }
            }
            // Opens the detail screen with the position id under the "id" extra, whatever the
            // item's status.
            holder.itemView.setOnClickListener {
                startActivity<PositionDetailActivity>("id" to item.id)
            }
        }
    }
}
