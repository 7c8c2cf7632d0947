/*
 * Drives the resume screens end to end against the stub server. Each test logs in as the first
 * seeded user and reaches MyResumeActivity through the Mine tab. It then opens one edit screen and
 * fills it through taps, row pickers, wheel dialogs and the shared gallery helper. It checks two
 * things: the record StubServer stored, and what MyResumeActivity shows once the edit screen's
 * result is handed back. The ProfileTest helpers carry the flow: next asserts and opens the
 * started screen, handBack delivers the finished child's result, and waitUntil polls for replies
 * that arrive asynchronously.
 */
package com.valtabex.qq.youmiqiancheng

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.qq.youmiqiancheng.ui.activities.AddEducationExperienceActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.AddWorkExperienceActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyResumeActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ResumeSelfIntroduceActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.WorkHopeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import server.StubServer
import server.s
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 35-39: my resume and its four edit screens; each edit shows up in MyResumeActivity afterwards. */
class ResumeJobsTest : ProfileTest() {
    /**
     * Date pickers confirmed with untouched wheels store today's date, so expected start and end
     * times are built from this yyyy-MM-dd string.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
    /**
     * The stored resume of user 1, the account that logInAs("13800000001") signs into in these
     * tests.
     */
    private fun resume() = StubServer.resumes.first { it.get("userId").asInt == 1 }
    /**
     * Counts the adapter's items rather than laid-out children, so rows scrolled off screen still
     * count.
     */
    private fun rows(a: MyResumeActivity, id: Int) = a.findViewById<RecyclerView>(id).adapter!!.itemCount

    /** Taps [save] on [a] and waits for it to close with the toast [msg]. */
    private fun saves(a: android.app.Activity, save: Int, msg: String) {
        // The toast is read only after the screen is finishing, so the message checked is the one
        // shown on a successful save.
        tap(a, save)
        waitUntil("saved") { a.isFinishing }
        assertEquals(msg, toast())
    }

    /** MyResumeActivity as the Mine tab's 我的简历 opens it, loaded. */
    private fun myResume(): MyResumeActivity {
        logInAs("13800000001")
        val main = mineTab()
        tap(main, R.id.ll_wdjl)
        val (resume, _) = next(main, MyResumeActivity::class.java)
        // The seeded name appearing marks the resume load as done; reading the other fields
        // earlier would see the layout's defaults.
        waitUntil("the resume") { text(resume, R.id.tv_resume_name) == "王小明" }
        return resume
    }

    @Test
    fun job35_myResumeShowsTheStoredResume() {
        val resume = myResume()
        assertEquals("男  |  24岁  |  大专  |  1-3年", text(resume, R.id.tv_resume_desc))
        assertEquals("普工,质检员", text(resume, R.id.tv_hope_position))
        assertEquals("山东省青岛市黄岛区", text(resume, R.id.tv_hope_address))
        assertEquals("踏实肯干，能吃苦，服从安排。", text(resume, R.id.tv_self_comment))
        // tv_work_ex must be GONE for the seeded resume, which has exactly one work row.
        assertEquals(View.GONE, resume.findViewById<View>(R.id.tv_work_ex).visibility)
        assertEquals(1, rows(resume, R.id.rv_work_experience))
        assertEquals(1, rows(resume, R.id.rv_education_experience))
        // Gives the lists time to bind before the whole screen's text is searched for the work
        // row's fields joined with " | ".
        idle(50)
        assertEquals(true, screenText(resume).contains("青岛某电子厂 | 2021-07 | 普工 | 负责生产线组装与质检。"))
    }

    @Test
    fun job36_basicInfoAndExpectations() {
        val resume = myResume()
        tap(resume, R.id.rl_base_info)
        val (hope, asked) = next(resume, WorkHopeActivity::class.java)
        assertEquals("王小明", text(hope, R.id.edt_resume_name))
        // Both option sets must be loaded before the pickers below are opened, or the lists they
        // show would be empty.
        waitUntil("the options") { hope.eduEntity != null && App.workPositionEntity != null }
        val head = gallery(hope, R.id.rl_head, "resume_head.png")
        type(hope, R.id.edt_resume_name, "王大明")
        type(hope, R.id.tv_resume_age, "25")
        // Row 1 of the sex list is stored as "2" and shown as 女; row 4 of the education and
        // experience lists gives 本科 and 3-5年.
        tap(hope, R.id.tv_select_sex); pickRow(hope, R.id.rv_benefit_tag, 1)
        tap(hope, R.id.tv_select_education); pickRow(hope, R.id.rv_benefit_tag, 4)
        tap(hope, R.id.tv_select_work_experience); pickRow(hope, R.id.rv_benefit_tag, 4)
        tap(hope, R.id.tv_select_hope_position)
        // First-level row 1, then second-level row 1, adds 厨师 after the two seeded positions,
        // giving "普工,质检员,厨师".
        pickRow(hope, R.id.rv_first_position, 1)
        pickRow(hope, R.id.rv_second_position, 1)
        tap(hope, R.id.tv_confirm)
        assertEquals("普工,质检员,厨师", text(hope, R.id.tv_select_hope_position))
        // Retried inside the wait because the province data loads asynchronously, and until then
        // OK leaves "请选择". Once the data is there, the untouched wheels pick the first entry of
        // each level: 北京市 北京市 东城区.
        waitUntil("the city from the provinces file") {
            tap(hope, R.id.tv_select_work_city); pickerOk()
            text(hope, R.id.tv_select_work_city) != "请选择"
        }
        assertEquals("北京市 北京市 东城区", text(hope, R.id.tv_select_work_city))

        tap(hope, R.id.common_bar_confirm)
        waitUntil("saved") { toast() == "保存成功！" }
        val r = resume()
        // The values pair with the field names by position; sex is stored as the code "2", not as
        // 女.
        assertEquals(listOf("王大明", "25", "2", "本科", "3-5年", "普工,质检员,厨师", "北京市 北京市 东城区", uploaded(head)),
            listOf("name", "age", "sex", "education", "workExperience", "exceptWork", "workCity", "imageHead").map { r.s(it) })
        handBack(resume, asked, hope)
        // MyResumeActivity refreshes after the result comes back, so the summary line is polled
        // rather than read once.
        waitUntil("the new basic info") { text(resume, R.id.tv_resume_desc) == "女  |  25岁  |  本科  |  3-5年" }
        assertEquals("王大明", text(resume, R.id.tv_resume_name))
        assertEquals("北京市 北京市 东城区", text(resume, R.id.tv_hope_address))
    }

