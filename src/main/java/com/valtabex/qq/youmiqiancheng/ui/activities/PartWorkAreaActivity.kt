/*
 * Shows a paged, pull-to-refresh list of nearby part-time positions, narrowed by two dropdown
 * filters whose options arrive from WorkListViewModel. Checking either top check box sets the
 * shared `type` flag and opens a popup. The popup fills `typeList` from the matching option list.
 * Picking a row stores the chosen text and row position, then restarts loading from page 1. Paging
 * is driven by `pageNo`: onRefresh resets it to zero, getData increments it before each request,
 * and the adapter's load-more hook calls getData again. The popup adapter reads `type` and the
 * stored positions to mark the current choice.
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

import com.valtabex.android.common.loadImage
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.api.SalaryTypeEntity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_part_work_area.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

import per.goweii.anylayer.Align
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class PartWorkAreaActivity : BaseActionBarActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Reassigned with a fresh popup every time a filter box is checked; the unchecked branches
     * dismiss whichever popup was built last.
     */
    private lateinit var anyLayer: Layer
    /**
     * Option lists stay null until the getTypeAndTimeDta callback runs, so a popup opened before
     * then shows no rows.
     */
    var salaryTypeEntity: MutableList<SalaryTypeEntity>? = null
    var timeValidityEntity: MutableList<SalaryTypeEntity>? = null

    /**
     * Last page requested; zero means none yet, and because getData pre-increments, the first
     * request asks for page 1.
     */
    private var pageNo = 0
    /**
     * Set to 1 by the validity box and 2 by the settlement box before the popup opens; onShow, the
     * item click handler and PopupAdapter.convert all branch on it.
     */
    internal var type = 0
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }
    private val adapter by lazy {
        Adapter()
    }

    /**
     * Row index highlighted in each popup; both start at 0, so the first row shows as selected
     * before any pick.
     */
    internal var validityPosition = 0
    internal var settlementPosition = 0
    /**
     * These starting entries are cleared in onShow before the popup adapter is created, so the
     * popup lists only names from the fetched options.
     */
    internal var typeList = mutableListOf<String>("不限", "长期", "短期")
    var region = "青岛市黄岛区"

    //薪资方式
    var salaryMethod = ""
    //用工时效
    var timeSpeed = ""
    var longitudeDto = ""
    var latitudeDto = ""
    /**
     * Sent unchanged as the work-type argument of every page request.
     */
    var workType = "兼职"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_part_work_area)
        setActionBarTitle("兼职专区")
        // Coordinates are copied once at creation, so later changes to the App values do not reach
        // these requests.
        latitudeDto = App.current_Lat
        longitudeDto = App.current_Lon
        initRecycleCompany()

        viewModel.getTypeAndTimeDta {
            timeValidityEntity = it.time
            salaryTypeEntity = it.metheod
        }

        // `type` must be set before initPopup because onShow reads it to choose which options to
        // list.
        cb_part_validity.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                type = 1
                cb_part_validity.paint.isFakeBoldText = true
                initPopup()
            } else {
                anyLayer.dismiss()
            }
        }
        cb_settlement_type.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                type = 2
                cb_settlement_type.paint.isFakeBoldText = true
                initPopup()
            } else {
                anyLayer.dismiss()
            }
        }

    }

    private fun initRecycleCompany() {
        refreshLayout_part_work.setOnRefreshListener(this@PartWorkAreaActivity)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The empty view is shown by the adapter whenever its data is empty, including right after
        // a refresh clears the list.
        adapter.setEmptyView(View.inflate(this, R.layout.empty_data_layout, null))
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getData()
        }
        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
        // Starts the first load as soon as the list is wired up.
        onRefresh()
    }

    override fun onRefresh() {
        refreshLayout_part_work?.isRefreshing = true
        // Load-more stays off while a refresh is in flight, so reaching the bottom of the old list
        // cannot request page 2 against the reset counter.
        adapter.loadMoreModule?.isEnableLoadMore = false
        // Clears the rows so page 1 starts from an empty list.
        adapter.setNewInstance(null)
        pageNo = 0
        getData()

    }

    private fun getData() {
        pageNo++
        val page = pageNo
        viewModel.getNearPartWorkPrefecture(App.LOCATION_CITY + App.LOCATION_CITY_NAME, salaryMethod, timeSpeed, longitudeDto, latitudeDto, pageNo, workType) {
            // A page asked for before a refresh reset the counter is stale and dropped.
            if (page != pageNo) return@getNearPartWorkPrefecture
            stopRefresh()
            // Page 1 replaces the list and later pages append.
            if (pageNo == 1) {
                adapter.setNewInstance(it.list)
            } else {
                adapter.addData(it.list)
            }
            // Only an exact match with totalPage ends paging; loadMoreEnd(false) keeps the
            // end-of-list footer visible. Because it runs after stopRefresh re-enables loading,
            // the end state wins on the last page.
            if (it.totalPage == pageNo) {
                adapter.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    private fun stopRefresh() {
        // The spinner is hidden 800 ms later, while load-more is re-enabled and marked complete at
        // once so the next scroll to the bottom can call getData.
        refreshLayout_part_work?.postDelayed({
            refreshLayout_part_work?.isRefreshing = false
        }, 800)
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreComplete()

    }


    private fun initPopup() {
        // Anchored below llTopPart, clipped to the area under it and sliding in from the top.
        anyLayer = AnyLayer.popup(llTopPart)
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
                    // Both boxes are reset regardless of which one opened the popup, so a row pick
                    // and an outside dismissal end in the same unchecked, non-bold state.
                    override fun onDismiss(layer: Layer) {
                        cb_part_validity.isChecked = false
                        cb_settlement_type.isChecked = false
                        cb_part_validity.paint.isFakeBoldText = false
                        cb_settlement_type.paint.isFakeBoldText = false
                    }

                    override fun onShow(layer: Layer) {

                        // typeList is shared across both popups, so it is rebuilt from the entity
                        // names for the current `type` on every show.
                        typeList.clear()
                        if (type == 1) {
                            timeValidityEntity?.forEach {
                                typeList.add(it.name)
                            }
                        } else {
                            salaryTypeEntity?.forEach {
                                typeList.add(it.name)
                            }
                        }
                        val recyclerView = layer.getView<RecyclerView>(R.id.rv_select)
                        recyclerView.layoutManager = LinearLayoutManager(this@PartWorkAreaActivity)
                        val adapter = PopupAdapter(typeList)
                        recyclerView.adapter = adapter
                        // A pick updates the box label, the stored row index and the filter text,
                        // reloads from page 1, then closes the popup.
                        adapter.setOnItemClickListener { _, _, position ->
                            if (type == 1) {
                                cb_part_validity.text = adapter.data[position]
                                validityPosition = position
                                timeSpeed = adapter.data[position]
                                onRefresh()
                            } else {
                                cb_settlement_type.text = adapter.data[position]
                                settlementPosition = position
                                salaryMethod = adapter.data[position]
                                onRefresh()

                            }
                            layer.dismiss()
                        }

                    }
                })
        anyLayer.show()
    }

    inner class PopupAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_condition_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.name).text = item
            // Each row compares its adapter position with the stored index for the active filter;
            // with validityPosition = 2, the third row turns red and shows the check icon while
            // the others use textColorTwo and hide it.
            if (type == 1) {
                if (validityPosition == holder.adapterPosition) {
                    holder.getView<TextView>(R.id.name).textColor = resources.getColor(R.color.red)
                    holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.name).textColor = resources.getColor(R.color.textColorTwo)
                    holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
                }
            } else {
                if (settlementPosition == holder.adapterPosition) {
                    holder.getView<TextView>(R.id.name).textColor = resources.getColor(R.color.red)
                    holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.name).textColor = resources.getColor(R.color.textColorTwo)
                    holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
                }


            }

        }

    }

    /**
     * Implementing LoadMoreModule gives this adapter the loadMoreModule that initRecycleCompany,
     * onRefresh and getData configure.
     */
    inner class Adapter : BaseQuickAdapter<PositionListData, BaseViewHolder>(R.layout.item_first_hot_work), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PositionListData) {
            //职位名称
            val positionName = holder.getView<TextView>(R.id.tv_work_position)
            //入职奖
            val reward = holder.getView<TextView>(R.id.position_reward)
            //职位工资
            val position_salary = holder.getView<TextView>(R.id.position_salary)
            //用工单位
            val employing_unit = holder.getView<TextView>(R.id.tv_employing_unit)
            //距离
            val mile = holder.getView<TextView>(R.id.tv_work_distance)
            //区域
            val address = holder.getView<TextView>(R.id.tv_work_region)
            //公司名称
            val company_name = holder.getView<TextView>(R.id.tv_company_name)
            //职位状态
            val tv_position_status = holder.getView<TextView>(R.id.tv_position_status)
            //公司logo
            val tv_company_icon = holder.getView<CircleImageView>(R.id.tv_company_icon)

            // The reward label appears only when entryLable is 1, showing entryAward after the
            // prefix.
            if (item.entryLable == 1) {
                reward.visibility = View.VISIBLE
                //入职奖
                reward.text = "入职奖：${item.entryAward}"
            } else {
                reward.visibility = View.GONE

            }

            loadImage(item.image, tv_company_icon)
            positionName.text = item.workName
            position_salary.text = item.monthlySalary
            employing_unit.text = item.title
            mile.text = item.distance
            address.text = item.workAddress
            company_name.text = item.companyName
            // The status label appears only when delivered is the string "1".
            if (item.delivered == "1") {
                tv_position_status.text = "已投递"
                tv_position_status.visibility = View.VISIBLE
            } else {
                tv_position_status.visibility = View.GONE
            }

            // Every row in this list shows its bottom divider and hides the ll_tuijian block.
            holder.getView<View>(R.id.v_bottom_line).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_tuijian).visibility = View.GONE
            holder.itemView.setOnClickListener {
                // Opens the detail screen with the position id and a type extra of 2.
                startActivity<PositionDetailActivity>("id" to item.id, "type" to 2)
            }

        }

    }


}
