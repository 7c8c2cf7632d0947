/*
 * Shows either income or expense records, chosen by two tabs. Each tab click restyles both tab
 * labels and underline shapes, stores the choice in type (1 for income, 2 for expenses) and calls
 * getData. getData fetches the budget info through the view model and hands the income or
 * expenditure list to the adapter. The adapter draws each record with a plus or minus sign taken
 * from the record's own type field. initRecycle attaches the adapter and its empty view before the
 * first getData call, so the first result lands in a list that is ready.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.DetailBudgetsEntity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.MineViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_income_and_expenses_detail.*

class IncomeAndExpensesDetailActivity:BaseActionBarActivity()  {

    private var pageNo = 0
    // NewInstanceFactory.create only builds a new instance, so this view model belongs to this
    // lazy property and is not kept in a ViewModelStore across configuration changes.
    private val viewModel:MineViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(MineViewModel::class.java)
    }
    private val adapter:Adapter by lazy {
        Adapter()
    }
    // Selected tab: 1 shows income and any other value shows expenditure; it starts at 1, so the
    // first load shows income.
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income_and_expenses_detail)
        setActionBarTitle("收支明细")
        initView()
    }

     private fun initView(){
         // Pull-to-refresh is turned off, so tab clicks are what reload the data.
         refreshLayout_expenses.setEnabled(false)
         ll_income_detail.setOnClickListener {
             tv_income_detail.setTextColor(resources.getColor(R.color.red))
             tv_income_detail.paint.isFakeBoldText = true
             tv_income_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
             tv_expenses_detail.setTextColor(resources.getColor(R.color.textColorTwo))
             tv_expenses_detail.paint.isFakeBoldText = false
             tv_expenses_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
             shape_income.visibility = View.VISIBLE
             shape_expenses.visibility = View.INVISIBLE
             type = 1
             getData()
         }
         ll_expenses_position.setOnClickListener {
             tv_income_detail.setTextColor(resources.getColor(R.color.textColorTwo))
             tv_income_detail.paint.isFakeBoldText = false
             tv_income_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
             tv_expenses_detail.setTextColor(resources.getColor(R.color.red))
             tv_expenses_detail.paint.isFakeBoldText = true
             tv_expenses_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
             shape_income.visibility = View.INVISIBLE
             shape_expenses.visibility = View.VISIBLE
             type = 2
             getData()
         }

        initRecycle()
     }

    private fun initRecycle(){

        recyclerView_expenses.layoutManager = LinearLayoutManager(this)
        recyclerView_expenses.adapter = adapter
        // The adapter shows this view when the list passed in by getData is empty.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout,null))
        getData()
    }

    private fun getData(){
        // Each call fetches the whole budget info and keeps only the list that matches type when
        // the callback runs, so switching tabs before a response arrives makes that response fill
        // the newly chosen tab.
        viewModel.getCommonBudgetInfo {
            if (type==1){
                // setNewInstance replaces the adapter's data rather than appending to it, so
                // records from the two tabs do not mix.
                adapter.setNewInstance(it.data.income)
            }else{
                adapter.setNewInstance(it.data.expenditure)
            }
        }
    }

    inner class Adapter: BaseQuickAdapter<DetailBudgetsEntity, BaseViewHolder>(R.layout.item_week_salary_detail),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: DetailBudgetsEntity) {
            // The sign comes from the record's type, not from the selected tab: type "1" with
            // money 12.5 shows "+￥12.5", and any other type shows "-￥12.5".
            if (item.type=="1"){
                holder.setText(R.id.tv_title, item?.title)
                    .setText(R.id.tv_money,"+￥"+item?.money)
                    .setText(R.id.tv_time,item?.createTime)
            }else{
                holder.setText(R.id.tv_title, item?.title)
                    .setText(R.id.tv_money,"-￥"+item?.money)
                    .setText(R.id.tv_time,item?.createTime)
            }
        }

    }


}
