/*
 * Builds three popups with AnyLayer: a job filter, a region picker and a position picker for the
 * posting page. Their selections live in top-level mutable variables that persist between
 * openings. The filter and region popups both assign the shared anyLayer, so closeFilterDialog
 * dismisses whichever of them was shown last. When confirm is tapped, the stored indices and tags
 * are read and the result is sent through postEvent. showReleasePosition uses a separate
 * anyLayerOne and remembers its target TextView in selectTV.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.animation.Animator
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.PCRViewModel
import org.jetbrains.anko.textColor
import per.goweii.anylayer.Align
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

// 筛选弹窗
fun showFilterDialog(activity: Activity, llTopPosition: View,cbWorkArea :CheckBox,cbIndustryClassify:CheckBox,cbFilter:CheckBox) {
    // The popup is anchored below llTopPosition and its content slides in and out from the top.
    // The layer is stored in the shared anyLayer, replacing any earlier popup reference, which is
    // what lets closeFilterDialog reach it.
    anyLayer = AnyLayer.popup(llTopPosition)
            .contentClip(true)
            .direction(Align.Direction.VERTICAL)
            .horizontal(Align.Horizontal.CENTER)
            .vertical(Align.Vertical.BELOW)
            .inside(true)
            .contentView(R.layout.pop_filter_common)
            .backgroundColorRes(R.color.dialog_bg)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createTopInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createTopOutAnim(target)
                }
            }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    // onShow runs every time the layer becomes visible, so the lists, adapters and
                    // listeners are rebuilt on each opening from the layer's freshly inflated
                    // views.
                    val positionType = layer.getView<RecyclerView>(R.id.position_type)
                    val socialBenefits = layer.getView<RecyclerView>(R.id.social_benefits)
                    val workYears = layer.getView<RecyclerView>(R.id.work_years)
                    val educationLevel = layer.getView<RecyclerView>(R.id.education_level)
                    val againSet =  layer.getView<ShapeTextView>(R.id.again_set)
                    val confirm =  layer.getView<ShapeTextView>(R.id.confirm)
                    // When App.filterCondition is null, no adapters or click listeners are
                    // attached, so the reset and confirm buttons do nothing.
                    if (App.filterCondition != null){
                        //标签---职业类型
                        positionType.layoutManager = GridLayoutManager(activity, 4)
                        // The name lists are kept as locals because the confirm lambda below
                        // indexes into them with the stored selection positions.
                        val positionTypes: MutableList<String> = ArrayList()
                        for (workType in App.filterCondition!!.workType) {
                            positionTypes.add(workType.name)
                        }
                        val positionTypeAdapter = PositionTypeAdapter(positionTypes)
                        positionType.adapter = positionTypeAdapter
                        //标签---社会福利待遇
                        socialBenefits.layoutManager = GridLayoutManager(activity, 4)
                        val benefits: MutableList<String> = ArrayList()
                        for (workLable in App.filterCondition!!.workLable) {
                            benefits.add(workLable.name)
                        }
                        val socialBenefitsAdapter = SocialBenefitsAdapter(benefits)
                        socialBenefits.adapter = socialBenefitsAdapter
                        //标签---工作年限
                        workYears.layoutManager = GridLayoutManager(activity, 4)
                        val workYearsNames: MutableList<String> = ArrayList()
                        for (workEx in App.filterCondition!!.workEx) {
                            workYearsNames.add(workEx.typeName)
                        }
                        val workYearsAdapter = WorkYearsAdapter(workYearsNames)
                        workYears.adapter = workYearsAdapter
                        //标签---学历要求
                        educationLevel.layoutManager = GridLayoutManager(activity, 4)
                        val educationNames: MutableList<String> = ArrayList()
                        for (education in App.filterCondition!!.education) {
                            educationNames.add(education.typeName)
                        }
                        val educationLevelAdapter = EducationLevelAdapter(educationNames)
                        educationLevel.adapter = educationLevelAdapter
                        //重新设置
                        againSet.setOnClickListener(View.OnClickListener {
                            // Resetting puts each single-choice list back on its first item (index
                            // 0) and empties the multi-choice benefit tags. notifyDataSetChanged
                            // then makes all four grids redraw with the cleared state.
                            pTypeSelectPosition = 0 //职业类型
                            workYearsPosition = 0 //工作年限
                            educationLevelPosition = 0 //学历
                            selectTag.clear() //社会福利
                            positionTypeAdapter.notifyDataSetChanged()
                            socialBenefitsAdapter.notifyDataSetChanged()
                            workYearsAdapter.notifyDataSetChanged()
                            educationLevelAdapter.notifyDataSetChanged()
                        })
                        //确定
                        confirm.setOnClickListener(View.OnClickListener {
                            // The event payload always has four entries in this fixed order:
                            // position type, joined benefits, work years and education.
                            val mData: MutableList<String> = java.util.ArrayList()
                            mData.add(positionTypes[pTypeSelectPosition]) //职业类型
                            val mBuilder = StringBuilder()
                            val mListSize: Int = selectTag.size
                            // The selected benefit tags are joined with commas, with no comma
                            // before the first one. For example, ["a","b","c"] becomes "a,b,c". An
                            // empty selectTag yields "", which is still added so that the list
                            // keeps four entries.
                            for (i in 0 until mListSize) {
                                if (i > 0) {
                                    mBuilder.append(",")
                                    mBuilder.append(selectTag.get(i))
                                } else {
                                    mBuilder.append(selectTag.get(i))
                                }
                            }
                            mData.add(mBuilder.toString())  //社会福利待遇
                            mData.add(workYearsNames[workYearsPosition]) //工作年限
                            mData.add(educationNames[educationLevelPosition]) //学历要求
                            // FILTER_CONFIRM is posted before dismissing. Dismissing then triggers
                            // onDismiss, which resets the tab checkboxes.
                            postEvent(EventMessage.EventState.FILTER_CONFIRM, mData)
                            anyLayer.dismiss()
                        })

                    }

                }

                override fun onDismiss(layer: Layer) {
                    // This runs on every dismissal, whether from confirm, closeFilterDialog or a
                    // tap outside. It unchecks all three tab checkboxes and removes their
                    // fake-bold text.
                    cbWorkArea.isChecked = false
                    cbIndustryClassify.isChecked = false
                    cbFilter.isChecked = false
                    cbWorkArea.getPaint().setFakeBoldText(false)
                    cbIndustryClassify.getPaint().setFakeBoldText(false)
                    cbFilter.getPaint().setFakeBoldText(false)
                }
            })

    anyLayer.show()
}

/**
 * This dismisses whichever popup last set anyLayer. If neither showFilterDialog nor showPCADialog
 * has run yet, the lateinit access throws UninitializedPropertyAccessException.
 */
