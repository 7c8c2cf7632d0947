/*
 * Shows one paginated, pull-to-refresh list chosen by the integer type argument: type 3 lists
 * teach-in sessions through PreachAdapter, and any other type lists positions through Adapter,
 * with types 1 and 2 setting the school filter. onViewCreated wires the list and calls onRefresh,
 * which clears the list, resets the page counter and requests page one. Scrolling to the end then
 * requests the next page. Both fetch paths share the requests counter, so only the latest answer
 * is applied, and both finish through stopRefresh before any end-of-data marking. Tapping a row
 * opens a detail screen with that row's data.
 */
package com.valtabex.qq.youmiqiancheng.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.api.PreachEntity
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.TeachInActivity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.fragment_school_invite.*
import org.jetbrains.anko.startActivity

class FirstSchoolInviteFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filter values sent unchanged with every getData request; a change applies from the next
     * request, and onRefresh restarts from page one.
     */
    var category = 0
    var hangyeTypeParent = 0
    var hangyeType = 0
    var hangyeName = ""

    /**
     * Last position page requested; getData increments it before sending, so 0 after onRefresh
     * means the next request asks for page 1.
     */
    private var pageNo = 0

    /**
     * Copied from the arguments in onViewCreated; 3 selects the teach-in list, and every list
     * branch below switches on it.
     */
    private var type: Int = 0

    private val viewModel: WorkListViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }

    private val adapter: Adapter by lazy { Adapter() }
    private val preachAdapter: PreachAdapter by lazy { PreachAdapter() }
    /**
     * Teach-in page counter; onRefresh resets it to 0 before the first request, so that request
     * asks for page 1, as the position list does.
     */
    private var pageNoPreach = 1
    // Counts the list requests: an answer is taken only while its request is the latest.
    private var requests = 0

    /**
     * More filter values for getData; onViewCreated overwrites searchArea and both coordinates
     * from App.
     */
    var region = ""
    var totalSearchType = "4"
    var searchArea = ""
    var workType = ""
    var workTime = ""
    var workLableName = ""
    var education = ""
    var longitudeDto = ""
    var latitudeDto = ""
    private var searchWord = ""

    /**
     * School filter passed to getData: 1 for type 1, -1 for type 2, otherwise left at 0.
     */
    var school = 0


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_school_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the fragment was created without arguments; newInstance always supplies them.
        type = arguments!!.getInt(TYPE)

        latitudeDto = App.current_Lat
        longitudeDto = App.current_Lon
        searchArea = App.CITY_NAME

        initRecyclerView()
    }

    private fun initRecyclerView() {
        refreshLayoutSchool.setOnRefreshListener(this)
        recyclerView_school.layoutManager = LinearLayoutManager(activity)

        // Only one adapter is attached for the fragment's lifetime, and its load-more listener
        // fetches the next page of that same list.
        if (type == 3) {
            recyclerView_school.apply {
                this.adapter = preachAdapter
                preachAdapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
                preachAdapter.loadMoreModule?.setOnLoadMoreListener {
                    getPreachData()
                }
                preachAdapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            }
        } else {
            recyclerView_school.apply {
                this.adapter = this@FirstSchoolInviteFragment.adapter
                this@FirstSchoolInviteFragment.adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
                this@FirstSchoolInviteFragment.adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
                this@FirstSchoolInviteFragment.adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            }
        }

        if (type == 1) {
            school = 1
        } else if (type == 2) {
            school = -1
        }

        // Loads the first page at once rather than waiting for a pull.
        onRefresh()
    }


    override fun onRefresh() {
        refreshLayoutSchool?.isRefreshing = true
        if (type == 3) {
            // Load-more stays off while the list is emptied, so the end-of-list callback cannot
            // send a second request alongside the first page; stopRefresh turns it back on.
            preachAdapter.loadMoreModule?.isEnableLoadMore = false
            preachAdapter.setNewInstance(null)
            preachAdapter.notifyDataSetChanged()
            pageNoPreach = 0
            getPreachData()
        } else {
            adapter.loadMoreModule?.isEnableLoadMore = false
            adapter.setNewInstance(null)
            adapter.notifyDataSetChanged()
            pageNo = 0
            getData()
        }
    }

    private fun getData() {
        // Taken before the call, so the callback can compare it with requests when the answer
        // arrives.
        val request = ++requests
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
            ++pageNo,
            searchWord,
            school
        ) {
            // A refresh sent since then has reset pageNo: this answer belongs to the old list.
            if (request != requests) return@getFirstMZJXList
            stopRefresh()
            // pageNo still equals the page that was sent, since a newer request would have failed
            // the check above; page 1 replaces the list, and later pages append.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // Runs after stopRefresh, whose loadMoreComplete would otherwise replace the end
            // state. Example: with totalPage 3, requests go out for pages 1, 2 and 3, and the
            // third answer ends loading.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    private fun getPreachData() {
        val request = ++requests
        // Same flow as getData, with its own page counter and the shared requests counter.
        viewModel.getSchoolPreach(++pageNoPreach) {
            if (request != requests) return@getSchoolPreach
            stopRefresh()
            if (pageNoPreach == 1) {
                preachAdapter.setNewInstance(it.list)
            } else {
                preachAdapter.addData(it.list)
            }
            if (it.totalPage == pageNoPreach) {
                preachAdapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }


    private fun stopRefresh() {
        refreshLayoutSchool?.run {
            // The spinner is hidden 800 ms later rather than at once; the ?. skips this when the
            // synthetic view is null.
            postDelayed({ isRefreshing = false }, 800)
        }

        // Re-enables the load-more that onRefresh turned off and marks the current load finished,
        // so the next scroll to the end can fetch again.
        if (type == 3) {
            preachAdapter.loadMoreModule?.isEnableLoadMore = true
            preachAdapter.loadMoreModule?.loadMoreComplete()
        } else {
            adapter.loadMoreModule?.isEnableLoadMore = true
            adapter.loadMoreModule?.loadMoreComplete()
        }
    }


    /**
     * Binds one position row; the lookups below expect item_first_hot_work to contain every id
     * used here.
     */
    inner class Adapter : BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_first_hot_work), LoadMoreModule {
        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            val workPosition = holder.getView<TextView>(R.id.tv_work_position)
            val positionReward = holder.getView<TextView>(R.id.position_reward)
            val positionRange = holder.getView<TextView>(R.id.position_range)
            val employingUnit = holder.getView<TextView>(R.id.tv_employing_unit)
            val workDistance = holder.getView<TextView>(R.id.tv_work_distance)
            val workRegion = holder.getView<TextView>(R.id.tv_work_region)
            val companyName = holder.getView<TextView>(R.id.company_name)
            val positionStatus = holder.getView<TextView>(R.id.tv_position_status)
            val companyIcon = holder.getView<CircleImageView>(R.id.tv_company_icon)

            item.image.loadImage(companyIcon)
            // 判断是否岗位入职有入职奖，如果的话则显示
            if (item.entryLable == 1) {
                positionReward.visibility = View.VISIBLE
                positionReward.text = "入职奖：" + item.entryAward
            } else {
                positionReward.visibility = View.GONE
            }

            workPosition.text = item.workName
            employingUnit.text = item.title
            workDistance.text = item.distance
            workRegion.text = item.workAddress
            companyName.text = item.companyName
            // delivered is compared as the string "1", while entryLable and faceMethod are
            // compared as integers.
            if (item.delivered == "1") {
                positionStatus.text = "已投递"
                positionStatus.visibility = View.VISIBLE
            } else {
                positionStatus.visibility = View.GONE
            }
            if (item.faceMethod == 1) { // 面议
                positionRange.text = "面议"
            } else { // 薪资范围
                positionRange.text = item.monthlySalary
            }
            // Set on every bind, with the bottom line shown and the ll_tuijian block hidden,
            // because the item layout is shared and this list fixes both.
            holder.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE
            // 点击跳转
            holder.itemView.setOnClickListener {
                // Passes only the position id, under the key "id", to PositionDetailActivity.
                activity?.startActivity<PositionDetailActivity>("id" to item.id)
            }
        }
    }

    /**
     * Binds one teach-in row in item_invite_school, showing ll_lesson_in and hiding ll_work; a tap
     * opens TeachInActivity with the row's name, time, address, description and image as extras.
     */
    inner class PreachAdapter : BaseQuickAdapter<PreachEntity, BaseViewHolder>(R.layout.item_invite_school), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PreachEntity) {
            holder.getView<LinearLayout>(R.id.ll_lesson_in).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_work).visibility = View.GONE
            holder.setText(R.id.tv_school_company_name, item.companyName)
                .setText(R.id.tv_preach_time, item.time)
                .setText(R.id.tv_preach_address, item.address)
            holder.itemView.setOnClickListener {
                activity?.startActivity<TeachInActivity>(
                    "companyName" to item.companyName,
                    "time" to item.time,
                    "address" to item.address,
                    "desc" to item.description1,
                    "image" to item.image1
                )
            }
        }
    }

    companion object {
        private const val TYPE = "type"
        private const val TYPE_NAME = "type_name"

        /**
         * Packs type and typeName into the arguments; onViewCreated reads type back and throws if
         * the arguments are absent.
         */
        fun newInstance(type: Int, typeName: String): FirstSchoolInviteFragment {
            return FirstSchoolInviteFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE, type)
                    putString(TYPE_NAME, typeName)
                }
            }
        }
    }

}
