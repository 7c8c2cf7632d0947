/*
 * Shows a reward screen whose labels and amounts depend on an integer "type" extra: 1 and 2 pick
 * different titles, and any other value keeps the layout's own text. After the views are set up,
 * one view-model request fills two lists and the money fields. One list shows reward records and
 * the other shows related positions. Two tab headers switch which list is visible and which header
 * looks selected. Each position row builds its own tag list from a comma-separated string.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtabex.android.common.base.BaseActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.DetailBudgetsEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager

import kotlinx.android.synthetic.main.activity_my_week_reward.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class MyWeekRewardActivity : BaseActivity() {
    private var type: Int = 0

    private var pageNo = 0

    /**
     * Created directly through the factory on first access, so the first `getData` call triggers
     * it.
     */
    private val viewModel: MineViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java)
    }

    private val adapter: Adapter by lazy {
        Adapter()
    }

    private val positionAdapter: PositionAdapter by lazy {
        PositionAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_week_reward)
        // 1 and 2 are the only values handled below; 0 is the default when the extra is absent.
        // The `rl_week_show` block becomes visible only for type 1.
        type = intent.getIntExtra("type", 0)
        if (type == 1) {
            tv_week_title.text = "周薪记"
            tv_week_second_title.text = "本周周薪(元)"
            tv_week_position.text = "周薪职位"
            rl_week_show.visibility = View.VISIBLE
        } else if (type == 2) {
            tv_week_title.text = "有奖入职"
            tv_week_second_title.text = "累计入职奖励(元)"
            tv_week_position.text = "有奖职位"
            rl_week_show.visibility = View.GONE
        }
        initView()
    }

    private fun initView() {
        // Each tab listener restyles both headers, so a click always leaves exactly one header
        // red, bold and 16sp and the other at `textColorTwo` and 14sp. The state before the first
        // click comes from the layout.
        ll_salary_detail.setOnClickListener {
            tv_salary_detail.textColor = resources.getColor(R.color.red)
            tv_salary_detail.paint.isFakeBoldText = true
            tv_salary_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            tv_week_position.textColor = resources.getColor(R.color.textColorTwo)
            tv_week_position.paint.isFakeBoldText = false
            tv_week_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            shape_salary.visibility = View.VISIBLE
            shape_week.visibility = View.INVISIBLE
            // Only one list is visible at a time. The hidden one is set to GONE so it takes no
            // space.
            refreshLayout_week_salary.visibility = View.VISIBLE
            recyclerView_week_position.visibility = View.GONE
        }
        ll_week_position.setOnClickListener {
            tv_salary_detail.textColor = resources.getColor(R.color.textColorTwo)
            tv_salary_detail.paint.isFakeBoldText = false
            tv_salary_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            tv_week_position.textColor = resources.getColor(R.color.red)
            tv_week_position.paint.isFakeBoldText = true
            tv_week_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            shape_salary.visibility = View.INVISIBLE
            shape_week.visibility = View.VISIBLE
            refreshLayout_week_salary.visibility = View.GONE
            recyclerView_week_position.visibility = View.VISIBLE
        }
        iv_back.setOnClickListener {
            finish()
        }
        initRecycle()
    }

    private fun initRecycle() {
        recyclerView_week.layoutManager = LinearLayoutManager(this)
        recyclerView_week.adapter = adapter
        // Setting empty views before the request means an empty or missing result shows the
        // placeholder layout instead of a blank area.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))

        recyclerView_week_position.layoutManager = LinearLayoutManager(this)
        recyclerView_week_position.adapter = positionAdapter
        positionAdapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))

        // Runs once per `onCreate`, at the end of `initView` and then `initRecycle`, so the
        // adapters are already attached when the callback fills them.
        getData()
    }


    private fun getData() {
        viewModel.getWeekSalaryRecord(type) {
            adapter.setNewInstance(it.data.budgets)
            positionAdapter.setNewInstance(it.data.postList)
            // Type 1 shows `weekPrice` as the current amount. Any other type shows `totalPrice`,
            // so for type 2 both money fields display the same total.
            if (type == 1) {
                tv_current_week_money.text = it.data.weekPrice.toString()
            } else {
                tv_current_week_money.text = it.data.totalPrice.toString()
            }
            tv_total_money.text = it.data.totalPrice.toString()
        }
    }


    inner class Adapter : BaseQuickAdapter<DetailBudgetsEntity, BaseViewHolder>(
        R.layout.item_week_salary_detail) {
        override fun convert(holder: BaseViewHolder, item: DetailBudgetsEntity) {
            holder.setText(R.id.tv_time, item.createTime)
                .setText(R.id.tv_title, item.title)
                .setText(R.id.tv_money, "￥" + item.money)
        }
    }

    inner class PositionAdapter : BaseQuickAdapter<PositionListData, BaseViewHolder>(
        R.layout.item_first_hot_work) {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            // This row layout is set up here so that the divider is always shown and `ll_tuijian`
            // is always hidden on this screen.
            holder.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE
            holder.setText(R.id.tv_work_position, item.workName)
                .setText(R.id.tv_salary, if (item.faceMethod == 1) "面议" else item.monthlySalary)
                .setText(R.id.tv_employing_unit, item.title)
                .setText(R.id.tv_company_name, item.companyName)
            holder.itemView.setOnClickListener {
                // Opens the detail screen with this row's `id` as an extra.
                this@MyWeekRewardActivity.startActivity<PositionDetailActivity>("id" to item.id)
            }
            // The job's own welfare labels, one tag each; none hides the tag list.
            val tags = item.workLableName.orEmpty().split(",").filter { it.isNotBlank() }
            // For example, "A,,B, " splits into "A", "", "B", " " and filters down to "A" and "B".
            // A null value becomes "", which yields no tags and hides the list.
            holder.getView<RecyclerView>(R.id.rv_full_work_tag).visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
            holder.getView<RecyclerView>(R.id.rv_full_work_tag).layoutManager = FlexboxLayoutManager(this@MyWeekRewardActivity)
            // A new layout manager and adapter are attached on every bind, so a recycled row never
            // keeps tags from the item it showed before.
            holder.getView<RecyclerView>(R.id.rv_full_work_tag).adapter = LazyAdapter(tags.toMutableList())
        }
    }

    inner class LazyAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_position_detail,
            list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tag, item)
        }

    }

}