fun closeFilterDialog() {
    anyLayer.dismiss()
}

/**
 * type holds the mode passed to the most recent showPCADialog call.
 */
internal var type: Int = 0
private lateinit var anyLayerOne:Layer
/**
 * These are module-wide text holders for the region selection. Each starts as an empty string.
 */
internal var provinceText: String = ""
internal var cityText: String = ""
internal var areaText: String = ""
internal var workAreaText: String = ""

 // 区域弹窗
 fun showPCADialog(activity: Activity, llTop: View, cbWorkArea: CheckBox, cbIndustryClassify: CheckBox, cbFilter: CheckBox, mType: Int) {
    // The mode is stored globally before the popup is built, so it is already set when the layer's
    // listener first runs.
    type = mType
    // This uses the same anchoring and top slide animation as the filter popup, but with a
    // different layout. Content setup is delegated to PcaDialogVisibleListener, which receives the
    // three checkboxes.
    anyLayer = AnyLayer.popup(llTop)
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
        .onVisibleChangeListener(PcaDialogVisibleListener(activity,cbWorkArea,cbIndustryClassify,cbFilter))
    anyLayer.show()
}

/**
 * A single PCRViewModel is created on first access and then reused for the life of the process. It
 * is not tied to any activity's ViewModelStore.
 */
internal val viewModel by lazy { PCRViewModel() }

// 行业分类弹窗
internal var industryFirstPosition = 0
internal var industrySecondPosition = 0

/**
 * These are three-level selection indices for a work-category picker. Each starts at 0.
 */
var workFirstPosition = 0
var workSecondPosition = 0
var workThreePosition = 0

