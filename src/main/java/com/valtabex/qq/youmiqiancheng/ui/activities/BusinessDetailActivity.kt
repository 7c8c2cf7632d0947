/*
 * Shows one company's detail screen, with a company-info panel and a list of its job postings,
 * switched by two header tabs. onCreate wires the tabs and back button, then initRecycle attaches
 * the list adapter and calls getData. getData fetches the entity for the "id" intent extra through
 * the view model. Its callback caches the result in businessEntity, fills the header, and loads
 * the postings for the current type. The full-time/part-time radio group changes type and reloads
 * from that cached entity, so a switch made before the fetch returns passes null lists. Each
 * posting row can hold a nested flex list of label tags, and tapping a row opens
 * PositionDetailActivity.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.BusinessDetailEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * 企业详情
 */

class BusinessDetailActivity : BaseActivity() {
    /**
     * NewInstanceFactory.create builds a plain new instance that is not held in this activity's
     * ViewModelStore, so it is not kept across recreation and getData runs again.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }
    private val adapter by lazy {
        Adapter()
    }
    private val tagAdapter by lazy {
        // Holds a fixed three-entry label list; being lazy, it is only built on first read.
        LazyAdapter(mutableListOf("500-999人","私营","服装销售"))
    }
    /**
     * Null until the getData callback stores the fetched entity; the tab switch reads its post
     * lists from here.
     */
    private var businessEntity:BusinessDetailEntity?=null
    /**
     * 1 selects full-time and 2 part-time postings; the radio group sets it, and the getData
     * callback reads it to pick the initial list.
     */
    private var type = 1
    /**
     * 分页页数
     */
    private var pageNo = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_detail)
        // Selects the company tab: its title becomes bold at 16sp, and the other title becomes
        // plain at 14sp (16 - 2). It also swaps which indicator shape is visible and shows the
        // scroll view instead of the postings block.
        findViewById<LinearLayout>(R.id.ll_company_info).setOnClickListener {
            findViewById<TextView>(R.id.tv_company_info).textColor =
                resources.getColor(R.color.textColor)
            findViewById<TextView>(R.id.tv_company_info).paint.isFakeBoldText = true
            findViewById<TextView>(R.id.tv_company_info).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            findViewById<TextView>(R.id.tv_invite_info).textColor =
                resources.getColor(R.color.textColorTwo)
            findViewById<TextView>(R.id.tv_invite_info).paint.isFakeBoldText = false
            findViewById<TextView>(R.id.tv_invite_info).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                16f - 2f
            )
            findViewById<ShapeTextView>(R.id.shape_company).visibility = View.VISIBLE
            findViewById<ShapeTextView>(R.id.shape_find).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_invite_info).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.nsv_company_info).visibility = View.VISIBLE
        }
        // Mirror of the company tab handler: it gives the postings title the selected style and
        // shows the postings block in place of the company scroll view.
        findViewById<LinearLayout>(R.id.ll_top_invite_info).setOnClickListener {
            findViewById<TextView>(R.id.tv_company_info).textColor =
                resources.getColor(R.color.textColorTwo)
            findViewById<TextView>(R.id.tv_company_info).paint.isFakeBoldText = false
            findViewById<TextView>(R.id.tv_company_info).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                16f - 2f
            )
            findViewById<TextView>(R.id.tv_invite_info).textColor =
                resources.getColor(R.color.textColor)
            findViewById<TextView>(R.id.tv_invite_info).paint.isFakeBoldText = true
            findViewById<TextView>(R.id.tv_invite_info).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            findViewById<ShapeTextView>(R.id.shape_company).visibility = View.GONE
            findViewById<ShapeTextView>(R.id.shape_find).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_invite_info).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.nsv_company_info).visibility = View.GONE

        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Each switch inflates a new empty view before replacing the data, because setNewInstance
        // swaps the whole list rather than appending to it.
        findViewById<RadioGroup>(R.id.rg_work).setOnCheckedChangeListener { group, id ->
            when (id) {
                R.id.rb_full_time -> {
                    type = 1
                    adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
                    adapter.setNewInstance(businessEntity?.post?.fullWork)
                }
                R.id.rb_work_time -> {
                    type = 2
                    adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
                    adapter.setNewInstance(businessEntity?.post?.partWork)
                }

            }
        }
        // Runs after setContentView because initRecycle looks up the RecyclerView by id.
        initRecycle()
    }

    /**
     * Attaches the vertical list and its empty view before the fetch starts, so the screen shows
     * the empty layout until data arrives.
     */
    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        getData()
    }

    private fun getData() {
        // A missing "id" extra falls back to 0, and that value is still sent to the fetch.
        viewModel.getBusinessDetail(intent.getIntExtra("id",0)) {
            this@BusinessDetailActivity.businessEntity = it
            findViewById<TextView>(R.id.tv_company_name).text = it.info.companyName
            // Each of these three chips is only made visible when its value is non-empty; the code
            // never hides them again, so they keep their layout visibility otherwise.
            if (!it.info.companyNumName.isNullOrEmpty()) {
                findViewById<ShapeTextView>(R.id.company_people_number).visibility = View.VISIBLE
                findViewById<ShapeTextView>(R.id.company_people_number).text =
                    it.info.companyNumName
            }
            if (!it.info.companyType.isNullOrEmpty()) {
                findViewById<ShapeTextView>(R.id.company_nature).visibility = View.VISIBLE
                findViewById<ShapeTextView>(R.id.company_nature).text = it.info.companyType
            }
            if (!it.info.management.isNullOrEmpty()) {
                findViewById<ShapeTextView>(R.id.company_managementName).visibility =
                    View.VISIBLE
                findViewById<ShapeTextView>(R.id.company_managementName).text = it.info.management
            }
            // The certification label follows whether a license image is present, and is hidden
            // when the value is null, empty or blank.
            if (it.info.licenseImage.isNullOrBlank()) {
                findViewById<TextView>(R.id.tv_certification).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_certification).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_company_intro).setText(it.info.briefIntroduction)
            it.info.image1.loadImage(findViewById<ImageView>(R.id.iv_company_pic))
            findViewById<TextView>(R.id.tv_company_address).text = it.info.address


            // The list of the tab selected by now: full-time for the default type = 1.
            adapter.setNewInstance(if (type == 1) it.post.fullWork else it.post.partWork)
        }
    }

    /**
     * Binds each string to the tag view of the business tag layout.
     */
    inner class LazyAdapter(list:MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_layout_business,list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tag, item)
        }
    }

    /**
     * Binds one posting row. Because rows are recycled, every branch below sets visibility
     * explicitly, so no state is left over from a previous item.
     */
    inner class Adapter : BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_business_works), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            holder.setText(R.id.work_name, item.workName)
                .setText(R.id.work_unit, item.title)
                .setText(R.id.work_place, item.workAddress)
                .setText(R.id.part_work_tag, item.salaryMethod+"  |  "+ item.prescription)
                val salary: TextView = holder.getView(R.id.work_salary)
            val tvTag = holder.getView<TextView>(R.id.part_work_tag)
            val full_flex_recycle = holder.getView<RecyclerView>(R.id.full_flex_recycle)
            // A faceMethod of 1 shows the fixed negotiable-salary text, and any other value shows
            // monthlySalary.
            when(item.faceMethod){
                1->{
                    salary.text = "面议"
                }else->{
                    salary.text= item.monthlySalary
                }
            }
            // Part-time postings show the combined salary method and duration line. Every other
            // workType shows label tags instead, and shows them only when workLableName is not
            // null or blank.
            when (item.workType) {
                "兼职" -> {
                    tvTag.visibility = View.VISIBLE
                    full_flex_recycle.visibility = View.GONE
                }
                else -> {
                    tvTag.visibility = View.GONE
                    if (!item.workLableName.isNullOrBlank()){
                        full_flex_recycle.visibility = View.VISIBLE
                        // A new layout manager and TagAdapter are set on every bind. Splitting
                        // "a,b" on commas yields two tags, and an empty segment such as in "a,,b"
                        // still becomes its own empty tag.
                        full_flex_recycle.layoutManager = FlexboxLayoutManager(this@BusinessDetailActivity)
                        full_flex_recycle.adapter =
                            TagAdapter(
                                item.workLableName!!.split(",").toMutableList()
                            )
                    }else{
                        full_flex_recycle.visibility =View.GONE
                    }

                }
            }


            // Passes the posting's id under the same "id" key that this screen reads from its own
            // intent.
            holder.itemView.setOnClickListener { startActivity<PositionDetailActivity>("id" to item.id) }
        }
    }

    /**
     * Binds one split label into the position-detail tag layout inside a posting row.
     */
    inner class TagAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_position_detail, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tag, item)
        }
    }
}
