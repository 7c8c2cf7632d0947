/*
 * Checks that each profile form refuses incomplete input with the expected toast, one missing
 * field at a time in the order the form checks them. It also checks that the stub server's users,
 * codes, auths and resumes stay as seeded. Each test logs in a seed user and opens the form
 * directly. It then alternates refuses, which taps and compares the newest toast, with filling in
 * exactly the field that toast asked for. Pickers are driven through tap, pickRow and pickerOk,
 * and loads are awaited on the activities' own fields, such as eduEntity or imagePicFront, before
 * the first tap.
 */
package com.valtabex.qq.youmiqiancheng

import android.app.Activity
import android.content.Intent
import android.view.View
import com.valtabex.qq.youmiqiancheng.ui.activities.AddEducationExperienceActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.AddWorkExperienceActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.CertificationActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ChangePhoneActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ModifyNicknameActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.MyResumeActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.ResumeSelfIntroduceActivity
import com.valtabex.qq.youmiqiancheng.ui.activities.WorkHopeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.StubServer
import server.s

/** The checks of jobs 32-39: each form refuses, in the code's order, what is missing, and sends nothing. */
class ProfileChecksTest : ProfileTest() {

    /** Taps [id] on [a] and expects the toast [msg]. */
    private fun refuses(a: Activity, id: Int, msg: String) {
        // Clears earlier toasts, so an old message cannot satisfy the check when the tap shows
        // none.
        ShadowToast.reset()
        tap(a, id)
        // idle lets the click handler run and show its toast.
        idle()
        assertEquals(msg, toast())
    }

    @Test
    fun nicknameAndNewPhoneNeedTheirFields() {
        logInAs("13800000001")
        val nick = open(ModifyNicknameActivity::class.java, Intent().putExtra("nickName", "求职者小王"))
        type(nick, R.id.edt_input_nickname, "  ")
        refuses(nick, R.id.stv_confirm_modify, "请输入您的昵称！")
        // The server still holds the old nickname.
        assertEquals("求职者小王", user(1).s("nickName"))

        val change = open(ChangePhoneActivity::class.java)
        // Both an empty number and a 7-digit number are refused before any code is requested.
        // StubServer.codes staying empty shows that no request was sent.
        refuses(change, R.id.stv_code, "请输入正确的手机号")
        type(change, R.id.edt_phone, "1391234")
        refuses(change, R.id.stv_code, "请输入正确的手机号")
        assertTrue(StubServer.codes.isEmpty())
        type(change, R.id.edt_phone, "")
        // The confirm button checks for an empty phone with its own message, different from the
        // code button's.
        refuses(change, R.id.confirm, "请输入手机号")
        type(change, R.id.edt_phone, "13912345678")
        refuses(change, R.id.confirm, "请输入验证码")
        assertEquals("13800000001", user(1).s("phone"))
    }

    @Test
    fun certificationChecksInOrder() {
        logInAs("13800000001")
        val cert = open(CertificationActivity::class.java)
        refuses(cert, R.id.stv_commit, "请先上传身份证正面照")
        gallery(cert, R.id.ll_id_front, "front.png")
        // The upload's result lands in imagePicFront, and the next check is reached only once it
        // is non-empty.
        waitUntil("the front uploaded") { cert.imagePicFront.isNotEmpty() }
        loaded()
        refuses(cert, R.id.stv_commit, "请先上传身份证反面照")
        gallery(cert, R.id.ll_id_back, "back.png")
        waitUntil("the back uploaded") { cert.imagePicBack.isNotEmpty() }
        refuses(cert, R.id.stv_commit, "请输入身份证号")
        type(cert, R.id.edt_id_number, "370211199901011234")
        refuses(cert, R.id.stv_commit, "请输入真实姓名")
        // No certification was stored for user 1.
        assertTrue(StubServer.auths.none { it.s("userId") == "1" })
    }

    @Test
    fun certificationWaitsForThePhotosUploads() {
        logInAs("13800000001")
        val cert = open(CertificationActivity::class.java)
        gallery(cert, R.id.ll_id_back, "back.png")
        waitUntil("the back uploaded") { cert.imagePicBack.isNotEmpty() }
        type(cert, R.id.edt_name, "王小明")
        type(cert, R.id.edt_id_number, "370211199901011234")
        // Inside slowServer the front photo's upload is still pending, so imagePicFront is empty.
        // Submit must refuse even though the back, name and id number are all filled.
        slowServer { // the server holds the front's upload while the user taps submit
            gallery(cert, R.id.ll_id_front, "front.png")
            refuses(cert, R.id.stv_commit, "请先上传身份证正面照")
        }
        assertTrue(StubServer.auths.none { it.s("userId") == "1" })
    }

