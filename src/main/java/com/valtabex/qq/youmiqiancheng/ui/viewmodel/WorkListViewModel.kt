/*
 * Gives screens one entry point for recruitment data requests: every public method starts a
 * coroutine in viewModelScope and either hands its callback to a fetch helper or calls
 * ApiServiceClient.apiService itself and passes the result to the callback. The class has no
 * properties, so calls share no state, need no set order and can be repeated freely. Because the
 * coroutines belong to viewModelScope, clearing the ViewModel cancels any request still running,
 * and its callback may then never run.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.api.AreaDataEntity
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity
import com.valtabex.qq.youmiqiancheng.api.BusinessDetailEntity
import com.valtabex.qq.youmiqiancheng.api.CompanyEntity
import com.valtabex.qq.youmiqiancheng.api.FilterDataEntity
import com.valtabex.qq.youmiqiancheng.api.FirstBanner
import com.valtabex.qq.youmiqiancheng.api.FirstConfigEntity
import com.valtabex.qq.youmiqiancheng.api.IndustryFirstLevel
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.api.PreachEntity
import com.valtabex.qq.youmiqiancheng.api.ReportEntity
import com.valtabex.qq.youmiqiancheng.api.SalaryTypeAndTimeEntity
import com.valtabex.qq.youmiqiancheng.api.VersionEntity
import kotlinx.coroutines.launch

/**
 * Every method returns Unit as soon as launch is called, before any request completes, so callers
 * can act on data only inside the func they pass.
 */
class WorkListViewModel : ViewModel() {
    //获取轮播图
    fun getFirstBanner(func: ((MutableList<FirstBanner>) -> Unit)) {
        // fetchFirstBanner receives the callback as its only argument, so anything it produces
        // reaches the caller only through func.
        viewModelScope.launch { fetchFirstBanner(func) }
    }

    //获取城市下的区域
    fun getAreaForCity(
        cityName: String,
        func: ((MutableList<AreaDataEntity>) -> Unit)
    ) {
        // The argument order flips here: the public method takes cityName first and func last,
        // while fetchAreaForCity takes func first. Keep both orders in mind when adding
        // parameters.
        viewModelScope.launch { fetchAreaForCity(func, cityName) }
    }

    //获取第一个热门专区招工岗位数据---热门招工
    fun getFirstHotAreaWorkData(
        searchArea: String,//地区名称
        hangyeTypeParent: Int,//行业大类型Id
        hangyeType: Int,//行业具体Id
        hangyeName: String,//行业名称(具体行业名称)
        workType: String,//职位标签
        workTime: String,//工作时间
        workLableName: String,//外包-岗位名称
        education: String,//学历标签
        longitudeDto: String,//经度
        latitudeDto: String,//纬度
        pageNo: Int,//页码
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        // Each call runs in its own coroutine and nothing here orders them. If a caller asks for
        // pageNo 1 and then pageNo 2, it should not assume the two callbacks arrive in that order.
        viewModelScope.launch {
            // Arguments are passed by position with func moved to the front. Six neighbouring
            // values are Strings (workType, workTime, workLableName, education, longitudeDto,
            // latitudeDto), so swapping two of them would still compile; the order must stay
            // exactly as the helper's parameters expect.
            fetchFirstHotAreaWorkData(
                func,
                searchArea,
                hangyeTypeParent,
                hangyeType,
                hangyeName,
                workType,
                workTime,
                workLableName,
                education,
                longitudeDto,
                latitudeDto,
                pageNo
            )
        }

    }

    //获取行业列表
    fun getIndustryList(func: ((MutableList<IndustryFirstLevel>) -> Unit)) {
        // Takes no filters; the whole industry list request depends only on the helper.
        viewModelScope.launch { fetchIndustryList(func) }
    }

    //获取筛选条件
    fun getFilterCondition(
        func: ((FilterDataEntity?) -> Unit)
    ) {
        // The callback type allows a null FilterDataEntity, so the lambda a caller passes must
        // handle null.
        viewModelScope.launch { fetchFilterCondition(func) }
    }

    //关键字搜索获取职位列表
    fun getKeyWorkSearchPositionData(
        searchWord: String,//搜索关键词
        type: Int,//搜索关键词类型 1:岗位 2:企业 3:商家
        pageNo: Int,//页码
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        // type chooses the search target, yet this callback is typed for PositionListData pages.
        // Company and merchant names come back through getKeyWorkSearchNameData instead, which
        // uses CompanyEntity pages.
        viewModelScope.launch { fetchKeyWorkSearchPositionData(func, searchWord, type, pageNo) }
    }

    //关键字搜索获取企业,商家名称列表
    fun getKeyWorkSearchNameData(
        searchWord: String,//搜索关键词
        type: Int,//搜索关键词类型 1:岗位 2:企业 3:商家
        pageNo: Int,//页码
        func: ((PageEntity<CompanyEntity>) -> Unit)
    ) {
        // Takes the same three inputs as the position search and differs only in the callback's
        // element type.
        viewModelScope.launch { fetchKeyWorkSearchNameData(func, searchWord, type, pageNo) }
    }