    /**
     * Saves one entry with "save and go on" and then one with plain save. The first entry has both
     * dates, the second only a start date.
     */
    @Test
    fun job37_addWorkExperienceSaveAndGoOnThenSave() {
        val resume = myResume()
        tap(resume, R.id.iv_modify_work_experience)
        val (add, asked) = next(resume, AddWorkExperienceActivity::class.java)
        waitUntil("the positions") { App.workPositionEntity != null }
        // Shared form filler: the start date comes from an untouched picker (today), and the
        // position from two list indices.
        fun fill(company: String, first: Int, second: Int, content: String) {
            type(add, R.id.tv_company_name, company)
            tap(add, R.id.tv_select_start_time); pickerOk()
            tap(add, R.id.tv_select_position)
            pickRow(add, R.id.rv_first_position, first)
            pickRow(add, R.id.rv_second_position, second)
            tap(add, R.id.tv_confirm)
            type(add, R.id.tv_input_intro, content)
        }
        // Indices 2 then 0 pick 快递员; indices 1 then 2 below pick 收银员.
        fill("青岛港", 2, 0, "装卸货物")
        tap(add, R.id.tv_select_end_time); pickerOk()
        // The counter shows the intro's length: 装卸货物 is 4 characters out of 200.
        assertEquals("4/200字", text(add, R.id.text_number))
        tap(add, R.id.save_work_goon)
        // The position label returning to "请选择" signals that the first save finished and the form
        // was reset; the other fields are then checked against their hints.
        waitUntil("saved, the form cleared") { text(add, R.id.tv_select_position) == "请选择" }
        assertEquals(listOf("", "入职时间", "离职时间", "0/200字"),
            listOf(R.id.tv_company_name, R.id.tv_select_start_time, R.id.tv_select_end_time, R.id.text_number).map { text(add, it) })
        fill("海底捞", 1, 2, "收银对账")
        saves(add, R.id.save_work, "保存成功！")
        // drop(1) skips the seeded 青岛某电子厂 entry, leaving only the two added here.
        val stored = resume().getAsJsonArray("workExperiences").map { it.asJsonObject }.drop(1)
        // workIn is "start,end" when an end date was picked, or the start alone otherwise.
        assertEquals(listOf("青岛港 快递员 $today,$today 装卸货物", "海底捞 收银员 $today 收银对账"),
            stored.map { listOf("companyName", "workName", "workIn", "work").joinToString(" ") { k -> it.s(k) } })
        handBack(resume, asked, add)
        // Three rows: the seeded entry plus the two saved here.
        waitUntil("three jobs listed") { rows(resume, R.id.rv_work_experience) == 3 }
    }

    @Test
    fun job38_addEducationExperience() {
        val resume = myResume()
        tap(resume, R.id.iv_modify_education_experience)
        val (add, asked) = next(resume, AddEducationExperienceActivity::class.java)
        waitUntil("the education levels") { add.eduEntity != null }
        type(add, R.id.tv_school_name, "青岛大学")
        type(add, R.id.tv_major_name, "物流管理")
        tap(add, R.id.tv_select_education_level); pickRow(add, R.id.rv_benefit_tag, 4)
        tap(add, R.id.tv_select_start_time)
        // zip pairs the wheels in order with year, month and day, setting 2015-09-01; the month
        // value 9 is stored as "09".
        wheels().zip(listOf(2015, 9, 1)).forEach { (w, v) -> w.value = v }
        pickerOk()
        tap(add, R.id.tv_select_end_time); pickerOk()
        type(add, R.id.tv_input_intro, "校学生会干事")
        saves(add, R.id.stv_save_education, "保存成功！")
        val e = resume().getAsJsonArray("educationExperiences").last().asJsonObject
        // stadyTime joins start and end with a comma; the untouched end picker gives today.
        assertEquals(listOf("青岛大学", "物流管理", "本科", "2015-09-01,$today", "校学生会干事"),
            listOf("schoolName", "major", "education", "stadyTime", "experience").map { e.s(it) })
        handBack(resume, asked, add)
        // Two rows: the seeded school plus this one.
        waitUntil("two schools listed") { rows(resume, R.id.rv_education_experience) == 2 }
    }

    @Test
    fun job39_selfIntroduction() {
        val resume = myResume()
        tap(resume, R.id.iv_modify_self_comment)
        val (intro, asked) = next(resume, ResumeSelfIntroduceActivity::class.java)
        assertEquals("踏实肯干，能吃苦，服从安排。", text(intro, R.id.tv_input_intro))
        type(intro, R.id.tv_input_intro, "细心负责")
        assertEquals("4/200字", text(intro, R.id.text_number))
        saves(intro, R.id.common_bar_confirm, "保存成功")
        assertEquals("细心负责", resume().s("evaluation"))
        handBack(resume, asked, intro)
        // Read right after handBack, whose idle lets the returned result update the field.
        assertEquals("细心负责", text(resume, R.id.tv_self_comment))
    }
}
