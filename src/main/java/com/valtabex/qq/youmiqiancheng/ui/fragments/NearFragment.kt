/*
 * Shows a paged list of job positions near the user, filtered by area, industry and several filter
 * options. onViewCreated takes the location and city from App, sets up the list and wires three
 * toggle checkboxes that open an area popup, an industry dialog or a filter dialog. Every filter
 * change, from a popup click or an EventBus event, updates the fragment's filter fields and then
 * calls onRefresh, which clears the list and restarts paging through getData. Load-more calls
 * getData for the next page, and its callback either replaces or appends rows. The inner adapters
 * bind position rows, area choices and tags.
 */
package com.valtabex.qq.youmiqiancheng.ui.fragments

import android.animation.Animator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.AreaDataEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.activities.LatestPositionActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PartWorkAreaActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.PositionDetailActivity
import com.valtabex.qq.youmiqiancheng.ui.util.closeFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showPCADialog
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import per.goweii.anylayer.Align
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 *附近职位
 */
class NearFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    //type 1 全国\城市选择 2 行业分类
    @JvmField
    var type: Int = 0
    /**
     * Index into App.regionEntity of the chosen area. A popup click sets it, and so does
     * LOCATION_SUCCESS when it finds the located city by name; PopupAreaAdapter marks the row at
     * this index.
     */
    @JvmField
    var workPosition: Int = 0 // 二级地区
    /**
     * Set from the first two comma parts of an INDUSTRY_SELECT event and 0 until then; both are
     * sent with every list request.
     */
    var hangyeType = 0
    var hangyeTypeParent = 0
    /**
     * Assigned only by initPopup, which runs when cb_all_city becomes checked.
     */
    private lateinit var anyLayer: Layer
    /**
     * Built lazily on first use through NewInstanceFactory, which instantiates WorkListViewModel
     * directly.
     */
    private val viewModel: WorkListViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            WorkListViewModel::class.java
        )
    }
    private val adapter: Adapter by lazy { Adapter() }

    /**
     * Area name sent as a search filter: the located city at view creation, later replaced by a
     * popup choice or a new location.
     */
    var searchArea: String = ""
    var hangyeName: String = ""
    var workType = "" // 职位分类
    var workTime = "" //工作时间
    var workLableName = "" // 工作性质：全职、兼职、实习
    var education = ""
    /**
     * Page number of the latest request, 1-based; 0 means nothing has been asked since the last
     * refresh, because getData increments it before sending.
     */
    private var pageNo = 0
    // Counts the list requests: an answer is taken only while its request is the latest.
    private var requests = 0
    /**
     * Coordinates as strings, read from App at view creation and again on LOCATION_SUCCESS.
     */
    var longitudeDto = ""
    var latitudeDto = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_near, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These must be set before initRecyclerView, because it calls onRefresh, which sends the
        // first request with them.
        latitudeDto = App.current_Lat // 纬度
        longitudeDto = App.current_Lon  //经度
        searchArea = App.LOCATION_CITY_NAME // 城市
        initRecyclerView()
        registerEvent()
        requireView().findViewById<ImageView>(R.id.iv_jz_area).setOnClickListener {
            activity?.startActivity<PartWorkAreaActivity>()
        }
        requireView().findViewById<ImageView>(R.id.iv_latest_position).setOnClickListener {
            activity?.startActivity<LatestPositionActivity>()
        }
        //全国按钮
        requireView().findViewById<CheckBox>(R.id.cb_all_city).setOnCheckedChangeListener { _, b ->
            if (b) {
                // type 1 makes the popup's onShow fill the area list and makes PopupAreaAdapter
                // mark the current choice.
                type = 1
                requireView().findViewById<CheckBox>(R.id.cb_all_city).paint.isFakeBoldText =
                    true
                //查看全国
                initPopup()
            } else {
                // Unchecking closes the popup, and the popup's onDismiss then resets all three
                // checkboxes.
                anyLayer.dismiss()
            }
        }
        //行业分类
        requireView().findViewById<CheckBox>(R.id.cb_industry_classify).setOnCheckedChangeListener { _, b ->
            if (b) {
                // type 2 is passed on to showPCADialog.
                type = 2
                requireView().findViewById<CheckBox>(R.id.cb_industry_classify).paint.isFakeBoldText =
                    true
                showPCADialog(requireActivity(),
                    requireView().findViewById(R.id.ll_near_top),
                    requireView().findViewById(R.id.cb_all_city),
                    requireView().findViewById(R.id.cb_industry_classify),
                    requireView().findViewById(R.id.cb_filter),
                    type
                )
            } else {
                closeFilterDialog()
            }
        }