    //获取招全职列表(按照距离)
    fun getNearPrefecture(
        searchArea: String,//地区名称
        hangyeTypeParent: Int,//行业大类型Id
        hangyeType: Int,//行业具体Id
        hangyeName: String,//行业名称(具体行业名称)
        workType: String,//职位标签
        workTime: String,//工作时间
        workLableName: String,//外包-岗位名称
        education: String,//学历标签
        longitudeDto: String,//经度
        latitudeDto: String,//纬度
        pageNo: Int,//页码
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        viewModelScope.launch {
            // Forwards the same eleven filter values as getFirstHotAreaWorkData, in the same
            // order, followed by pageNo.
            fetchNearPrefecture(
                func, searchArea, hangyeTypeParent, hangyeType, hangyeName,
                workType, workTime, workLableName, education, longitudeDto, latitudeDto, pageNo
            )
        }
    }

    //获取附近专区兼职岗位数据---附近兼职
    fun getNearPartWorkPrefecture(
        region: String,//地区
        salaryMethod: String,//薪资方式
        timeSpeed: String,//时间快
        longitudeDto: String,//经度
        latitudeDto: String,//纬度
        pageNo: Int,//页码
        workType: String,//取值0或1,0代表固定薪资，1代表top职位
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        viewModelScope.launch {
            // workType here is a String holding 0 or 1, not the tag text the full-time list
            // methods use under the same name. Note also that pageNo comes before workType in both
            // the signature and this call.
            fetchNearPartWorkPrefecture(
                func,
                region,
                salaryMethod,
                timeSpeed,
                longitudeDto,
                latitudeDto,
                pageNo,
                workType
            )
        }

    }

    //获取薪资方式、时间快数据
    fun getTypeAndTimeDta(func: ((SalaryTypeAndTimeEntity) -> Unit)) {
        // Takes no arguments and only forwards func.
        viewModelScope.launch { fetchTypeAndTimeDta(func) }
    }

    //获取最新招聘列表
    fun getMostNewPositionList(
        region: String,//地区
        category: Int,//职位类型，0全职 1兼职
        longitudeDto: String,//经度
        latitudeDto: String,//纬度
        pageNo: Int,//页码
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        viewModelScope.launch {
            // Sends only region, category, location and page, with none of the industry or tag
            // filters used by getFirstPagePositionList.
            fetchMostNewPositionList(
                func, region, category, longitudeDto, latitudeDto, pageNo
            )
        }
    }

    //获取第一个界面的职位列表
    fun getFirstPagePositionList(
        region: String,//地区
        category: Int,//职位类型，0全职 1兼职
        hangyeTypeParent: Int,//行业大类型Id
        hangyeType: Int,//行业具体Id
        hangyeName: String,//行业名称(具体行业名称)
        workType: String,//职位标签
        workTime: String,//工作时间
        workLableName: String,//外包-岗位名称
        education: String,//学历标签
        longitudeDto: String,//经度
        latitudeDto: String,//纬度
        pageNo: Int,//页码
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        viewModelScope.launch {
            // category is placed right after region, ahead of the industry filters; this differs
            // from the hot-area call, which has no category.
            fetchFirstPagePositionList(
                func, region, category, hangyeTypeParent, hangyeType, hangyeName,
                workType, workTime, workLableName, education, longitudeDto, latitudeDto, pageNo
            )
        }
    }

    //获取第一个界面的名企,名校,精选的职位列表
    fun getFirstMZJXList(
        region: String,//地区
        totalSearchType: String,//	综合搜索关键词类型:1公司名2岗位名
        searchArea: String,//地区名称
        category: Int,//职位类型，0全职 1兼职
        hangyeTypeParent: Int,//行业大类型Id
        hangyeType: Int,//具体行业Id
        hangyeName: String,//行业名称(具体行业名称)
        workType: String,//职位标签
        workTime: String,//工作时间(兼职字段)
        workLableName: String,//外包岗位名称(兼职字段)
        education: String,//学历
        longitudeDto: String,//经度
        latitudeDto: String,//纬度
        pageNo: Int,//页码
        searchWord: String,//搜索关键词
        school: Int,//是否关联学校
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        viewModelScope.launch {
            // Sixteen values follow func, ending with pageNo, searchWord and school.
            // totalSearchType is passed as a String, even though the keyword search methods pass
            // their type as an Int.
            fetchFirstMZJXList(
                func,
                region,
                totalSearchType,
                searchArea,
                category,
                hangyeTypeParent,
                hangyeType,
                hangyeName,
                workType,
                workTime,
                workLableName,
                education,
                longitudeDto,
                latitudeDto,
                pageNo,
                searchWord, school
            )
        }
    }

