/*
 * Lets a user fill in or edit basic resume and job-hope details (photo, name, age, sex, education,
 * work experience, wanted positions and work city) and save them through ResumeViewModel. A
 * ResumeEntity passed as the "item" extra pre-fills both the views and the plain fields. Each
 * picker writes a TextView and its matching field, and the save button reads name, age, positions
 * and city back from the views before it validates. Education, experience and sex share one bottom
 * dialog switched by type, positions use a two-column dialog that toggles entries in names, and
 * the city picker is fed by province JSON parsed in the background. A gallery pick only stores a
 * local path, which the save uploads before it creates the record.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.qq.youmiqiancheng.api.ProvinceEntity
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.utils.ProvinceUtil
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.EducationEntity
import com.valtabex.qq.youmiqiancheng.api.ResumeEntity
import com.valtabex.qq.youmiqiancheng.api.WorkPositionEntity
import com.valtabex.qq.youmiqiancheng.api.WorkSecondPositionEntity
import com.valtabex.qq.youmiqiancheng.ui.util.GlideEngine
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.ResumeViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.android.synthetic.main.activity_work_hope.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONArray
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

class WorkHopeActivity : BaseActionBarActivity() {
    /**
     * NewInstanceFactory builds a plain new instance here, so the view model is not kept in this
     * activity's ViewModelStore.
     */
    internal val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ResumeViewModel::class.java)
    }
    private var resumeEntity: ResumeEntity? = null
    /**
     * These fields are what the save sends. They are filled from the passed-in resume, from the
     * pickers, or re-read from the views when Save is tapped.
     */
    var imageHead: String = ""
    var name: String = ""
    var sex: String = ""
    var education: String = ""
    /**
     * Zero means no age was entered, and the save's validation rejects it.
     */
    var age: Int = 0
    var workExperience: String = ""
    var exceptWork: String = ""
    var workCity: String = ""
    /**
     * Stays at its initial value unless a resume is passed in, and is sent unchanged on save.
     */
    private var userId: Int = 1
    /**
     * Local path of the picked, compressed image. Null means no new photo, so imageHead is sent as
     * it is.
     */
    var imageUri: String? = null
    /**
     * Filled by getEduAndWorkYear. Until that callback runs they are null, and the dialog adapter
     * gets a null list.
     */
    var workYearEntity: MutableList<EducationEntity>? = null
    var eduEntity: MutableList<EducationEntity>? = null
    var sexEntity: MutableList<EducationEntity>? = null
    /**
     * Index of the highlighted row for each dialog. These start at 0, so the first row shows as
     * selected before any pick, and firstPostPosition keeps its value between openings of the
     * position dialog.
     */
    private var firstPostPosition: Int = 0
    private var educationPosition: Int = 0
    private var yearCurrentPosition: Int = 0
    private var sexPosition: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_hope)
        setActionBarTitle("求职期望")
        // The sex options are built locally. Only typeName is used: the adapter shows it, and a
        // click maps "男" to "1" and anything else to "2".
        sexEntity = ArrayList()
        sexEntity?.add(EducationEntity(1,"","","","男"))
        sexEntity?.add(EducationEntity(1,"","","","女"))

        // With no "item" extra the form starts empty and every field keeps its initial value.
        resumeEntity=intent.getSerializableExtra("item") as ResumeEntity?
        if (resumeEntity!=null){
            resumeEntity?.imageHead.loadImage(iv_resume_head_icon)
            edt_resume_name.setText(resumeEntity?.name)
            tv_resume_age.setText(resumeEntity?.age.toString())
            // A stored sex of "1" shows as 男 and any other value as 女, matching the "1"/"2" the
            // sex picker writes.
            if (resumeEntity?.sex == "1") {
                tv_select_sex.text = "男"
            } else {
                tv_select_sex.text = "女"
            }
            tv_select_education.text = resumeEntity?.education
            tv_select_work_experience.text = resumeEntity?.workExperience
            tv_select_hope_position.text = resumeEntity?.exceptWork
            tv_select_work_city.text = resumeEntity?.workCity

            // The values are copied into the fields because validation and the request read the
            // fields, so values the user never re-picks still survive. resumeEntity is a mutable
            // property, so Kotlin cannot smart-cast it inside the null check, and !! is used
            // instead.
            age=resumeEntity!!.age
            education=resumeEntity!!.education
            exceptWork=resumeEntity!!.exceptWork
            imageHead=resumeEntity!!.imageHead
            name=resumeEntity!!.name
            sex=resumeEntity!!.sex
            workCity=resumeEntity!!.workCity
            workExperience=resumeEntity!!.workExperience
            userId=resumeEntity!!.userId
            // Seeds names so the position dialog opens with the saved positions highlighted. For
            // example, "A,B" becomes the entries "A" and "B".
            var positions=resumeEntity!!.exceptWork.split(",")
            for (position in positions){
                names.add(position)
            }
        }
        setConfirmButtonOnClickListener("保存", R.color.yulan) {
            // Only name, age, positions and city are re-read from the views. Sex, education and
            // experience come solely from the fields set by the pickers or the prefill.
            name = edt_resume_name.text.toString()
            // A blank age box leaves age at its previous value.
            if (!tv_resume_age.text.toString().isBlank()) {
                age = tv_resume_age.text.toString().toInt()
            }
            // The placeholder "请选择" means no positions are chosen. In that case exceptWork keeps
            // whatever it already held.
            if (tv_select_hope_position.text!="请选择"){
                exceptWork = tv_select_hope_position.text.toString()
            }
            workCity = tv_select_work_city.text.toString()

            // The checks run in order, and only the first failing one shows a toast.
            if (name.isBlank()) {
                showToast("请输入姓名!")
            } else if (age == 0) {
                showToast("请输入年龄!")
            } else if (sex.isBlank()) {
                showToast("请选择您的性别!")
            } else if (education.isBlank()) {
                showToast("请选择您的学历!")
            } else if (workExperience.isBlank()) {
                showToast("请选择您的工作经验!")
            } else if (exceptWork.isBlank()) {
                showToast("请选择期望职位!")
            } else if (workCity == "请选择") {
                showToast("请选择工作城市！")
            } else {
                // The loading indicator stays up until a create callback turns it off.
                loading(true)
                // With no new photo, imageHead is sent unchanged: the resume's value, or empty for
                // a new one.
                if (imageUri == null) {
                    viewModel.createResumeFirstBaseInfo(age,
                        education,
                        exceptWork,
                        imageHead,
                        name,
                        sex,
                        workCity,
                        workExperience,
                        userId) {
                        loading(false)
                        showToast("保存成功！")
                        // The caller receives result code 130, then this screen closes.
                        setResult(130)
                        finish()
                    }
                }else{
                    // Uploads the picked image first and uses the returned it.data string as
                    // imageHead. The create call is nested in the callback so it runs only after
                    // the upload returns.
                    viewModel.updateSinglePic(imageUri!!,2){
                        imageHead=it.data.toString()
                        viewModel.createResumeFirstBaseInfo(age,
                            education,
                            exceptWork,
                            imageHead,
                            name,
                            sex,
                            workCity,
                            workExperience,
                            userId) {
                            loading(false)
                            showToast("保存成功！")
                            setResult(130)
                            finish()
                        }

                    }
                }

            }

        }
        // Caches the position tree in App.workPositionEntity. The position dialog will not open
        // until this is set.
        viewModel.getPositionList(1, 1) {
            App.workPositionEntity = it
        }
        // Fills the lists shown by the shared dialog for education (type 1) and work experience
        // (type 2).
        viewModel.getEduAndWorkYear {
            workYearEntity = it.data.workEx
            eduEntity = it.data.education
        }
        rl_head.setOnClickListener {
            SelectUpdatePic()
        }
        tv_select_work_experience.setOnClickListener {
            closeSoftKeyInput()
            // type tells the shared dialog and its adapter which list to show and which field a
            // click writes: 1 is education, 2 is experience, 3 is sex.
            type = 2
            SelectWorkYears()
        }
        tv_select_education.setOnClickListener {
            closeSoftKeyInput()
            type = 1
            SelectWorkYears()
        }
        tv_select_sex.setOnClickListener {
            closeSoftKeyInput()
            type = 3
            SelectWorkYears()
        }
        tv_select_hope_position.setOnClickListener {
            closeSoftKeyInput()
            // Guards SelectHopePosition, which indexes App.workPositionEntity with !!.
            if (App.workPositionEntity != null) {
                SelectHopePosition()
            }
        }
        // The picker is built now, but it only gets its columns when the coroutine below calls
        // setPicker.
        val citySelectPicker = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                tv_select_work_city.text =
                    provinceList[options1].name + " " + provinceList[options1].city[options2].name + " " + options3Items[options1][options2][options3]
                // province, city and region are stored separately from the text. The save reads
                // only the TextView. The area comes from the padded options list, which holds ""
                // for a city without areas.
                province = provinceList[options1].name
                city = provinceList[options1].city[options2].name
                region = options3Items[options1][options2][options3]

            })
            .setCancelColor(resources.getColor(R.color.color333))
            .setSubmitColor(resources.getColor(R.color.red))
            .setTitleSize(14)
            .setSubCalSize(16)
            .setTitleText("选择所在地区")
            .build<Any>()


        // Launched on the main dispatcher and handed to addJob from the base class.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            // flowOn(Dispatchers.IO) moves both this JSON parsing and the map step below onto IO;
            // collect stays on the main thread, which the picker's views need.
            flow<MutableList<ProvinceEntity>> {
                val list = mutableListOf<ProvinceEntity>()
                // Reads the province JSON text through ProvinceUtil. Each array element is turned
                // back into a string and parsed by Gson into one ProvinceEntity.
                val json = ProvinceUtil.getJson(this@WorkHopeActivity)
                val jsonArray = JSONArray(json)
                val size = jsonArray.length()
                for (i in 0 until size) {
                    val entity = Gson().fromJson(
                        jsonArray.optJSONObject(i).toString(),
                        ProvinceEntity::class.java
                    )
                    list.add(entity)
                }
                emit(list)
            }.map {
                    // Rebuilds the parallel option lists: index i of options1Items matches
                    // provinceList[i], options2Items[i] and options3Items[i], which the select
                    // callback relies on.
                    options1Items.clear()
                    provinceList.clear()
                    provinceList.addAll(it)
                    it.forEach { province ->
                        options1Items.add(province.name)
                        val options2Items = mutableListOf<String>()
                        // This local list shadows the field of the same name, so the field is
                        // reached through this@WorkHopeActivity.
                        val options3Items = mutableListOf<MutableList<String>>()
                        province.city.forEach { city ->
                            val options3Item = mutableListOf<String>()
                            options2Items.add(city.name)
                            val areaList = city.area
                            // A city without areas gets one "" entry, so options3Items[i][j][0]
                            // always exists for the third column and the select callback.
                            if (areaList.isNullOrEmpty()) {
                                options3Item.add("")
                            } else {
                                options3Item.addAll(areaList)
                            }
                            options3Items.add(options3Item)
                        }
                        this@WorkHopeActivity.options2Items.add(options2Items)
                        this@WorkHopeActivity.options3Items.add(options3Items)
                    }
                }
                .flowOn(Dispatchers.IO)
                .collect {
                    // Runs on the main thread. Here options3Items is the field, since the local
                    // shadow only lives inside map.
                    citySelectPicker.setPicker(options1Items, this@WorkHopeActivity.options2Items, options3Items)
                }
        })
        // Hides the keyboard before showing the picker over the form.
        tv_select_work_city.setOnClickListener {
            closeSoftKeyInput()
            citySelectPicker.show()
        }
    }

    /**
     * Opens the gallery for exactly one image, with cropping and compression. The result arrives
     * in onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    fun SelectUpdatePic() {
        //图片选择
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageSpanCount(3)// 每行显示个数
            .loadImageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)//最大选择数量
            .minSelectNum(1)// 最小选择数量
            .selectionMode(PictureConfig.MULTIPLE) // 多选 or 单选
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)// 是否压缩
            .isPreviewImage(true)// 是否可预览图片
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .isDragFrame(false)
            .forResult(PictureConfig.CHOOSE_REQUEST); //结果回调onActivityResult code
    }

    /**
     * Reassigned on every SelectWorkYears call. WorkYearAdapter's row click dismisses it, which
     * works because those adapters are only created inside this dialog's onShow, after the
     * assignment.
     */
    private lateinit var anyLayer: Layer
    private var anyLayerOne: Layer? = null

    private var type: Int = 0
    /**
     * Builds a fresh bottom dialog each time. The count and confirm views are hidden because a row
     * click commits the choice at once.
     */
    fun SelectWorkYears() {
        anyLayer = AnyLayer.dialog(this)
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
            }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(it2: Layer) {
                    val tv_cancel = it2.getView<TextView>(R.id.tv_cancel)
                    val tv_confirm = it2.getView<TextView>(R.id.tv_confirm)
                    val rv_benefit_tag = it2.getView<RecyclerView>(R.id.rv_benefit_tag)
                    val tv_fuli_num = it2.getView<TextView>(R.id.tv_fuli_num)
                    val tv_benefit_title = it2.getView<TextView>(R.id.tv_benefit_title)
                    tv_fuli_num.visibility = View.GONE
                    tv_confirm.visibility = View.GONE
                    rv_benefit_tag.layoutManager = LinearLayoutManager(this@WorkHopeActivity)
                    // type picks the title and the list. Any other value leaves the list without
                    // an adapter.
                    if (type == 1) {
                        tv_benefit_title.text = "学历要求"
                        rv_benefit_tag.adapter = WorkYearAdapter(eduEntity)
                    } else if (type == 2) {
                        tv_benefit_title.text = "工作年限"
                        rv_benefit_tag.adapter = WorkYearAdapter(workYearEntity)
                    } else if (type == 3) {
                        tv_benefit_title.text = "性别"
                        rv_benefit_tag.adapter = WorkYearAdapter(sexEntity)
                    }
                    tv_cancel.setOnClickListener {
                        it2.dismiss()
                    }
                }

                override fun onDismiss(layer: Layer) {

                }
            })
        anyLayer.show()
    }

    /**
     * Reads type both when binding and when clicking. type only changes in the click handlers that
     * open a new dialog, so it stays fixed while a dialog is open.
     */
    inner class WorkYearAdapter(list: MutableList<EducationEntity>?) :
        BaseQuickAdapter<EducationEntity, BaseViewHolder>(R.layout.item_condition_select, list) {
        override fun convert(holder: BaseViewHolder, item: EducationEntity) {
            val name = holder.getView<TextView>(R.id.name)
            val iv_select = holder.getView<ImageView>(R.id.iv_select)
            name.text = item.typeName
            // Highlights the row whose adapterPosition equals the stored index for the current
            // type.
            if (type == 2) {
                if (yearCurrentPosition == holder.adapterPosition) {
                    name.setTextColor(resources.getColor(R.color.red))
                    iv_select.visibility = View.VISIBLE
                } else {
                    name.setTextColor(resources.getColor(R.color.textColor))
                    iv_select.visibility = View.GONE
                }
            } else if (type == 1) {
                if (educationPosition == holder.adapterPosition) {
                    name.setTextColor(resources.getColor(R.color.red))
                    iv_select.visibility = View.VISIBLE
                } else {
                    name.setTextColor(resources.getColor(R.color.textColor))
                    iv_select.visibility = View.GONE
                }
            } else if (type == 3) {
                if (sexPosition == holder.adapterPosition) {
                    name.setTextColor(resources.getColor(R.color.red))
                    iv_select.visibility = View.VISIBLE
                } else {
                    name.setTextColor(resources.getColor(R.color.textColor))
                    iv_select.visibility = View.GONE
                }
            }
            // A click stores the row index, copies typeName into both the TextView and the field,
            // then closes the dialog. For sex, "男" is stored as "1" and anything else as "2".
            holder.itemView.setOnClickListener {
                if (type == 2) {
                    yearCurrentPosition = holder.adapterPosition
                    tv_select_work_experience.text = name.text.toString()
                    workExperience = name.text.toString()
                } else if (type == 1) {
                    educationPosition = holder.adapterPosition
                    tv_select_education.text = name.text.toString()
                    education = name.text.toString()
                }else if (type == 3) {
                    sexPosition = holder.adapterPosition
                    tv_select_sex.text = name.text.toString()
                    if(name.text.toString()=="男") {
                        sex = "1"
                    }else{
                        sex = "2"
                    }
                }
                anyLayer.dismiss()
            }
        }

    }

    /**
     * Only a successful pick that returns data is handled. The first result's compressPath is
     * stored and previewed, and the upload waits until Save is tapped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectedResults = PictureSelector.obtainMultipleResult(data)
                    imageUri = selectedResults[0].compressPath
                    imageUri.loadImage(iv_resume_head_icon)

                }
            }
        }
    }

    /**
     * Two-column dialog: categories on the left, and on the right the children of the category at
     * firstPostPosition. It expects App.workPositionEntity to be non-null, which its only caller
     * checks.
     */
    fun SelectHopePosition() {
        anyLayerOne = AnyLayer.dialog(this)
            .contentView(R.layout.pop_select_release_position_jq)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.BOTTOM)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(it2: Layer) {
                    val tv_cancel = it2.getView<TextView>(R.id.tv_cancel)
                    val tv_confirm = it2.getView<TextView>(R.id.tv_confirm)
                    val rv_first_position = it2.getView<RecyclerView>(R.id.rv_first_position)
                    val rv_second_position = it2.getView<RecyclerView>(R.id.rv_second_position)
                    val tv_position_title = it2.getView<TextView>(R.id.tv_position_title)
                    rv_first_position.layoutManager = LinearLayoutManager(this@WorkHopeActivity)
                    rv_second_position.layoutManager = LinearLayoutManager(this@WorkHopeActivity)
                    tv_position_title.text = "选择职位(可多选)"
                    val firstPostAdapter = PostFirstAdapter(App.workPositionEntity)
                    rv_first_position.adapter = firstPostAdapter

                    // The right column opens on the last chosen category, because
                    // firstPostPosition persists between openings.
                    val secondPostAdapter =
                        PostSecondAdapter(App.workPositionEntity!![firstPostPosition].children)
                    rv_second_position.adapter = secondPostAdapter
                    // Choosing a category repaints the left highlight and swaps the right list
                    // inside the same adapter, so the shared names selection carries over.
                    firstPostAdapter.setOnItemClickListener { adapter, view, position ->
                        firstPostPosition = position
                        firstPostAdapter.notifyDataSetChanged()
                        secondPostAdapter.setNewInstance(App.workPositionEntity!![firstPostPosition].children)
                    }

                    tv_confirm.setOnClickListener {
                        // Joins names with commas and cuts the last character. For example, "A"
                        // and "B" give "A,B," and substring(0, lastIndex) leaves "A,B".
                        if (names.size!=0){
                            var buffer = StringBuffer()
                            for (pos in names){
                                buffer.append(pos)
                                buffer.append(",")
                            }
                            tv_select_hope_position.text=buffer.toString().substring(0,buffer.toString().lastIndex)
                            tv_select_hope_position.setTextColor(resources.getColor(R.color.textColor))
                        }else{
                            // Writes the placeholder back, which the save treats as no change to
                            // exceptWork.
                            tv_select_hope_position.text="请选择"
                            showToast("您还没选择职位！")
                        }
                        it2.dismiss()
                    }
                    // Cancel only closes the dialog. Toggles already made in names stay, while the
                    // TextView keeps its previous text.
                    tv_cancel.setOnClickListener {
                        it2.dismiss()
                    }
                }

                override fun onDismiss(layer: Layer) {

                }
            })
        anyLayerOne?.show()
    }

    /**
     * Highlights the category at firstPostPosition. Its clicks are handled by the listener set in
     * SelectHopePosition.
     */
    inner class PostFirstAdapter(list: MutableList<WorkPositionEntity>?) :
        BaseQuickAdapter<WorkPositionEntity, BaseViewHolder>(R.layout.item_condition_select, list) {
        override fun convert(holder: BaseViewHolder, item: WorkPositionEntity) {
            val name = holder.getView<TextView>(R.id.name)
            name.text = item.name
            if (firstPostPosition == holder.adapterPosition) {
                name.setTextColor(resources.getColor(R.color.red))
            } else {
                name.setTextColor(resources.getColor(R.color.textColor))
            }
        }

    }

    inner class PostSecondAdapter(list: MutableList<WorkSecondPositionEntity>?) :
        BaseQuickAdapter<WorkSecondPositionEntity, BaseViewHolder>(
            R.layout.item_condition_select,
            list
        ) {
        /**
         * Each row is reset to unselected before it is checked against names, because row views
         * are reused with stale colours.
         */
        override fun convert(holder: BaseViewHolder, item: WorkSecondPositionEntity) {
            val name = holder.getView<TextView>(R.id.name)
            val iv_select = holder.getView<ImageView>(R.id.iv_select)
            name.text = item.name
            name.setTextColor(resources.getColor(R.color.textColor))
            iv_select.visibility = View.GONE
            for (pos in names){
                if (pos==item.name){
                    name.setTextColor(resources.getColor(R.color.red))
                    iv_select.visibility = View.VISIBLE
                }
            }
            // Toggles the name in the shared names list, so picks made under several categories
            // add up. notifyDataSetChanged then repaints every row's highlight.
            holder.itemView.setOnClickListener {
                if (names.contains(item.name)){
                    names.remove(item.name)
                }else{
                    names.add(item.name)
                }
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Province data for the city picker, parallel to the three option lists below.
     */
    private val provinceList = mutableListOf<ProvinceEntity>()
    private val options1Items = mutableListOf<String>()
    private val options2Items = mutableListOf<MutableList<String>>()
    /**
     * options3Items[i][j] holds the area names of city j in province i, padded with "" when a city
     * has none.
     */
    private val options3Items = mutableListOf<MutableList<MutableList<String>>>()
    /**
     * Set by the city picker callback, separately from the TextView the save reads.
     */
    private var province: String = ""
    private var city: String = ""

    private var region: String = ""
    /**
     * Chosen position names in pick order. It is created when the activity is constructed, so it
     * already exists when onCreate seeds it from the resume.
     */
    private var names: MutableList<String> = ArrayList()

}
