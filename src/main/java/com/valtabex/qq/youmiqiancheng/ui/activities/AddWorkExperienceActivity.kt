/*
 * Collects one work-experience entry (company, start and optional end date, position, description)
 * and sends it through ResumeViewModel. On open it requests the position list into
 * App.workPositionEntity; the position field opens a chooser only once that list has arrived. Each
 * date field builds a fresh day-precision picker and passes itself as the view to fill. Both save
 * buttons run the same checks in the same order, where an untouched field is caught by comparing
 * its text with its placeholder. One save button closes the screen with a result code, and the
 * other clears the form for another entry.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.animation.Animator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.showReleasePosition
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.ResumeViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_add_work_experience.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class AddWorkExperienceActivity : BaseActionBarActivity() {

    /**
     * Shared by both date fields and replaced on every tap by selectTime(); the field a picker
     * writes to is the view handed to show(), not anything stored here.
     */
    private var pvTime: TimePickerView? = null
    /**
     * Created on first use by calling the factory directly, so this instance is owned by the
     * activity object itself rather than held in its ViewModelStore.
     */
    private val viewModel: ResumeViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ResumeViewModel::class.java)
    }
    /**
     * Row indexes chosen in the two-level position dialog; the adapters compare against them on
     * every bind to decide the highlight, so both start by highlighting row 0.
     */
    var positionFirstPosition = 0
    var positionSecondPosition = 0
    /**
     * Replaced with a new list each time the position dialog opens; each adapter keeps the list
     * object it was given.
     */
    var typeList = mutableListOf<String>("全青岛", "市南区", "市北区", "崂山区", "李沧区")

    var companyName: String = ""
    var workIn = ""
    var workName = ""
    var work = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_work_experience)
        setActionBarTitle("工作经历")
        // Arguments are passed through as given; the callback stores the result globally, and the
        // position field's click handler checks that store.
        viewModel.getPositionList(1, 1) {
            App.workPositionEntity = it
        }


        tv_select_position.setOnClickListener {
            closeSoftKeyInput(this)
            // Until the list has loaded, tapping the position field only hides the keyboard and
            // nothing opens.
            if (App.workPositionEntity != null) {

                showReleasePosition(this, tv_select_position)
            }
        }

        // A new picker is built before each show so the range's upper bound is today's date at the
        // moment of the tap.
        tv_select_start_time.setOnClickListener {
            closeSoftKeyInput(this)
            selectTime()
            pvTime?.show(tv_select_start_time)
        }

        tv_select_end_time.setOnClickListener {
            closeSoftKeyInput(this)
            selectTime()
            pvTime?.show(tv_select_end_time)
        }

        tv_input_intro.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Whitespace-only text counts as zero, so "   " shows 0/200 while " a " shows 3/200,
            // since non-blank text reports its full length including spaces.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isBlank()) {
                    text_number.text = "0/200字"
                } else {
                    text_number.text = "${s.length}/200字"
                }
            }
        })
        // Checks stop at the first failure and show one toast, so with an empty company name and
        // no start date only the company message appears.
        save_work.setOnClickListener {
            companyName = tv_company_name.getText().toString()
            workIn = tv_select_start_time.getText().toString()
            workName = tv_select_position.getText().toString()
            work = tv_input_intro.getText().toString()
            if (companyName.isBlank()) {
                showToast("请输入公司名称")
            } else if (workIn == "入职时间") {
                showToast("请选择入职时间")
            } else if (workName == "请选择") {
                showToast("请选择所在职位")
            } else if (work.isBlank()) {
                showToast("请输入工作内容")
            } else {
                // A picked end date goes with the start date as one comma-joined string, as the
                // education screen sends its study time.
                if (tv_select_end_time.text.toString() != "离职时间") workIn += "," + tv_select_end_time.text
                // Argument order here is company, description, dates, position, which differs from
                // the order the fields were read in above.
                viewModel.resumeAddWorkExperience(companyName, work, workIn, workName) {
                    showToast("保存成功！")
                    // Result code 130 is what the caller receives through setResult before the
                    // activity closes.
                    setResult(130)
                    finish()
                }
            }
        }
        // Same checks and request as the button above, but the screen stays open in the callback
        // so another entry can be added.
        save_work_goon.setOnClickListener {
            companyName = tv_company_name.getText().toString()
            workIn = tv_select_start_time.getText().toString()
            workName = tv_select_position.getText().toString()
            work = tv_input_intro.getText().toString()
            if (companyName.isBlank()) {
                showToast("请输入公司名称")
            } else if (workIn == "入职时间") {
                showToast("请选择入职时间")
            } else if (workName == "请选择") {
                showToast("请选择所在职位")
            } else if (work.isBlank()) {
                showToast("请输入工作内容")
            } else {
                // With start 2019-03-01 and end 2021-06-30 the dates sent are
                // "2019-03-01,2021-06-30"; with no end picked only the start date is sent.
                if (tv_select_end_time.text.toString() != "离职时间") workIn += "," + tv_select_end_time.text
                viewModel.resumeAddWorkExperience(companyName, work, workIn, workName) {
                    showToast("保存成功！")
                    // Fields go back to their placeholders so the next entry is validated from
                    // scratch.
                    tv_company_name.setText("")
                    tv_select_start_time.setText("入职时间")
                    tv_select_end_time.setText("离职时间")
                    tv_select_position.setText("请选择")
                    tv_input_intro.setText("")
                }
            }
        }
    }

    /**
     * Builds a year-month-day picker whose selectable range runs from early 1900 up to today and
     * whose wheel starts at today.
     */
    fun selectTime() {

        val now = Calendar.getInstance()
        val nowYear = now.get(Calendar.YEAR)
        val nowMonth = now.get(Calendar.MONTH)
        val nowDay = now.get(Calendar.DAY_OF_MONTH)

        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so this lower bound is 1 February 1900, not 1 January.
        startDate.set(1900, 1, 1)

        val endDate = Calendar.getInstance()
        // The upper bound is today, so future dates cannot be picked for either the start or the
        // end field.
        endDate.set(nowYear, nowMonth, nowDay)

        // The listener receives the view passed to show(); the cast holds because both callers
        // pass one of the date TextViews.
        pvTime = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->

                (v as TextView).text = getData(date)
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "", "", "")
            .isCenterLabel(true) //是否只显示中间的label

            .setDividerColor(resources.getColor(R.color.divide))
            .setLineSpacingMultiplier(2f)
            .setTextColorCenter(resources.getColor(R.color.textColor))
            .setTextColorOut(resources.getColor(R.color.textColorTwo))
            .setDate(now)
            .setRangDate(startDate, endDate)
            .setDecorView(null)
            .build()
    }

    /**
     * Formats with the default locale as four-digit year, month and day, e.g. 2021-03-05, which
     * the save checks then treat as a picked value.
     */
    private fun getData(date: Date): String {

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        return simpleDateFormat.format(date)
    }

    /**
     * Opens a bottom-sliding dialog with a first-level list and a second-level list; only a tap in
     * the second list changes the position field.
     */
    fun selectWorkPosition() {
        AnyLayer.dialog(this)
            .contentView(R.layout.pop_select_work_type)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                // Views and adapters are looked up and bound every time the layer shows, so each
                // opening starts from freshly built lists.
                override fun onShow(it: Layer) {
                    val tv_close = it.getView<TextView>(R.id.tv_close)
                    val tv_confirm = it.getView<TextView>(R.id.tv_confirm)
                    val rv_first_position_level =
                        it.getView<RecyclerView>(R.id.rv_first_position_level)
                    val rv_second_position_level =
                        it.getView<RecyclerView>(R.id.rv_second_position_level)
                    rv_first_position_level.setLayoutManager(LinearLayoutManager(this@AddWorkExperienceActivity))
                    typeList =
                        mutableListOf<String>("销售", "客服", "餐饮", "销售", "客服", "餐饮")
                    // This adapter keeps a reference to the list just assigned; the reassignment
                    // below creates a new list object, so this adapter's rows stay unchanged.
                    val adapter = PopupIndustryAdapter(typeList)
                    rv_first_position_level.setAdapter(adapter)
                    adapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(
                            adapters: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            // Only the first list's highlight is redrawn; the second list keeps
                            // the same rows whatever first-level row is chosen.
                            positionFirstPosition = position
                            adapter.notifyDataSetChanged()

                        }
                    })
                    typeList =
                        mutableListOf(
                            "全部",
                            "销售代表", "电话销售", "销售助理", "销售代表"
                        )
                    rv_second_position_level.setLayoutManager(LinearLayoutManager(this@AddWorkExperienceActivity))
                    val adapter1 = PopupSecondPositionAdapter(typeList)
                    rv_second_position_level.setAdapter(adapter1)
                    adapter1.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(
                            adapters: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            // The row text becomes the position field's value, which makes it
                            // differ from the placeholder the save check looks for, and the dialog
                            // then closes.
                            positionSecondPosition = position
                            tv_select_position.setText(adapter1.data[position])
                            it.dismiss()
                        }
                    })
                    tv_close.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            it.dismiss()
                        }

                    })
                    // Confirm and close both only dismiss the dialog; a value is set only by
                    // tapping a second-level row.
                    tv_confirm.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            it.dismiss()
                        }

                    })
                }

                override fun onDismiss(layer: Layer) {

                }
            })
            .show()
    }

    /**
     * Binds first-level rows on a white background, with the row whose index equals
     * positionFirstPosition in red.
     */
    inner class PopupIndustryAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_industry_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.area_name).setText(item)
            holder.getView<TextView>(R.id.area_name)
                .backgroundColor = resources.getColor(R.color.white)
            // adapterPosition is compared with the stored index, so after notifyDataSetChanged
            // exactly the tapped row turns red.
            if (positionFirstPosition == holder.adapterPosition) {
                holder.getView<TextView>(R.id.area_name)
                    .textColor = holder.itemView.context.resources.getColor(R.color.red)
            } else {
                holder.getView<TextView>(R.id.area_name)
                    .textColor = holder.itemView.context.resources.getColor(R.color.textColorTwo)

            }
        }

    }

    /**
     * Binds second-level rows; the row at positionSecondPosition turns red and shows its check
     * icon, while every other row hides the icon so a recycled holder doesn't keep a stale mark.
     */
    inner class PopupSecondPositionAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_work_position_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.name).setText(item)
            if (positionSecondPosition == holder.adapterPosition) {
                holder.getView<TextView>(R.id.name)
                    .textColor = holder.itemView.context.resources.getColor(R.color.red)
                holder.getView<ImageView>(R.id.iv_select).setVisibility(View.VISIBLE)
            } else {
                holder.getView<TextView>(R.id.name)
                    .textColor = holder.itemView.context.resources.getColor(R.color.textColorTwo)
                holder.getView<ImageView>(R.id.iv_select).setVisibility(View.GONE)

            }
        }

    }
}