    @Test
    fun basicInfoSevenChecksOnABlankResume() {
        // User 13800000003 has no resume, so every field starts blank.
        logInAs("13800000003")
        val hope = open(WorkHopeActivity::class.java)
        // Both option lists must load first, otherwise the pickers would open empty.
        waitUntil("the options") { hope.eduEntity != null && App.workPositionEntity != null }
        val save = R.id.common_bar_confirm
        refuses(hope, save, "请输入姓名!")
        type(hope, R.id.edt_resume_name, "张同学")
        refuses(hope, save, "请输入年龄!")
        type(hope, R.id.tv_resume_age, "19")
        refuses(hope, save, "请选择您的性别!")
        // Sex, education and experience share one picker list, rv_benefit_tag, filled for each
        // field in turn.
        tap(hope, R.id.tv_select_sex); pickRow(hope, R.id.rv_benefit_tag, 0)
        refuses(hope, save, "请选择您的学历!")
        tap(hope, R.id.tv_select_education); pickRow(hope, R.id.rv_benefit_tag, 2)
        refuses(hope, save, "请选择您的工作经验!")
        tap(hope, R.id.tv_select_work_experience); pickRow(hope, R.id.rv_benefit_tag, 1)
        refuses(hope, save, "请选择期望职位!")
        tap(hope, R.id.tv_select_hope_position)
        // Confirming the position picker with nothing chosen is refused inside the picker.
        refuses(hope, R.id.tv_confirm, "您还没选择职位！")
        // Reopens the picker, then picks the first position and confirms.
        tap(hope, R.id.tv_select_hope_position)
        pickRow(hope, R.id.rv_second_position, 0)
        tap(hope, R.id.tv_confirm)
        refuses(hope, save, "请选择工作城市！")
        // User 3 still has no resume on the server.
        assertTrue(StubServer.resumes.none { it.s("userId") == "3" })
    }

    @Test
    fun workExperienceFourChecks() {
        logInAs("13800000001")
        val add = open(AddWorkExperienceActivity::class.java)
        waitUntil("the positions") { App.workPositionEntity != null }
        refuses(add, R.id.save_work, "请输入公司名称")
        type(add, R.id.tv_company_name, "青岛港")
        refuses(add, R.id.save_work, "请选择入职时间")
        tap(add, R.id.tv_select_start_time); pickerOk()
        // The save-and-continue button runs the same checks as save.
        refuses(add, R.id.save_work_goon, "请选择所在职位")
        tap(add, R.id.tv_select_position); pickRow(add, R.id.rv_second_position, 0); tap(add, R.id.tv_confirm)
        type(add, R.id.tv_input_intro, "   ")
        // Spaces alone count as 0 characters and are refused as missing content.
        assertEquals("0/200字", text(add, R.id.text_number))
        refuses(add, R.id.save_work, "请输入工作内容")
        // The seed resume still has its one work experience.
        assertEquals(1, StubServer.resumes.first { it.s("userId") == "1" }.getAsJsonArray("workExperiences").size())
    }

    @Test
    fun educationSixChecks() {
        logInAs("13800000001")
        val add = open(AddEducationExperienceActivity::class.java)
        waitUntil("the education levels") { add.eduEntity != null }
        val save = R.id.stv_save_education
        refuses(add, save, "请输入学校名称！")
        type(add, R.id.tv_school_name, "青岛大学")
        refuses(add, save, "请输入专业名称！")
        type(add, R.id.tv_major_name, "物流管理")
        refuses(add, save, "请选择您的学历！")
        tap(add, R.id.tv_select_education_level); pickRow(add, R.id.rv_benefit_tag, 3)
        refuses(add, save, "请选择入学时间！")
        // pickerOk accepts the picker's default date.
        tap(add, R.id.tv_select_start_time); pickerOk()
        refuses(add, save, "请选择毕业时间！")
        tap(add, R.id.tv_select_end_time); pickerOk()
        refuses(add, save, "请输入在校经历！")
        // The server still holds one education entry.
        assertEquals(1, StubServer.resumes.first { it.s("userId") == "1" }.getAsJsonArray("educationExperiences").size())
    }

    @Test
    fun selfIntroductionMustNotBeBlank() {
        logInAs("13800000001")
        val intro = open(ResumeSelfIntroduceActivity::class.java, Intent().putExtra("desc", "完善自我评价能让招聘方充分了解你"))
        // The desc extra is not put into the field, which starts empty, so confirming right away
        // is refused.
        assertEquals("", text(intro, R.id.tv_input_intro))
        refuses(intro, R.id.common_bar_confirm, "请先输入自我评价吧！")
    }

    @Test
    fun resumeEmptyStates() {
        logInAs("13800000002")
        val empty = open(MyResumeActivity::class.java)
        waitUntil("the resume") { text(empty, R.id.tv_resume_name) == "李强" }
        // User 13800000002 has a resume without work or education entries, and these four views
        // must take the listed visibilities.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
            listOf(R.id.tv_work_ex, R.id.ll_work_perfect, R.id.tv_edu_ex, R.id.ll_education_perfect).map { empty.findViewById<View>(it).visibility })
        // The self-comment view shows the prompt text for this user.
        assertEquals("完善自我评价能让招聘方充分了解你", text(empty, R.id.tv_self_comment))

    }
}
