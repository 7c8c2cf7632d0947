/*
 * Runs the resume screens' network calls. Each method first builds its request argument on the
 * calling thread. It then launches a coroutine in viewModelScope that awaits a suspending
 * ApiServiceClient.apiService call and passes the result to the caller's callback. Text fields are
 * copied into Resume* holder objects and serialized with toRequestBody, while image paths are
 * wrapped as multipart parts. The class keeps no state between calls, so methods can be called in
 * any order. A callback runs only if its coroutine finishes before the ViewModel is cleared,
 * because viewModelScope cancels it then.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valtabex.android.common.toRequestBody
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity
import com.valtabex.qq.youmiqiancheng.api.FilterDataEntity
import com.valtabex.qq.youmiqiancheng.api.ResumeCreateEducationExperience
import com.valtabex.qq.youmiqiancheng.api.ResumeCreatePersonalInfo
import com.valtabex.qq.youmiqiancheng.api.ResumeCreateWorkExperience
import com.valtabex.qq.youmiqiancheng.api.ResumeEntity
import com.valtabex.qq.youmiqiancheng.api.WorkPositionEntity

import java.io.File
import java.net.URISyntaxException

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ResumeViewModel : ViewModel() {

    /**
     * ----------------------------------------简历接口----------------------------------------
     */
    /**
     * 创建简历基本信息
     */
    fun createResumeFirstBaseInfo(age:Int, education:String, exceptWork:String, imageHead:String, name:String, sex:String, workCity:String, workExperience:String,userId:Int, func: (BaseResultEntity<Any>) -> Unit){
        // The holder is filled field by field and then serialized with toRequestBody, so the
        // server gets one body carrying all nine values, userId included.
        val personalInfo = ResumeCreatePersonalInfo()
        personalInfo.age = age
        personalInfo.education = education
        personalInfo.exceptWork = exceptWork
        personalInfo.imageHead = imageHead
        personalInfo.name = name
        personalInfo.sex = sex
        personalInfo.workCity = workCity
        personalInfo.workExperience = workExperience
        personalInfo.userId = userId
        viewModelScope.launch {
            func(ApiServiceClient.apiService.createResumeFirstBaseInfo(personalInfo.toRequestBody()))
        }
    }

    /**
     * 获取发布岗位
     */
    fun getPositionList(type:Int,mold:Int,func: (MutableList<WorkPositionEntity>) -> Unit){
        viewModelScope.launch {
            val result = ApiServiceClient.apiService.getReleasePosition(type,mold)
            // Only result.data reaches the callback and the wrapper itself is dropped, unlike
            // getEduAndWorkYear, which passes the whole BaseResultEntity.
            func(result.data)
        }
    }

    /**
     * 获取工作经验，学历选择
     */
    fun getEduAndWorkYear(func: (BaseResultEntity<FilterDataEntity>) -> Unit){
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getFilterCondition())
        }
    }

    /**
     * 单张图片上传
     */
    fun updateSinglePic(imagePath:String,type:Int,func: (BaseResultEntity<Any>) -> Unit){
        // The part starts as null and is replaced by a form-data part named "file" whose filename
        // is the last segment of imagePath, so "/sdcard/a/b.jpg" gives "b.jpg"; if the try block
        // throws the caught exception, null is what gets passed to updateSinglePic.
        var menuFile: MultipartBody.Part? = null
        try {
            val file = File(imagePath)
            val menuBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            menuFile = MultipartBody.Part.createFormData("file", file.name, menuBody)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        viewModelScope.launch {
            func(ApiServiceClient.apiService.updateSinglePic(menuFile,type))
        }
    }

    /**
     * 多张图片上传
     */
    fun updateManyPics(imagePathList:List<String>,type:Int,func: (BaseResultEntity<Any>) -> Unit){
        // Every path becomes its own part under the same field name "file", so the server sees one
        // repeated field; an empty path list still makes the call, with an empty list.
        val multiFileList = mutableListOf<MultipartBody.Part>()
        try {
            for (item in imagePathList) {
                val file = File(item)
                val menuBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
                multiFileList.add(MultipartBody.Part.createFormData("file", file.name, menuBody))
            }
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        viewModelScope.launch {
            func(ApiServiceClient.apiService.updateManyPic(multiFileList,type))
        }
    }

    /**
     * 获取简历
     */
    fun getUserResumeInfo(func: (BaseResultEntity<ResumeEntity>) -> Unit){
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getUserResumeInfo())
        }
    }

    /**
     * 自我评价
     */
    fun resumeAddSelfEvaluation(evaluation:String,func: (BaseResultEntity<Any>) -> Unit){
        // The evaluation text goes to the API as a plain String, not as a serialized holder object
        // like the other add methods.
        viewModelScope.launch {
            func(ApiServiceClient.apiService.resumeAddSelfEvaluation(evaluation))
        }
    }

    /**
     * 工作经历
     */
    fun resumeAddWorkExperience(companyName:String,work:String,workIn:String,workName:String,func: (BaseResultEntity<Any>) -> Unit){
        // Same pattern as the base info: the four values are copied into a holder and serialized
        // into a single request body.
        val exper = ResumeCreateWorkExperience()
        exper.companyName = companyName
        exper.work = work
        exper.workIn = workIn
        exper.workName = workName
        viewModelScope.launch {
            func(ApiServiceClient.apiService.resumeAddWorkExperience(exper.toRequestBody()))
        }
    }
    /**
     * 教育经历
     */
    fun resumeAddEducationExperience(education:String,experience:String,major:String,schoolName:String,stadyTime:String,func: (BaseResultEntity<Any>) -> Unit){
        // The five values become one serialized body, and nothing here checks them for blanks
        // before sending.
        val exper = ResumeCreateEducationExperience()
        exper.education = education
        exper.experience = experience
        exper.major = major
        exper.schoolName = schoolName
        exper.stadyTime = stadyTime
        viewModelScope.launch {
            func(ApiServiceClient.apiService.resumeAddEducationExperience(exper.toRequestBody()))
        }
    }

}
