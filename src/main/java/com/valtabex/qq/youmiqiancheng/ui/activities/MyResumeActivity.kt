/*
 * Shows the signed-in user's resume and sends edits to other screens. onCreate fills the name and
 * avatar from App's cached values, wires each edit button to launch an editor with request code
 * 100, attaches the two list adapters, then calls getMyResumeDetail to fetch the full resume. A
 * successful fetch overwrites the header, keeps the entity in resumeEntity for the base-info
 * editor, and fills or hides the work and education sections. onActivityResult closes the loop:
 * result 120 sets the self-comment text from the returned extra, and result 130 reloads the whole
 * resume.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.EducationExperienceEntity
import com.valtabex.qq.youmiqiancheng.api.ResumeEntity
import com.valtabex.qq.youmiqiancheng.api.WorkExperienceEntity
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.ResumeViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.jetbrains.anko.startActivityForResult

class MyResumeActivity : BaseActionBarActivity() {

    /**
     * Built directly through NewInstanceFactory rather than a provider tied to this activity, so
     * each activity instance gets its own ResumeViewModel that is not kept across configuration
     * changes.
     */
    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(ResumeViewModel::class.java)
    }
    /**
     * Last resume from a code 1000 response. It is null until then, and it is passed to
     * WorkHopeActivity as the "item" extra.
     */
    private var resumeEntity: ResumeEntity? = null

    private val adapterWork by lazy {
        WorkAdapter()
    }
    private val adapterEducation by lazy {
        EducationAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_resume)
        setActionBarTitle("我的简历")
        // Cached values fill the header while the resume request runs. A successful response
        // replaces them.
        findViewById<TextView>(R.id.tv_resume_name).text = App.userNickName
        loadImage(App.userHeadIcon, findViewById(R.id.iv_resume_icon))
        findViewById<ImageView>(R.id.iv_modify_self_comment).setOnClickListener {
            // The current self-comment text goes out as "desc" so the editor can start from it. A
            // 120 result brings the edited text back.
            startActivityForResult<ResumeSelfIntroduceActivity>(100,
                "desc" to findViewById<TextView>(R.id.tv_self_comment).text.toString())
        }

        findViewById<RelativeLayout>(R.id.rl_base_info).setOnClickListener {
            val intent = Intent(this, WorkHopeActivity::class.java)
            // This is null if the resume has not loaded yet.
            intent.putExtra("item", resumeEntity)
            startActivityForResult(intent, 100)
        }
        findViewById<ImageView>(R.id.iv_modify_education_experience).setOnClickListener {
            startActivityForResult<AddEducationExperienceActivity>(100)
        }
        findViewById<ImageView>(R.id.iv_modify_work_experience).setOnClickListener {
            startActivityForResult<AddWorkExperienceActivity>(100)
        }
        findViewById<RecyclerView>(R.id.rv_work_experience).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_work_experience).adapter = adapterWork
        findViewById<RecyclerView>(R.id.rv_education_experience).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_education_experience).adapter = adapterEducation

        // This runs after both adapters are attached, so setNewInstance in the callback fills
        // lists that are already on screen.
        getMyResumeDetail()
    }

    //获取用户简历详情
    fun getMyResumeDetail() {
        viewModel.getUserResumeInfo {
            // Any other code leaves the cached header, the placeholder texts and empty lists in
            // place.
            if (it.code == 1000) {
                resumeEntity = it.data
                loadImage(it.data.imageHead, findViewById(R.id.iv_resume_icon))
                findViewById<TextView>(R.id.tv_resume_name).text = it.data.name
                // The summary joins the gender label, the age with its suffix, education and
                // workExperience, separated by "  |  ". Any sex value other than "1", including
                // null, gets the second label.
                if (it.data.sex == "1") {
                    findViewById<TextView>(R.id.tv_resume_desc).text =
                        "男" + "  |  " + it.data.age + "岁" + "  |  " + it.data.education + "  |  " + it.data.workExperience
                } else {
                    findViewById<TextView>(R.id.tv_resume_desc).text =
                        "女" + "  |  " + it.data.age + "岁" + "  |  " + it.data.education + "  |  " + it.data.workExperience
                }
                findViewById<TextView>(R.id.tv_hope_position).text = it.data.exceptWork
                findViewById<TextView>(R.id.tv_hope_address).text = it.data.workCity
                // A null or blank evaluation keeps the text the view already holds, including text
                // set earlier from a 120 result.
                if (!it.data.evaluation.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tv_self_comment).text = it.data.evaluation
                }
                // An empty list shows the tv_work_ex placeholder and hides the container. The
                // adapter is not refreshed in that case, so any earlier rows stay in it, hidden.
                if (it.data.workExperiences.size == 0) {
                    findViewById<RelativeLayout>(R.id.ll_work_perfect).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_work_ex).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.ll_work_perfect).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_work_ex).visibility = View.GONE
                    adapterWork.setNewInstance(it.data.workExperiences)
                }
                if (it.data.educationExperiences.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_education_perfect).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_edu_ex).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_education_perfect).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_edu_ex).visibility = View.GONE
                    adapterEducation.setNewInstance(it.data.educationExperiences)
                }
            }
        }
    }


    /**
     * Binds one work entry into the shared item layout: companyName as title, workIn as time,
     * workName as name and work as body. LoadMoreModule is mixed in, but no load-more listener is
     * set here.
     */
    inner class WorkAdapter :
        BaseQuickAdapter<WorkExperienceEntity, BaseViewHolder>(R.layout.item_work_education_experience),
        LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: WorkExperienceEntity) {
            holder.setText(R.id.tv_experience_title, item.companyName)
                .setText(R.id.tv_experience_time, item.workIn)
                .setText(R.id.tv_experience_name, item.workName)
                .setText(R.id.tv_experience_content, item.work)
        }
    }

    /**
     * Uses the same item layout as WorkAdapter. The name line joins education and major with two
     * spaces, so education "A" and major "B" give "A  B".
     */
    inner class EducationAdapter :
        BaseQuickAdapter<EducationExperienceEntity, BaseViewHolder>(R.layout.item_work_education_experience),
        LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: EducationExperienceEntity) {
            holder.setText(R.id.tv_experience_title, item.schoolName)
                .setText(R.id.tv_experience_time, item.stadyTime)
                .setText(R.id.tv_experience_name, item.education + "  " + item.major)
                .setText(R.id.tv_experience_content, item.experience)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every editor launched here uses request code 100, so only resultCode tells the cases
        // apart. Any other result code, such as from a cancelled editor, changes nothing.
        if (requestCode == 100) {
            if (resultCode == 120) {
                findViewById<TextView>(R.id.tv_self_comment).text = data!!.getStringExtra("content")
            } else if (resultCode == 130) {
                getMyResumeDetail()
            }
        }
    }
}