//筛选
        requireView().findViewById<CheckBox>(R.id.cb_filter).setOnCheckedChangeListener { _, b ->
            if (b) {
                requireView().findViewById<CheckBox>(R.id.cb_filter).paint.isFakeBoldText =
                    true
                showFilterDialog(requireActivity(),
                    requireView().findViewById(R.id.ll_near_top),
                    requireView().findViewById(R.id.cb_all_city),
                    requireView().findViewById(R.id.cb_industry_classify),
                    requireView().findViewById(R.id.cb_filter)
                )
            } else {
                closeFilterDialog()
            }
        }
    }

    private fun initRecyclerView() {
        // The fragment itself is the refresh listener, so pulling down runs onRefresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout_frag_near)
            .setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Shown by the adapter whenever its data list is empty.
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
        // Each load-more trigger asks for the next page, because getData increments pageNo.
        adapter.loadMoreModule?.setOnLoadMoreListener { getData() }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        // Sends the first request as soon as the list is ready.
        onRefresh()
    }

    override fun onRefresh() {
        // The spinner is hidden at once. Load-more is disabled while the list is emptied so the
        // cleared list cannot trigger getData, and stopRefresh enables it again. pageNo 0 makes
        // the next getData ask for page 1.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout_frag_near)
            ?.apply { isRefreshing = false }
        adapter.loadMoreModule?.isEnableLoadMore = false
        adapter.setNewInstance(null)
        pageNo = 0
        getData()
    }

    private fun getData() {
        // Example: a refresh asks for page 1 and the answer replaces the rows. A load-more asks
        // for page 2 and the answer is appended. With totalPage 2, that answer also ends
        // load-more. If request 3 is pending and a refresh sends request 4, the answer to 3 is
        // dropped.
        pageNo++
        val request = ++requests
        viewModel.getNearPrefecture(
            searchArea, hangyeTypeParent,
            hangyeType, hangyeName, workType, workTime, workLableName, education,
            longitudeDto, latitudeDto, pageNo
        ) {
            // A refresh sent since then has reset pageNo: this answer belongs to the old list.
            if (request != requests) return@getNearPrefecture
            stopRefresh()
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // Only exact equality with pageNo ends loading; otherwise the module stays ready for
            // another page.
            if (it.totalPage == pageNo) { //列表数据加载完毕
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    /**
     * Ends both loading states after an answer. The spinner is hidden 800 ms later, load-more is
     * enabled again after onRefresh disabled it, and loadMoreComplete lets the module fire the
     * next request.
     */
    private fun stopRefresh() {
        // The answer can come after the view is gone (the view model outlives it).
        view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout_frag_near)
            ?.apply { postDelayed({ isRefreshing = false }, 800) }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    /**
     * 地区选择弹窗
     */
    private fun initPopup() {
        Log.i("tag1", "走了")
        // Anchored below the top bar ll_near_top, with its content clipped and kept inside.
        anyLayer = AnyLayer.popup(requireView().findViewById(R.id.ll_near_top))
            .contentClip(true)
            .direction(Align.Direction.VERTICAL)
            .horizontal(Align.Horizontal.CENTER)
            .vertical(Align.Vertical.BELOW)
            .inside(true)
            .contentView(R.layout.pop_select_condition)
            .backgroundColorRes(R.color.dialog_bg)
            .contentAnimator(object : Layer.AnimatorCreator {
                // The content slides in from the top and slides out the same way.
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createTopInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createTopOutAnim(target)
                }
            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                // The list is rebuilt each time the popup shows, but only for type 1. If
                // App.regionEntity is null, the list gets no adapter.
                override fun onShow(layer: Layer) {
                    val rv_select = layer.getView<RecyclerView>(R.id.rv_select)
                    val my_work_area = layer.getView<LinearLayout>(R.id.ll_industry)

                    rv_select.layoutManager = LinearLayoutManager(activity)
                    if (type == 1) {
                        rv_select.visibility = View.VISIBLE
                        my_work_area.visibility = View.GONE
                        App.regionEntity?.let {
                            val adapter = PopupAreaAdapter(App.regionEntity)
                            rv_select.adapter = adapter
                            adapter.setOnItemClickListener { _, _, position ->
                                workPosition = position
                                searchArea = App.regionEntity!![workPosition].name
                                requireView().findViewById<CheckBox>(R.id.cb_all_city).text =
                                    this@NearFragment.searchArea

                                onRefresh()
                                layer.dismiss()
                            }
                        }
                    }
                }

                override fun onDismiss(layer: Layer) {
                    // Runs on any dismissal. Unchecking a box that was checked fires its own
                    // listener, which calls closeFilterDialog for the other two boxes.
                    requireView().findViewById<CheckBox>(R.id.cb_all_city).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.cb_industry_classify).isChecked =
                        false
                    requireView().findViewById<CheckBox>(R.id.cb_filter).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.cb_all_city).paint.isFakeBoldText =
                        false
                    requireView().findViewById<CheckBox>(R.id.cb_industry_classify).paint.isFakeBoldText =
                        false
                    requireView().findViewById<CheckBox>(R.id.cb_filter).paint.isFakeBoldText =
                        false
                }
            })
        anyLayer.show()
    }

    /**
     * Handles filter, industry and location events on the main thread. Each handled case updates
     * fields and then reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.FILTER_CONFIRM -> {
                // Expects a list of at least four values in this order: work content, work nature,
                // work time and education. Each value is turned into text with a string template.
                val options = event.`object` as MutableList<*>
                workType = "${options[0]}"   //工作内容
                workLableName = "${options[1]}"
                workTime = "${options[2]}"
                education = "${options[3]}"
                onRefresh()
            }
            EventMessage.EventState.INDUSTRY_SELECT -> {
                // Expects "parent,type,name". For example, "3,12,name" gives hangyeTypeParent 3,
                // hangyeType 12 and hangyeName "name".
                val strs = (event.`object` as String).split(",")
                hangyeTypeParent = strs[0].toInt()
                hangyeType = strs[1].toInt()
                hangyeName = strs[2]
                onRefresh()
            }
            EventMessage.EventState.LOCATION_SUCCESS -> {
                requireView().findViewById<CheckBox>(R.id.cb_all_city).text =
                    App.LOCATION_CITY_NAME
                latitudeDto = App.current_Lat
                longitudeDto = App.current_Lon
                searchArea = App.LOCATION_CITY_NAME
                Log.i("mmmCi", App.LOCATION_CITY)
                // The area list arrives asynchronously. The loop stores the first index whose name
                // matches the located city and leaves workPosition unchanged if none does.
                // onRefresh below runs without waiting for it.
                viewModel.getAreaForCity(
                    App.LOCATION_CITY
                ) {
                    App.regionEntity = it
                    for (i in App.regionEntity!!.indices) {
                        if (App.LOCATION_CITY_NAME == App.regionEntity!![i].name) {
                            workPosition = i
                            break
                        }
                    }
                }
                onRefresh()
            }
            else -> {
            }
        }
    }

    /**
     * Implementing LoadMoreModule gives the adapter the loadMoreModule that the fragment uses for
     * paging.
     */
    inner class Adapter :
        BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_first_hot_work),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            val tv_work_position = holder.getView<TextView>(R.id.tv_work_position)
            val position_reward = holder.getView<TextView>(R.id.position_reward)
            val work_salary = holder.getView<TextView>(R.id.tv_roman_square_meter)
            val tv_employing_unit = holder.getView<TextView>(R.id.tv_employing_unit)
            val tv_work_distance = holder.getView<TextView>(R.id.tv_work_distance)
            val tv_work_region = holder.getView<TextView>(R.id.tv_work_region)
            val tv_employer_name = holder.getView<TextView>(R.id.tv_employer_name)
            val tv_position_status = holder.getView<TextView>(R.id.tv_position_status)
            val tv_company_icon = holder.getView<CircleImageView>(R.id.tv_company_icon)
            val rv_full_work_tag = holder.getView<RecyclerView>(R.id.rv_full_work_tag)
            val tv_part_work_tag = holder.getView<TextView>(R.id.tv_part_work_tag)
            // The entry award shows only when entryLable is 1.
            if (item.entryLable == 1) {
                position_reward.visibility = View.VISIBLE
                position_reward.text = "入职奖：${item.entryAward}"
            } else {
                position_reward.visibility = View.GONE
            }
            tv_work_position.text = item.workName
            tv_employing_unit.text = item.title
            tv_work_distance.text = item.distance
            tv_work_region.text = item.workAddress
            tv_employer_name.text = item.companyName
            tv_part_work_tag.text = "${item.salaryMethod}  |  ${item.prescription}"
            // The "delivered" status label shows only when delivered is "1".
            if (item.delivered == "1") {
                tv_position_status.text = "已投递"
                tv_position_status.visibility = View.VISIBLE
            } else {
                tv_position_status.visibility = View.GONE
            }
            // faceMethod 1 shows "negotiable" instead of the monthly salary.
            if (item.faceMethod == 1) {
                work_salary.text = "面议"
            } else {
                work_salary.text = item.monthlySalary
            }
            loadImage(item.image, tv_company_icon)
            // This list always shows the bottom line and hides the recommendation block.
            holder.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE
            holder.itemView.setOnClickListener {
                activity?.startActivity<PositionDetailActivity>("id" to item.id)
            }
            // A part-time item shows a salary-method and prescription line; any other item shows
            // its labels as tags instead.
            if (item.workType == "兼职") {
                rv_full_work_tag.visibility = View.GONE
                tv_part_work_tag.visibility = View.VISIBLE
            } else {
                tv_part_work_tag.visibility = View.GONE
                rv_full_work_tag.visibility = View.VISIBLE
                if (item.workLableName.isNullOrBlank()) {
                    rv_full_work_tag.visibility = View.GONE
                } else {
                    // The tags come from splitting workLableName on commas. A new adapter and a
                    // new FlexboxLayoutManager are set on every bind, and the lazy local is
                    // created on its first use in the line after next.
                    val tagAdapter by lazy { LazyAdapter(item.workLableName?.split(",") as MutableList<String>) }
                    rv_full_work_tag.layoutManager = FlexboxLayoutManager(activity)
                    rv_full_work_tag.adapter = tagAdapter
                }
            }
        }
    }

    /**
     * Lists the areas in the popup and highlights the row at workPosition in red, with a check
     * icon.
     */
    inner class PopupAreaAdapter(data: MutableList<AreaDataEntity>?) :
        BaseQuickAdapter<AreaDataEntity, BaseViewHolder>(
            R.layout.item_condition_select,
            data
        ) {
        override fun convert(holder: BaseViewHolder, item: AreaDataEntity) {
            val name = holder.getView<TextView>(R.id.name)
            name.text = item.name
            // Only type 1 changes the colour and the icon; for other types, rows keep whatever
            // styling they had.
            when (type) {
                1 -> {
                    if (workPosition == holder.adapterPosition) {
                        name.textColor =
                            this@NearFragment.resources.getColor(R.color.red)
                        holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                    } else {
                        name.textColor =
                            this@NearFragment.resources.getColor(R.color.textColorTwo)
                        holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Binds one tag string per chip in a position's tag list.
     */
    inner class LazyAdapter(data: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_position_detail, data) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tag, item)
        }
    }
}
