/*
 * Shows a paged list of positions near the user, with pull-to-refresh and load-more, narrowed by
 * work area, industry and extra filters. onCreate takes the start location and city from App and
 * wires three checkboxes that open the area popup or the shared industry and filter dialogs. Each
 * filter change comes back by a popup click or an EventBus message, updates the filter fields and
 * calls onRefresh. onRefresh resets paging and calls getData, which sends every filter field with
 * pageNo to WorkListViewModel. The callback then replaces or appends the adapter data, so the
 * filter fields are read again on every request.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.AreaDataEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.ui.util.closeFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showFilterDialog
import com.valtabex.qq.youmiqiancheng.ui.util.showPCADialog
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_near_hot_work.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import per.goweii.anylayer.Align
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 *附近热招列表
 */
class NearHotWorkActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built straight from the factory, not through a ViewModelStore, so each activity instance
     * makes its own on first use.
     */
    private val viewModel: WorkListViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }
    /**
     * Lazy, so the adapter is created when initRecycleCompany first reads it.
     */
    private val adapter by lazy { Adapter() }
    /**
     * Last page requested. onRefresh sets it to 0 and getData increments it before each request,
     * so the first request is page 1.
     */
    private var pageNo = 0
   private lateinit var anyLayer:Layer
    /**
     * Set just before a popup or dialog opens. PopupAreaAdapter and the popup's onShow read it to
     * decide what to show.
     */
    private var type = 0     //1地区 2行业
    /**
     * Area names shown in the area popup, refilled each time it opens. An item's index here
     * matches its row position.
     */
    private var typeList = mutableListOf<String>()
    /**
     * Index of the chosen area, used to highlight that row when the popup opens again.
     */
    private var workPosition = 0
    var searchArea = ""          //工作地点
    var hangyeName = ""          //行业
    var hangyeTypeParent = 0     //  行业id
    var hangyeType = 0          //  行业id
    var workType = ""           //工作类型
    var workTime = ""           //工作时间
    var workLableName = ""      //福利待遇
    var education = ""          //学历
    private var areaEntity: List<AreaDataEntity>? = null

    var longitudeDto = ""       //经度
    var latitudeDto = ""        //纬度

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_near_hot_work)
        setActionBarTitle("附近热招")
        registerEvent()
        latitudeDto = App.current_Lat
        longitudeDto = App.current_Lon
        searchArea = App.LOCATION_CITY_NAME
        cb_work_area.text = App.LOCATION_CITY_NAME       //默认选中当前城市
        initRecycleCompany()

        // Checking opens the area popup after marking type 1. Unchecking dismisses the layer built
        // by initPopup.
        cb_work_area.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                this.type = 1
                cb_work_area.paint.isFakeBoldText = true
                initPopup()
            } else {
                anyLayer.dismiss()
            }
        }
        cb_industry_classify.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                this.type = 2
                cb_industry_classify.paint.isFakeBoldText = true
                // Industry selection goes through the shared dialog, with type 2. The result
                // arrives later as an INDUSTRY_SELECT event.
                showPCADialog(this, this.llTopNearHot, this.cb_work_area, this.cb_industry_classify, this.cb_filter, this.type)
            } else {
                closeFilterDialog()
            }
        }
        cb_filter.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_filter.paint.isFakeBoldText = true
                // The chosen filters come back as a FILTER_CONFIRM event, handled in
                // onMessageEvent.
                showFilterDialog(this, this.llTopNearHot, this.cb_work_area, this.cb_industry_classify, this.cb_filter)
            } else {
                closeFilterDialog()
            }
        }
    }

    /**
     * Wires the list, the refresh gesture and load-more, then starts the first load through
     * onRefresh.
     */
    private fun initRecycleCompany() {
        refreshLayout_near.setOnRefreshListener(this)
        recyclerView_hot.layoutManager = LinearLayoutManager(this)
        recyclerView_hot.adapter = adapter

        adapter.run {
            // This view appears whenever the list holds no items, for example right after
            // onRefresh clears it.
            adapter.setEmptyView(View.inflate(this@NearHotWorkActivity, R.layout.empty_data_layout, null))
            //上拉加载
            loadMoreModule?.setOnLoadMoreListener {
                getData()
            }
            // Turns load-more off when the loaded items do not fill the screen, so a short list
            // does not trigger extra page requests.
            loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        }
        onRefresh()
    }

    /**
     * Every filter change ends here. Load-more is turned off and the list is cleared, so an old
     * page cannot append to the new results. stopRefresh turns load-more back on when the reply
     * arrives.
     */
    override fun onRefresh() {
        refreshLayout_near?.isRefreshing = true
        adapter.loadMoreModule?.isEnableLoadMore = false   //停止上拉加载
        adapter.setNewInstance(null)
        pageNo = 0
        getData()
    }

    /**
     * Requests page pageNo with the current filters. For example, after a refresh the request is
     * page 1 and replaces the list. A load-more then asks for page 2, which is appended.
     */
    private fun getData() {
        pageNo++
        val page = pageNo
        viewModel.getFirstHotAreaWorkData(searchArea, hangyeTypeParent, hangyeType, hangyeName, workType, workTime, workLableName, education, longitudeDto, latitudeDto, pageNo) {
            // A page asked for before a refresh or filter change restarted the paging is dropped.
            if (page != pageNo) return@getFirstHotAreaWorkData
            //关闭刷新。停止加载
            stopRefresh()
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // If the server reports totalPage 3, the reply for page 3 marks load-more as ended, so
            // no page 4 is requested. It runs after stopRefresh, so the end state is not
            // overwritten.
            if (it.totalPage == pageNo) adapter.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * Called on every reply before the data is applied. It reverses what onRefresh disabled.
     */
    private fun stopRefresh() {
        refreshLayout_near?.let {
            // The spinner is hidden 800 ms later rather than at once.
            it.postDelayed(Runnable { // 延迟关闭刷新动画
                it.isRefreshing = false
            }, 800)
        }
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()
    }

    /**
     * Row adapter for positions. Mixing in LoadMoreModule provides the loadMoreModule used for
     * paging.
     */
    inner class Adapter :
        BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_first_hot_work), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            var tv_work_position = holder.getView<TextView>(R.id.tv_work_position)
            var tv_monthlySalary = holder.getView<TextView>(R.id.tv_monthlySalary)
            var tv_employing_unit = holder.getView<TextView>(R.id.tv_employing_unit)
            var tv_work_distance = holder.getView<TextView>(R.id.tv_work_distance)
            var tv_work_region = holder.getView<TextView>(R.id.tv_work_region)
            var tv_companyName = holder.getView<TextView>(R.id.tv_companyName)
            var tv_position_status = holder.getView<TextView>(R.id.tv_position_status)
            var tv_company_icon = holder.getView<CircleImageView>(R.id.tv_company_icon)
            item.image.loadImage(tv_company_icon)
            tv_work_position?.text = item.workName
            tv_monthlySalary?.text = item.monthlySalary
            tv_employing_unit?.text = item.title
            tv_work_distance?.text = item.distance
            tv_work_region?.text = item.workAddress
            tv_companyName?.text = item.companyName
            // Only the value "1" shows the delivered label. Any other value hides it, and both
            // branches are set because row views are reused.
            if (item.delivered == "1") {
                tv_position_status?.text = "已投递"
                tv_position_status.visibility = View.VISIBLE
            } else {
                tv_position_status.visibility = View.GONE
            }
            // The item layout is shared. These lines show the bottom line and hide the
            // recommendation block and reward for this screen.
            holder.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE
            holder.getView<TextView>(R.id.position_reward).visibility = View.GONE
            holder.setText(R.id.tv_work_position, item.workName)
                .setText(R.id.tv_employing_unit, item.title)
                .setText(R.id.tv_companyName, item.companyName)

            // Opens the detail screen with the position id under the extra key "id".
            holder.itemView.setOnClickListener {
                startActivity<PositionDetailActivity>("id" to item.id)
            }
        }
    }

    /**
     * Builds a new popup under the top bar each time the area box is checked. It shows with a top
     * slide animation and replaces the previous anyLayer.
     */
    private fun initPopup() {
        anyLayer =AnyLayer.popup(llTopNearHot)
            .contentClip(true)
            .direction(Align.Direction.VERTICAL)
            .horizontal(Align.Horizontal.CENTER)
            .vertical(Align.Vertical.BELOW)
            .inside(true)
            .contentView(R.layout.pop_select_condition)
            .backgroundColorRes(R.color.dialog_bg)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createTopInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createTopOutAnim(target)
                }
            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    val rv_select = layer.getView<RecyclerView>(R.id.rv_select)
                    val ll_industry = layer.getView<LinearLayout>(R.id.ll_industry)
                    rv_select.layoutManager = LinearLayoutManager(this@NearHotWorkActivity)
                    // Only type 1 fills the list. type is set to 1 just before initPopup is
                    // called.
                    if (type == 1) {
                        typeList.clear()
                        rv_select.visibility = View.VISIBLE
                        ll_industry.visibility = View.GONE
                        if (App.regionEntity != null) {
                            // The names come from App.regionEntity. When it is null the list stays
                            // hidden, and no adapter is attached.
                            App.regionEntity!!.forEach { typeList.add(it.name) }
                            val adapter = PopupAreaAdapter(typeList)
                            rv_select.adapter = adapter
                            // A tap stores the index for highlighting, copies the name into
                            // searchArea, reloads from page 1 and closes the popup.
                            adapter.setOnItemClickListener { _, _, position: Int ->
                                cb_work_area.text = adapter.data.get(position)
                                workPosition = position
                                searchArea = typeList.get(workPosition)
                                onRefresh()
                                layer.dismiss()
                            }
                        }
                    }
                }

                // However the popup closes, all three boxes are unchecked and unbolded. Unchecking
                // cb_work_area here fires its listener again, which calls dismiss on this layer.
                override fun onDismiss(layer: Layer) {
                    cb_work_area.isChecked = false
                    cb_industry_classify.isChecked = false
                    cb_filter.isChecked = false
                    cb_work_area.paint.isFakeBoldText = false
                    cb_industry_classify.paint.isFakeBoldText = false
                    cb_filter.paint.isFakeBoldText = false
                }
            })
           anyLayer.show()
    }

    /**
     * Lists area names, with red text and a check icon on the row at workPosition.
     */
    inner class PopupAreaAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_condition_select, list) {

        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.name).text = item
            when (type) {
                1 -> {//工作地点
                    // For example, with workPosition 2 only the third row turns red. Other rows
                    // are reset explicitly because holders are recycled.
                    if (workPosition == holder.adapterPosition) {
                        holder.getView<TextView>(R.id.name).textColor =
                            this@NearHotWorkActivity.resources.getColor(R.color.red)
                        holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                    } else {
                        holder.getView<TextView>(R.id.name).textColor =
                            this@NearHotWorkActivity.resources.getColor(R.color.textColorTwo)
                        holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the fields and the list can be changed directly. The
     * subscription is made by registerEvent in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.state) {
            EventMessage.EventState.INDUSTRY_SELECT -> {
                // Expects a comma-separated "parentId,id,name". For example, "3,15,Sales" sets
                // hangyeTypeParent 3, hangyeType 15 and hangyeName "Sales".
                var mItem = (event.`object` as String).split(",")
                hangyeTypeParent = mItem[0].toInt()
                hangyeType = mItem[1].toInt()
                hangyeName = mItem[2]
                onRefresh()
            }
           EventMessage.EventState.FILTER_CONFIRM->{
                // The list order is work type, welfare label, work time, education. Index 1 goes
                // to workLableName and index 2 to workTime.
                var mItem = event.`object` as MutableList<*>
                workType = mItem[0].toString()
                workLableName = mItem[1].toString()
                workTime = mItem[2].toString()
                education = mItem[3].toString()
             onRefresh()
            }
            else -> {}
        }
    }
}