// 职位类型弹窗
 internal var selectTag:MutableList<String> = mutableListOf()
 /**
  * This is a default list of five fixed region labels, and it is mutable at runtime.
  */
 internal var typeList: MutableList<String> = mutableListOf("全青岛","市南区","市北区","崂山区","李沧区")
 /**
  * This is an index into the work-years list. The confirm action reads it, and reset sets it back
  * to 0.
  */
 var workYearsPosition = 0

//学历要求
 var educationLevelPosition = 0
//职业类型
var pTypeSelectPosition = 0

/**
 * These are set by showReleasePosition and read from its confirm handler.
 */
private lateinit var selectTV: TextView
 /**
  * This is shared by the filter and region popups. Only the last assigned layer is reachable
  * through it.
  */
 private lateinit var anyLayer :Layer
private lateinit var activityCommon:Activity
/**
 * These are indices into App.workPositionEntity and into the children of the chosen entry. They
 * survive between openings, so the picker reopens on the previous choice.
 */
var firstPostPosition = 0
var secondPostPosition = 0

// 发布询问页面-选择职位弹窗
fun Activity.showReleasePosition(activity: Activity , positionTV :TextView) {
        // The activity and the target TextView are stored in top-level fields, and the confirm
        // handler writes into selectTV.
        activityCommon = activity
        selectTV = positionTV
        // This is a bottom-aligned dialog that slides up on show and down on dismiss. It is kept
        // in anyLayerOne, separate from anyLayer.
        anyLayerOne = AnyLayer.dialog(activity)
                .contentView(R.layout.pop_select_release_position_jq)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.BOTTOM)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View?): Animator {
                        return AnimatorHelper.createBottomInAnim(target)
                    }

                    override fun createOutAnimator(target: View?): Animator {
                        return AnimatorHelper.createBottomOutAnim(target)
                    }
                })
                .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                    override fun onShow(layer: Layer) {
                        //岗位
                        val tvCancel = layer.getView<TextView>(R.id.tv_cancel)
                        val tvConfirm = layer.getView<TextView>(R.id.tv_confirm)
                        val rvFirstPosition = layer.getView<RecyclerView>(R.id.rv_first_position)
                        val rvSecondPosition = layer.getView<RecyclerView>(R.id.rv_second_position)
                        val tvPositionTitle = layer.getView<TextView>(R.id.tv_position_title)
                        rvFirstPosition.layoutManager = LinearLayoutManager(activity)
                        rvSecondPosition.layoutManager = LinearLayoutManager(activity)
                        tvPositionTitle.text = "选择职位"
                        // The first column lists every top-level position. The second column
                        // starts with the children of the entry at firstPostPosition.
                        val firstAdapter = PostFirstAdapter(App.workPositionEntity)
                        rvFirstPosition.adapter = firstAdapter
                        val secondAdapter = PostSecondAdapter(App.workPositionEntity!![firstPostPosition].children)
                        rvSecondPosition.adapter = secondAdapter

                        //一级岗位
                        firstAdapter.setOnItemClickListener(ReleasePositionFirstClickListener(firstAdapter,secondAdapter))
                        //二级岗位
                        secondAdapter.setOnItemClickListener(ReleasePositionSecondClickListener(secondAdapter))
                        //发布岗位确定
                        tvConfirm.setOnClickListener {
                            // Confirm shows the chosen second-level name in selectTV and switches
                            // its color to R.color.textColor.
                            selectTV.text = App.workPositionEntity!![firstPostPosition].children!![secondPostPosition].name
                            activity.resources.getColor(R.color.textColor)?.let { it1 ->
                                selectTV.textColor = it1
                            }
                            // The payload is the first-level id and second-level id joined by a
                            // comma. For example, ids 3 and 17 give "3,17".
                            postEvent(EventMessage.EventState.ASK_SUBMIT, "${App.workPositionEntity!![firstPostPosition].id},${App.workPositionEntity!![firstPostPosition].children!![secondPostPosition].id}")
                            // The dialog is closed only after the event has been posted.
                            layer.dismiss()
                        }
                        //发布岗位取消
                        tvCancel.setOnClickListener(ReleasePositionCancelListener(layer))
                    }
                    // Nothing is reset on dismissal, so firstPostPosition and secondPostPosition
                    // keep their last values.
                    override fun onDismiss(layer: Layer?) {

                    }
                })

        anyLayerOne.show()
    }
