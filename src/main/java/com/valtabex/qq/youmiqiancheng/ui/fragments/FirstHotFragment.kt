/*
 * Shows a paged list of job positions for the category passed in the fragment's arguments. The
 * first view creation, pull-to-refresh, and filter or location events all go through onRefresh,
 * which clears the list and restarts at page one, while scrolling to the end calls getData for the
 * next page. getData sends every current filter field and the page number to WorkListViewModel.
 * Its callback either replaces or appends rows in the inner Adapter, which binds each position to
 * a row and opens its detail screen on tap.
 */
package com.valtabex.qq.youmiqiancheng.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_first_hot.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class FirstHotFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private const val TYPE = "type"
        private const val TYPE_NAME = "type_name"
        /**
         * The type is stored under TYPE and read back by getData on every request, so a fragment
         * made without these arguments fails there.
         */
        fun newInstance(type: Int, typeName: String): FirstHotFragment {
            val fragment = FirstHotFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            bundle.putString(TYPE_NAME, typeName)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Overwritten from the TYPE argument at the start of each request, so a value set from outside
     * lasts only until the next load.
     */
    var category: Int = 0
    /**
     * Set together with hangyeTypeParent and hangyeName by an INDUSTRY_SELECT event; all three
     * stay 0 or empty until one arrives.
     */
    var hangyeType: Int = 0//类型
    var hangyeTypeParent: Int = 0//父类型int


    /**
     * Last page asked for: 0 after a refresh, so the next request is page 1 and replaces the list;
     * each load-more raises it by one and appends.
     */
    private var pageNo: Int = 0
    // Counts the list requests: an answer is taken only while its request is the latest.
    private var requests: Int = 0
    private val viewModel: WorkListViewModel by lazy { ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java) }
    private val adapter: Adapter by lazy { Adapter() }

    /**
     * Filter values sent with every request; they stay empty until onViewCreated or an event sets
     * them.
     */
    var region: String = ""
    var hangyeName: String = ""
    var workType: String = ""
    var workTime: String = ""
    var workLableName: String = ""
    var education: String = ""
    var longitudeDto: String = ""
    var latitudeDto: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_first_hot, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Location is copied before initRecyclerView because that ends in onRefresh, whose first
        // request already uses region and coordinates.
        latitudeDto = App.current_Lat
        longitudeDto = App.current_Lon
        region = App.CITY_NAME

        registerEvent()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        refreshLayout_first.setOnRefreshListener(this)
        recyclerView.apply { layoutManager = LinearLayoutManager(activity) }

        recyclerView.adapter = adapter

        val emptyView = View.inflate(activity, R.layout.empty_data_layout, null)
        adapter.setEmptyView(emptyView)



        // Load-more calls getData without resetting pageNo, so each scroll to the end asks for the
        // following page.
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        onRefresh()
    }

    override fun onRefresh() {
        refreshLayout_first?.isRefreshing = true
        // Load-more stays off while the list is rebuilt and is turned back on in stopRefresh once
        // an answer is taken, so a scroll cannot request page 2 before page 1 arrives.
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        pageNo = 0
        getData()
    }

    private fun getData() {
        pageNo++
        val request = ++requests
        arguments!!.getInt(TYPE).also { category = it }

        Log.i("number", category.toString() + "")

        viewModel.getFirstPagePositionList(
            region,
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
            pageNo
        ) { page ->
            // A refresh sent since then has reset pageNo: this answer belongs to the old list.
            if (request != requests) return@getFirstPagePositionList
            // Hides the spinner and re-enables load-more for every accepted answer, whether it is
            // the first page or a later one.
            stopRefresh()
            Log.i("Page==", page.totalPage.toString() + "")
            if (pageNo == 1) {// First Page
                adapter.setNewInstance(page.list)
            } else {
                // Later pages are appended, and the list is forced non-null here.
                adapter.addData(page.list!!)
            }
            if (page.totalPage == pageNo) {
                // With totalPage 3, answers for pages 1, 2 and 3 arrive in turn, and the third one
                // ends load-more so no fourth page is requested.
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    private fun stopRefresh() {
        refreshLayout_first?.apply {
            // The spinner is hidden 800 ms later rather than at once, and the ?. skips this when
            // the layout reference is null.
            postDelayed({
                isRefreshing = false
            }, 800)
        }

        adapter.loadMoreModule?.isEnableLoadMore = true
        // loadMoreComplete marks the current load as done so the next scroll to the end can fire
        // the listener again.
        adapter.loadMoreModule?.loadMoreComplete()
    }

    /*筛选*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.INDUSTRY_SELECT -> {//第一层选择的数据
                // The payload must be a comma-separated string whose first two parts are integers;
                // "3,12,X" gives parent 3, type 12 and name "X", and a shorter or non-numeric
                // string throws.
                val hangyename = event.`object` as String
                val split = hangyename.split(",")
                hangyeTypeParent = split[0].toInt()
                hangyeType = split[1].toInt()
                hangyeName = split[2]

                onRefresh()
            }
            EventMessage.EventState.FILTER_CONFIRM -> {
                // Expects at least four items read by position; the second goes to workLableName
                // and the third to workTime.
                val objects = event.`object` as MutableList<*>

                workType = "${objects[0]}"
                workLableName = "${objects[1]}"
                workTime = "${objects[2]}"
                education = "${objects[3]}"

                onRefresh()
            }
            EventMessage.EventState.LOCATION_SUCCESS -> {
                // Takes the position App has stored after it reports a fix, so the list restarts
                // at page 1 for the new place.
                latitudeDto = App.current_Lat
                longitudeDto = App.current_Lon
                region = App.CITY_NAME
                onRefresh()
            }
            else -> {}
        }
    }

    /**
     * Inner so a tap can reach the fragment's activity; LoadMoreModule provides the loadMoreModule
     * used for paging.
     */
    inner class Adapter :
        BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_first_hot_work),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            val stvZxjTag = holder.getView<ShapeTextView>(R.id.stv_zxj_tag)
            val tvWorkPosition = holder.getView<TextView>(R.id.tv_work_position)
            val positionReward = holder.getView<TextView>(R.id.position_reward)
            val tvSalary = holder.getView<TextView>(R.id.tv_salary)
            val tvEmployingUnit = holder.getView<TextView>(R.id.tv_employing_unit)
            val tvWorkDistance = holder.getView<TextView>(R.id.tv_work_distance)
            val tvWorkRegion = holder.getView<TextView>(R.id.tv_work_region)
            val tvCompanyName = holder.getView<TextView>(R.id.tv_company_name)
            val tvPositionStatus = holder.getView<TextView>(R.id.tv_position_status)
            val tvCompanyIcon = holder.getView<CircleImageView>(R.id.tv_company_icon)
            val vFirstBottomLine = holder.getView<View>(R.id.v_first_bottom_line)

            vFirstBottomLine.visibility = View.VISIBLE
            item.image.loadImage(tvCompanyIcon)
            // Every branch sets both reward views because rows are reused and would otherwise keep
            // the last item's state: 1 shows the entry reward, 2 shows the tag, and any other
            // value hides both.
            if (item?.entryLable == 1) {
                positionReward.visibility = View.VISIBLE
                stvZxjTag.visibility = View.GONE
                positionReward.text = "入职奖：" + item?.entryAward
            } else if (item?.entryLable == 2) {
                stvZxjTag.visibility = View.VISIBLE
                positionReward.visibility = View.GONE
            } else {
                positionReward.visibility = View.GONE
                stvZxjTag.visibility = View.GONE
            }

            tvWorkPosition.text = item?.workName
            tvEmployingUnit.text = item?.title
            tvWorkDistance.text = item?.distance
            tvWorkRegion.text = item?.workAddress
            tvCompanyName.text = item?.companyName
            // delivered is compared as the text "1"; any other value, null included, hides the
            // status.
            if (item?.delivered == "1") {
                tvPositionStatus.text = "已投递"
                tvPositionStatus.visibility = View.VISIBLE
            } else {
                tvPositionStatus.visibility = View.GONE
            }

            // faceMethod 1 shows a negotiable label instead of the salary; otherwise monthlySalary
            // is shown as given.
            if (item?.faceMethod == 1) {
                tvSalary.text = "面议"
            } else {
                tvSalary.text = item.monthlySalary

            }
            // The listener is set again on each bind so a reused row opens the item it now shows;
            // nothing opens while the fragment has no activity.
            holder.itemView.setOnClickListener {
                activity?.let { it1 ->
                    it1.startActivity<PositionDetailActivity>("id" to item.id)
                }
            }
        }

    }
}
