/*
 * Collects one education entry (school, major, degree level, start and end dates, and a free-text
 * experience), checks it, and submits it through ResumeViewModel. On creation it asks the view
 * model for the degree-level list and keeps it in eduEntity, which a bottom dialog later shows
 * through WorkYearAdapter. Tapping a row there writes the level into both the label and education.
 * Both date fields share one picker that is rebuilt on each tap. The tapped TextView is handed to
 * show(), so the select callback writes the formatted date back into that same view. Once the save
 * call answers, the screen returns result code 130 and closes.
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
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.EducationEntity
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.ResumeViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_add_education_experience.*
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddEducationExperienceActivity : BaseActionBarActivity() {
    private var pvTime: TimePickerView? = null
    private lateinit var anyLayer: Layer
    /**
     * Index of the highlighted row in the level dialog. It starts at 0, so the first row looks
     * chosen before any tap, but education stays empty until a row is tapped, and save still
     * refuses.
     */
    private var educationPosition = 0
    /**
     * Stays null until the getEduAndWorkYear callback runs. A dialog opened before then hands the
     * adapter a null list.
     */
    var eduEntity: MutableList<EducationEntity>? = null
    internal val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(
            ResumeViewModel::class.java
        )
    }
    var schoolName = String()
    var major = String()
    /**
     * Filled on save as "start,end", for example "2015-09-01,2019-06-30".
     */
    var stadyTime = String()
    var education = String()
    var experience = String()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_education_experience)
        setActionBarTitle("教育经历")
        // Only the education part of the reply is kept. It feeds the level dialog.
        viewModel.getEduAndWorkYear { data ->
            eduEntity = data.data.education
        }
        tv_select_start_time.setOnClickListener {
            closeSoftKeyInput()
            selectTime()
            // selectTime has just assigned pvTime, so it is non-null here. The view passed in
            // comes back as v in the picker's select callback.
            pvTime!!.show(tv_select_start_time)
        }
        tv_select_end_time.setOnClickListener {
            closeSoftKeyInput()
            selectTime()
            pvTime!!.show(tv_select_end_time)
        }
        tv_select_education_level.setOnClickListener {
            selectEducationLevel()
        }
        tv_input_intro.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A text of only spaces counts as blank and shows "0/200字". Otherwise the count
                // includes whitespace.
                if (s.isNullOrBlank()) {
                    text_number.setText("0/200字")
                } else {
                    text_number.setText("${s!!.length}/200字")
                }
            }
        })
        stv_save_education.setOnClickListener {
            schoolName = tv_school_name.text.toString()
            major = tv_major_name.text.toString()
            val startTime = tv_select_start_time.text.toString()
            val endTime = tv_select_end_time.text.toString()
            experience = tv_input_intro.text.toString()
            // Checks run in this order, and only the first failure shows a toast. The time fields
            // count as unset while their text still equals the default labels checked below.
            if (schoolName.isNullOrBlank()) {
                showToast("请输入学校名称！")
            } else if (major.isNullOrBlank()) {
                showToast("请输入专业名称！")
            } else if (education.isBlank() || education == "请选择") {
                showToast("请选择您的学历！")
            } else if (startTime == "入学时间") {
                showToast("请选择入学时间！")
            } else if (endTime == "毕业时间") {
                showToast("请选择毕业时间！")
            } else if (experience.isNullOrBlank()) {
                showToast("请输入在校经历！")
            } else {
                // With both dates picked, this joins them with a comma, for example "2015-09-01"
                // and "2019-06-30" give "2015-09-01,2019-06-30".
                stadyTime = startTime + "," + endTime
                viewModel.resumeAddEducationExperience(
                    education,
                    experience,
                    major,
                    schoolName,
                    stadyTime
                ) {
                    showToast("保存成功！")
                    // The caller can use code 130 to tell that an entry was saved.
                    setResult(130)
                    finish()
                }
            }
        }
    }



    /**
     * Builds a fresh picker each call, preset to today and limited to the range from startDate to
     * today.
     */
    fun selectTime() {
        //配置初始参数
        val selectedDate = Calendar.getInstance()
        val selectedYear = selectedDate[Calendar.YEAR]
        val selectedMonth = selectedDate[Calendar.MONTH]
        val selectedDay = selectedDate[Calendar.DAY_OF_MONTH]
        val startDate = Calendar.getInstance()//示例化一个日期
        // Calendar months are zero-based, so set(1900, 1, 1) makes the earliest date 1900-02-01,
        // not January.
        startDate[1900, 1] = 1
        val endDate = Calendar.getInstance()//日期控件最大可选时间
        // The latest selectable date is today's year, month and day.
        endDate[selectedYear, selectedMonth] = selectedDay
        // Casts v to TextView, which holds only because every show() call here passes a TextView.
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            (v as TextView).setText(getData(date))
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "", "", "")//单位
            .isCenterLabel(true)
            .setDividerColor(resources.getColor(R.color.divide))
            .setLineSpacingMultiplier(2.0f)
            .setTextColorCenter(resources.getColor(R.color.textColor))
            .setTextColorOut(resources.getColor(R.color.textColorTwo))
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setDecorView(null)
            .build()

    }

    private fun getData(date: Date): String {

        // A date of 30 June 2019 becomes "2019-06-30". The pattern is built with the default
        // locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)

    }

    /**
     * Opens a new bottom dialog each time, using the pop_social_benefits layout. The count and
     * confirm views are hidden, so a choice takes effect on row tap alone.
     */
    fun selectEducationLevel() {
        val anyLayer = AnyLayer.dialog(this)
            .contentView(R.layout.pop_social_benefits)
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
                override fun onShow(it: Layer) = it.run {
                    val tv_cancel = getView<TextView>(R.id.tv_cancel)
                    val tv_confirm = getView<TextView>(R.id.tv_confirm)
                    val rv_fuli_tag = getView<RecyclerView>(R.id.rv_benefit_tag)
                    val tv_fuli_num = getView<TextView>(R.id.tv_fuli_num)
                    val tv_fuli_title = getView<TextView>(R.id.tv_benefit_title)
                    tv_fuli_num.visibility = View.GONE
                    tv_confirm.visibility = View.GONE
                    rv_fuli_tag.layoutManager = LinearLayoutManager(this@AddEducationExperienceActivity)
                    tv_fuli_title.text = "学历要求"
                    rv_fuli_tag.adapter = WorkYearAdapter(eduEntity)
                    tv_cancel.setOnClickListener { dismiss() }
                }

                override fun onDismiss(layer: Layer?) {
                }

            })
        // Kept in the field so the adapter's row click can dismiss it. The local variable above
        // shadows the field.
        this.anyLayer = anyLayer
        anyLayer.show()
    }

    /**
     * Declared inner so rows can read and update educationPosition, education and the activity's
     * views.
     */
    inner class WorkYearAdapter(list: MutableList<EducationEntity>?) :
        BaseQuickAdapter<EducationEntity, BaseViewHolder>(
            R.layout.item_condition_select,
            list
        ) {
        override fun convert(holder: BaseViewHolder, item: EducationEntity) {

            val name = holder.getView<TextView>(R.id.name)
            val selected = holder.getView<ImageView>(R.id.iv_select)
            name.text = item.typeName
            // Compares against the adapter position to choose between the red, checked style and
            // the plain style.
            if (educationPosition == holder.adapterPosition) {
                name.setTextColor(resources.getColor(R.color.red))
                selected.visibility = View.VISIBLE

            } else {

                name.setTextColor(resources.getColor(R.color.textColor))
                selected.visibility = View.GONE
            }

            holder.itemView.setOnClickListener {

                // The list is not refreshed here. The highlight shows correctly next time because
                // each dialog gets a new adapter.
                educationPosition = holder.adapterPosition
                tv_select_education_level.text = name.text.toString()
                // The stored level is the row's typeName, read back from the TextView.
                education = name.text.toString()
                anyLayer.dismiss()
            }

        }

    }
}
