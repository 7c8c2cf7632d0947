/*
 * Shows a keyword search screen with two tabs, one listing positions and one listing companies,
 * each in its own RecyclerView with pull-to-refresh and paged load-more. Clicking a tab sets type
 * and calls onRefresh, which clears only the selected list, resets its page counter to 0 and calls
 * getDataPosition or getDataCompany. Those bump the counter, ask WorkListViewModel for that page,
 * and in the callback replace or append items, then call stopRefresh. Pull-to-refresh, the IME
 * search action and clearing the text box all go through the same onRefresh path. The two lists
 * keep separate page counters but share searchWord and the refresh spinner.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.CompanyEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class SearchActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created lazily on first access, straight from NewInstanceFactory, and used for both the
     * position and the company requests.
     */
    private val viewModel: WorkListViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }
    private val adapter by lazy { Adapter() }
    private val adapterPosition by lazy { PositionAdapter() }

    /**
     * Last page requested for the position list; onRefresh sets it to 0 so the first increment in
     * getDataPosition asks for page 1.
     */
    private var pageNo: Int = 1
    /**
     * Same role as pageNo, but for the company list, so paging one tab does not disturb the other.
     */
    private var pageNoCompany: Int = 1

    /**
     * Set only by the IME search action or reset to empty when the box is cleared, so typing alone
     * does not change the active query and switching tabs reuses the last submitted word.
     */
    private var searchWord: String = ""
    //1职位2企业
    private var type: Int = 1 //默认职位搜索

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setStatusBarDarkMode()
        // Position tab: bolds and enlarges its label, dims the company label, swaps which list is
        // visible, then reloads the position list with the current searchWord.
        ll_position.setOnClickListener {
            tv_position.textColor = resources.getColor(R.color.textColor)
            tv_position.paint.isFakeBoldText = true
            tv_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tv_company.textColor = resources.getColor(R.color.textColorTwo)
            tv_company.paint.isFakeBoldText = false
            tv_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            shape_position.visibility = View.VISIBLE
            shapeCompany.visibility = View.INVISIBLE
            recyclerView_position.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            type = 1
            onRefresh()
        }
        // Company tab: mirror of the position tab handler, setting type to 2 so onRefresh reloads
        // the company list instead.
        ll_company.setOnClickListener {
            tv_position.textColor = resources.getColor(R.color.textColorTwo)
            tv_position.paint.isFakeBoldText = false
            tv_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

            tv_company.textColor = resources.getColor(R.color.textColor)
            tv_company.paint.isFakeBoldText = true
            tv_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

            shape_position.visibility = View.INVISIBLE
            shapeCompany.visibility = View.VISIBLE
            recyclerView_position.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            type = 2
            onRefresh()
        }
        // Runs after the listeners are set; it ends with onRefresh, so the first load uses the
        // default type 1 and an empty searchWord.
        initRecycleCompany()
        iv_back.setOnClickListener {
            finish()
        }
        // Every branch returns true, so every editor action is consumed; an empty word shows a
        // toast and does not reload.
        edt_search_content.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    searchWord = edt_search_content.text.toString()
                    if (TextUtils.isEmpty(searchWord)) {
                        toast("请输入搜索内容")
                        true
                    }
                    else{
                        onRefresh()
                        true
                    }
                }
                else -> {
                    true
                }
            }
        }
        edt_search_content.addTextChangedListener(object : TextWatcher{
            // Fires on every edit, but reloads only when the box becomes blank, restoring the list
            // for an empty keyword.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNullOrBlank()){
                    searchWord = ""
                    onRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }

    private fun initRecycleCompany() {
        // One SwipeRefreshLayout serves both tabs; a pull calls onRefresh, which reloads whichever
        // tab type currently selects.
        refreshLayout_search.setOnRefreshListener(this)

        recyclerView.layoutManager =
                LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout_text, null))
        // Scrolling to the bottom of the company list requests the next page through
        // getDataCompany.
        adapter.loadMoreModule?.setOnLoadMoreListener { getDataCompany() }
        // Asks the load-more module to turn load-more off when the items do not fill the page.
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()

        //职位列表
        recyclerView_position.layoutManager =
                LinearLayoutManager(this)
        recyclerView_position.adapter = adapterPosition
        adapterPosition.setEmptyView(View.inflate(this, R.layout.empty_data_layout_text, null))
        // Scrolling to the bottom of the position list requests the next page through
        // getDataPosition.
        adapterPosition.loadMoreModule?.setOnLoadMoreListener { getDataPosition() }
        adapterPosition.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()

        onRefresh()
    }

    /**
     * Binds one company row; each optional tag is GONE when its text is null or empty, so missing
     * fields leave no blank chip.
     */
    inner class Adapter : BaseQuickAdapter<CompanyEntity, BaseViewHolder>(R.layout.item_search_company), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: CompanyEntity) {
            val tvCompanySize: ShapeTextView = holder.getView(R.id.tv_company_size)
            val tvCompanyType: ShapeTextView = holder.getView(R.id.tv_company_type)
            val tvCompanyWorkType: ShapeTextView = holder.getView(R.id.tv_company_work_type)
            if (!item.companyNumName.isNullOrEmpty()) {
                tvCompanySize.visibility = View.VISIBLE
            } else {
                tvCompanySize.visibility = View.GONE
            }
            if (!item.companyType.isNullOrEmpty()) {
                tvCompanyType.visibility = View.VISIBLE
            } else {
                tvCompanyType.visibility = View.GONE
            }
            if (!item.management.isNullOrEmpty()) {
                tvCompanyWorkType.visibility = View.VISIBLE
            } else {
                tvCompanyWorkType.visibility = View.GONE
            }
            holder.setText(R.id.company_name, item.companyName)
                    .setText(R.id.company_position_nums, "${item.count.toString()}个在招职位")
                    .setText(R.id.business_address, item.address)
                    .setText(R.id.tv_company_size, item.companyNumName)
                    .setText(R.id.tv_company_type, item.companyType)
                    .setText(R.id.tv_company_work_type, item.management)

            // Opens BusinessDetailActivity with the company id as the "id" extra.
            holder.itemView.setOnClickListener {
                startActivity<BusinessDetailActivity>("id" to item.id)
            }
        }

    }

    inner class PositionAdapter : BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_search_position), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            holder.setText(R.id.position_name, item.workName)
                    .setText(R.id.position_salary, item.monthlySalary)
                    .setText(R.id.use_unit, item.title)
                    .setText(R.id.release_company, item.companyName)
                    .setText(R.id.tv_position_address, item.workAddress)

            // The nested tag list gets a fresh FlexboxLayoutManager on every bind, so tags wrap
            // onto new lines.
            val workTag = holder.getView<RecyclerView>(R.id.rv_search_work_tag)
            workTag.layoutManager = FlexboxLayoutManager(this@SearchActivity)
            val workLable = item.workLableName
            if (workLable.isNullOrBlank()) {
                workTag.visibility = View.GONE
            } else {
                workTag.visibility = View.VISIBLE
                // workLableName is split on commas, so "a,b" becomes two tags; when it is blank
                // the old adapter is left in place but hidden.
                workTag.adapter = LazyAdapter(workLable.split(",") as MutableList<String>)
            }
            holder.itemView.setOnClickListener {
                // Opens PositionDetailActivity with the position id as the "id" extra.
                startActivity<PositionDetailActivity>("id" to item.id)
            }
        }

    }

    /**
     * Plain adapter that shows each tag string from the comma-split label list.
     */
    inner class LazyAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_position_detail,list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tag, item)
        }

    }


    override fun onRefresh() {
        refreshLayout_search?.isRefreshing = true //刷新时提示在刷
        if (type == 1) {
            adapterPosition.loadMoreModule?.isEnableLoadMore = false //下拉数据清空时禁止加载更多
            adapterPosition.setNewInstance(null)  //新搜索先将列表清空数据
            // Zero, not 1, because getDataPosition increments before requesting; after a refresh
            // the first request is page 1.
            pageNo = 0
            getDataPosition()  //然后获取第一页数据，并显示
        } else {
            adapter.loadMoreModule?.isEnableLoadMore = false //下拉数据清空时禁止加载更多
            adapter.setNewInstance(null)  //新搜索先将列表清空数据
            pageNoCompany = 0
            getDataCompany()  //然后获取第一页数据，并显示
        }
    }

    private fun getDataPosition() {
        pageNo++  //先请求下一页
        val page = pageNo
        // Captures the page number in page so the callback can tell whether a later refresh has
        // reset the counter.
        viewModel.getKeyWorkSearchPositionData(searchWord, type, pageNo) {
            // A page asked for before a new search restarted the paging is dropped.
            if (page != pageNo) return@getKeyWorkSearchPositionData
            stopRefresh(1)
            // Page 1 replaces the list (clearing anything left over), later pages append; for
            // example a load-more after a refresh raises pageNo from 1 to 2 and calls addData.
            if (pageNo == 1) {
                adapterPosition.setNewInstance(it.list)
            } else {
                adapterPosition.addData(it.list)
            }
            // The end marker is set only when totalPage equals the page just loaded, for example
            // when page 3 of 3 arrives.
            if (it.totalPage == pageNo) {
                adapterPosition.loadMoreModule?.loadMoreEnd()
            }

        }
    }

    private fun getDataCompany() {
        pageNoCompany++  //先请求下一页
        val page = pageNoCompany
        viewModel.getKeyWorkSearchNameData(searchWord, type, pageNoCompany) {
            // A reply for a page that no longer matches pageNoCompany is ignored, so results from
            // an earlier search never land in the new list.
            if (page != pageNoCompany) return@getKeyWorkSearchNameData
            stopRefresh(2)
            if (pageNoCompany == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // Same end-of-data test as the position list, compared against pageNoCompany.
            if (it.totalPage == pageNoCompany) {
                adapter.loadMoreModule?.loadMoreEnd()
            }

        }
    }

    /**
     * Called from both data callbacks. It re-enables load-more on the list that answered (type 1
     * positions, 2 companies), undoing the disable done in onRefresh.
     */
    private fun stopRefresh(type: Int) {
        // The spinner is cleared 800 ms after the reply; the safe call skips this when the layout
        // is not available.
        refreshLayout_search?.let { it.postDelayed({ it.isRefreshing = false }, 800) }
        if (type == 1) {
            adapterPosition.loadMoreModule?.isEnableLoadMore = true
            // Marks the current load-more round finished so the next scroll to the bottom can
            // request another page.
            adapterPosition.loadMoreModule?.loadMoreComplete()
        } else {
            adapter.loadMoreModule?.isEnableLoadMore = true
            adapter.loadMoreModule?.loadMoreComplete()
        }
    }

}