    //获取职位详情
    fun getPositionListDetail(
        id: Int,//职位ID
        func: ((PositionListData) -> Unit)
    ) {
        // This log runs synchronously before launch. It writes the two App location fields joined
        // together, not the id, so it appears on every call even if the request is later
        // cancelled.
        Log.i("serviceId", "${App.LOCATION_CITY}${App.LOCATION_CITY_NAME}")
        // Only the position id is forwarded; the logged location values are not passed to the
        // helper.
        viewModelScope.launch { fetchPositionListDetail(func, id) }
    }

    //首数据首校电宣数据获取
    fun getSchoolPreach(pageNo: Int, func: ((PageEntity<PreachEntity>) -> Unit)) {
        // Paged by pageNo alone, with no location or filter arguments.
        viewModelScope.launch { fetchSchoolPreach(func, pageNo) }
    }

    //首数据精选推荐数据获取
    fun getChoicenessRecommend(
        searchArea: String,//地区名称
        hangyeTypeParent: Int,//行业大类型Id
        hangyeType: Int,//行业具体Id
        hangyeName: String,//行业名称(具体行业名称)
        workType: String,//职位标签
        workTime: String,//工作时间
        workLableName: String,//外包-岗位名称
        education: String,//学历标签
        longitudeDto: String,//经度
        latitudeDto: String,//纬度
        pageNo: Int,//页码
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        viewModelScope.launch {
            // Uses the same eleven-filter, pageNo argument order as getFirstHotAreaWorkData and
            // getNearPrefecture.
            fetchChoicenessRecommend(
                func,
                searchArea,
                hangyeTypeParent,
                hangyeType,
                hangyeName,
                workType,
                workTime,
                workLableName,
                education,
                longitudeDto,
                latitudeDto,
                pageNo
            )
        }
    }

    //首数据快速入职数据获取
    fun getQuicklyEntry(
        searchArea: String,//地区名称
        hangyeTypeParent: Int,//行业大类型Id
        hangyeType: Int,//行业具体Id
        hangyeName: String,//行业名称(具体行业名称)
        workType: String,//职位标签
        workTime: String,//工作时间
        workLableName: String,//外包-岗位名称
        education: String,//学历标签
        longitudeDto: String,//经度
        latitudeDto: String,//纬度
        pageNo: Int,//页码
        func: ((PageEntity<PositionListData>) -> Unit)
    ) {
        viewModelScope.launch {
            // Same argument shape as getChoicenessRecommend, forwarded to a separate helper.
            fetchQuicklyEntry(
                func,
                searchArea,
                hangyeTypeParent,
                hangyeType,
                hangyeName,
                workType,
                workTime,
                workLableName,
                education,
                longitudeDto,
                latitudeDto,
                pageNo
            )
        }
    }

    //获取职位举报理由选择列表
    fun getReportReason(func: ((MutableList<ReportEntity>) -> Unit)) {
        // Takes no arguments and only forwards func.
        viewModelScope.launch { fetchReportReason(func) }
    }

    //获取商家详情
    fun getBusinessDetail(id: Int, func: ((BusinessDetailEntity) -> Unit)) {
        // id is the merchant id and is passed after func, following the callback-first order the
        // helpers use.
        viewModelScope.launch { fetchBusinessDetail(func, id) }
    }

    //其它模块的
    //收藏职位
    fun addPositionCollect(postId: Int, func: ((BaseResultEntity<Any?>) -> Unit)) {
        // Unlike most methods here, this one calls the API directly. func runs in the same
        // coroutine once addCollection returns, on viewModelScope's main dispatcher; if the call
        // throws, func is not invoked.
        viewModelScope.launch { func(ApiServiceClient.apiService.addCollection(postId)) }
    }

    //发送简历
    fun sendResume(postId: Int, func: ((BaseResultEntity<Any?>) -> Unit)) {
        // Goes through a helper even though its callback has the same wrapper type as
        // addPositionCollect.
        viewModelScope.launch { fetchSendResume(func, postId) }
    }

    //岗位举报新增
    fun addReport(
        reportPostId: Int,//举报的职位id
        reason: String,//举报原因
        voucherImage1: String,//凭证图片1
        func: ((BaseResultEntity<Any?>) -> Unit)
    ) {
        viewModelScope.launch {
            // Sends a single voucher image string together with the post id and reason. func is
            // invoked only after addReport returns, just as in addPositionCollect.
            func(ApiServiceClient.apiService.addReport(reportPostId, reason, voucherImage1))
        }
    }

    //获取首页数据配置
    fun getFirstConfig(func: ((BaseResultEntity<FirstConfigEntity>) -> Unit)){
        // func receives the whole BaseResultEntity wrapper rather than the FirstConfigEntity
        // inside it, so any unwrapping is left to the caller.
        viewModelScope.launch { fetchFirstConfig(func) }
    }

    /**
     * 获取版本
     */
    fun getAppVersionData(func: (VersionEntity) -> Unit) {
        viewModelScope.launch {
            // The callback takes a VersionEntity directly, not wrapped, unlike the config and
            // collection calls.
            fetchAppVersionData(func)
        }
    }
}
