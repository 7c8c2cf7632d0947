/*
 * Declares the app's HTTP endpoints as a Retrofit service. Each suspend function maps to one
 * relative path with GET or POST, and every reply is deserialized into BaseResultEntity wrapping
 * the payload type, so callers read both the code and the data from that wrapper. Filters,
 * coordinates and ids travel as query parameters, forms travel as a caller-built RequestBody, and
 * image uploads use multipart parts. Paged lists take a pageNo argument and return a PageEntity of
 * items. The functions must be called from a coroutine: Retrofit suspends while the request runs,
 * and it throws for transport failures or non-2xx responses.
 */
package com.valtabex.qq.youmiqiancheng.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    /****************************注册登录相关*********************************/
    //获取版本号
    @GET("api/login/getApk")
    suspend fun getVersionData(@Query(value = "type")type:Int): BaseResultEntity<VersionEntity>

    //获取省份数据
    @GET("api/area/getProvices")
    suspend fun getProvinceData():BaseResultEntity<MutableList<AreaDataEntity>>

    //获取城市数据
    @GET("api/area/getCityV2")
    suspend fun getCityData(@Query("code")code:Int):BaseResultEntity<MutableList<AreaDataEntity>>

    //获取区域数据
    @GET("api/area/getCitysV2")
    suspend fun getRegionData(@Query("code")code:Int):BaseResultEntity<MutableList<AreaDataEntity>>

    //根据城市名获取区域数据
    @GET("api/area/getAreaForCity")
    suspend fun getAreaForCity(@Query("cityName") cityName:String):BaseResultEntity<MutableList<AreaDataEntity>>

    /****************************注册登录相关*********************************/
    //基础配置
    @POST("api/joblist/getConfig")
    suspend fun getBaseConfig():BaseResultEntity<FirstConfigEntity>

    //获取首页Banner
    @GET("api/joblist/getLabo")
    suspend fun getFirstBanner():BaseResultEntity<MutableList<FirstBanner>>

     //首页岗位分类
     @GET("api/joblist/getSearchFor")
     suspend fun getFirstMZJXList(
         @Query("region") region:String,
         @Query("totalSearchType") totalSearchType:String,
         @Query("searchArea") searchArea:String,
         @Query("category") category:Int,
         @Query("hangyeTypeParent") hangyeTypeParent:Int,
         @Query("hangyeType") hangyeType:Int,
         @Query("hangyeName") hangyeName:String,
         @Query("workType") workType:String,
         @Query("workTime") workTime:String,
         @Query("workLableName") workLableName:String,
         @Query("education") education:String,
         @Query("longitudeDto") longitudeDto:String,
         @Query("latitudeDto") latitudeDto:String,
         @Query("pageNo") pageNo:Int,
         @Query("searchWord") searchWord:String,
         @Query("school") school:Int
     ):BaseResultEntity<PageEntity<PositionListData>>

    //热门岗位
    @GET("api/joblist/getHotNearly")
    suspend fun getFirstHotAreaWorkData(
        @Query("searchArea") searchArea:String,
        @Query("hangyeTypeParent") hangyeTypeParent:Int,
        @Query("hangyeType") hangyeType:Int,
        @Query("hangyeName") hangyeName:String,
        @Query("workType") workType:String,
        @Query("workTime") workTime:String,
        @Query("workLableName") workLableName:String,
        @Query("education") education:String,
        @Query("longitudeDto") longitudeDto:String,
        @Query("latitudeDto") latitudeDto:String,
        @Query("pageNo") pageNo:Int
    ):BaseResultEntity<PageEntity<PositionListData>>

    //筛选条件获取
    @GET("api/joblist/getSearchCondition")
    suspend fun getFilterCondition():BaseResultEntity<FilterDataEntity>

    /**
     * Takes no arguments, like getFilterCondition before it, so the server alone decides what the
     * returned SalaryTypeAndTimeEntity holds. Callers get the same data whatever region or search
     * the user has set. As with every call here, a reply whose code is 500 or 9999 is also toasted
     * by AppHttpInterceptor before the caller sees it.
     */
    @GET("api/joblist/getSearchDate")
    suspend fun getTypeAndTimeDta():BaseResultEntity<SalaryTypeAndTimeEntity>

    //搜索列表
    @GET("api/joblist/getSearch")
    suspend fun getFirstPagePositionList(
        @Query("region") region:String,
        @Query("category") category:Int,
        @Query("hangyeTypeParent") hangyeTypeParent:Int,
        @Query("hangyeType") hangyeType:Int,
        @Query("hangyeName") hangyeName:String,
        @Query("workType") workType:String,
        @Query("workTime") workTime:String,
        @Query("workLableName") workLableName:String,
        @Query("education") education:String,
        @Query("longitudeDto") longitudeDto:String,
        @Query("latitudeDto") latitudeDto:String,
        @Query("pageNo") pageNo:Int
    ):BaseResultEntity<PageEntity<PositionListData>>

    //最新岗位
    @GET("api/joblist/getNewList")
    suspend fun getMostNewPositionList(
        @Query("searchArea") searchArea:String,
        @Query("category") category:Int,
        @Query("longitudeDto") longitudeDto:String,
        @Query("latitudeDto") latitudeDto:String,
        @Query("pageNo") pageNo:Int
    ):BaseResultEntity<PageEntity<PositionListData>>

    //快速入职
    @GET("api/joblist/getEntryQuickly")
    suspend fun getQuicklyEntry(
        @Query("searchArea") searchArea:String,
        @Query("hangyeTypeParent") hangyeTypeParent:Int,
        @Query("hangyeType") hangyeType:Int,
        @Query("hangyeName") hangyeName:String,
        @Query("workType") workType:String,
        @Query("workTime") workTime:String,
        @Query("workLableName") workLableName:String,
        @Query("education") education:String,
        @Query("longitudeDto") longitudeDto:String,
        @Query("latitudeDto") latitudeDto:String,
        @Query("pageNo") pageNo:Int
    ):BaseResultEntity<PageEntity<PositionListData>>

    //附近入职
    @GET("api/joblist/getNearly")
    suspend fun getNearPrefecture(
        @Query("searchArea") searchArea:String,
        @Query("hangyeTypeParent") hangyeTypeParent:Int,
        @Query("hangyeType") hangyeType:Int,
        @Query("hangyeName") hangyeName:String,
        @Query("workType") workType:String,
        @Query("workTime") workTime:String,
        @Query("workLableName") workLableName:String,
        @Query("education") education:String,
        @Query("longitudeDto") longitudeDto:String,
        @Query("latitudeDto") latitudeDto:String,
        @Query("pageNo") pageNo:Int
    ):BaseResultEntity<PageEntity<PositionListData>>

    /**
     * Queries the nearby list by salaryMethod and timeSpeed instead of the industry, education and
     * label filters that getNearPrefecture sends, and puts workType last rather than among the
     * filters. Every parameter except pageNo is a String, so a positional call that swaps two of
     * them, such as searchArea and salaryMethod, still compiles and silently sends each value
     * under the wrong key; named arguments prevent that. Retrofit appends the keys in declaration
     * order, so the URL lists workType after pageNo.
     */
    @GET("api/joblist/getNearlyWorkType")
    suspend fun getNearPartWorkPrefecture(
        @Query("searchArea") searchArea:String,
        @Query("salaryMethod") salaryMethod:String,
        @Query("timeSpeed") timeSpeed:String,
        @Query("longitudeDto") longitudeDto:String,
        @Query("latitudeDto") latitudeDto:String,
        @Query("pageNo") pageNo:Int,
        @Query("workType") workType:String
    ):BaseResultEntity<PageEntity<PositionListData>>

    //精选工作
    @GET("api/joblist/getSelected")
    suspend fun getSelected(
        @Query("searchArea") searchArea:String,
        @Query("hangyeTypeParent") hangyeTypeParent:Int,
        @Query("hangyeType") hangyeType:Int,
        @Query("hangyeName") hangyeName:String,
        @Query("workType") workType:String,
        @Query("workTime") workTime:String,
        @Query("workLableName") workLableName:String,
        @Query("education") education:String,
        @Query("longitudeDto") longitudeDto:String,
        @Query("latitudeDto") latitudeDto:String,
        @Query("pageNo") pageNo:Int
    ):BaseResultEntity<PageEntity<PositionListData>>

    //岗位详情
    @GET("api/joblist/getDetail")
    suspend fun getPositionListDetail(
        @Query("id") id:Int,
        @Query("area") area:String
    ):BaseResultEntity<PositionListData>

    //所有行业
    @GET("api/joblist/getSearchListDetail")
    suspend fun getIndustryList():BaseResultEntity<MutableList<IndustryFirstLevel>>

    //关键词搜索
    @GET("api/joblist/getSearchWord")
    suspend fun getKeyWorkSearchPositionData(
        @Query("searchArea") searchArea:String,
        @Query("searchWord") searchWord:String,
        @Query("type") type:Int,
        @Query("pageNo") pageNo:Int
    ):BaseResultEntity<PageEntity<PositionListData>>

    //关键词搜素公司
    @GET("api/joblist/getSearchWordV2")
    suspend fun getKeyWordSearchCompanyData(
        @Query("searchArea") searchArea:String,
        @Query("searchWord") searchWord:String,
        @Query("type") type:Int,//2是岗位 3是公司
        @Query("pageNo") pageNo:Int
    ):BaseResultEntity<PageEntity<CompanyEntity>>

    //公司详情
    @GET("api/joblist/getEnterpriseDetail")
    suspend fun getBusinessDetail(
        @Query("id") id:Int
    ):BaseResultEntity<BusinessDetailEntity>


    //城市代培班
    @GET("api/joblist/getSchoolPart")
    suspend fun getSchoolPreach(@Query("pageNo") pageNo:Int):BaseResultEntity<PageEntity<PreachEntity>>


    //举报理由
    @GET("api/joblist/getReportReson")
    suspend fun getReportReason():BaseResultEntity<MutableList<ReportEntity>>

    //发布岗位
    @GET("api/joblist/getSearchListDetail")
    suspend fun getReleasePosition(@Query("type")type:Int,@Query("mold")mold:Int):BaseResultEntity<MutableList<WorkPositionEntity>>

    /********************************个人中心***********************************/
    //获取预设薪资
    @GET("api/authentication/budgetInfo")
    suspend fun getCommonBudgetInfo():BaseResultEntity<CommonIncomeEntity>

    //获取个人认证信息
    @GET("api/authentication/authInfo")
    suspend fun getUserAuthInfo():BaseResultEntity<GetCertificationInfo>

    //获取用户的打卡记录(今日的打卡记录)
    @POST("api/authentication/getClock")
    suspend fun getCurrentDayClockRecord():BaseResultEntity<CurrentClockEntity>

    //获取用户简历信息
    @POST("api/authentication/getResume")
    suspend fun getUserResumeInfo():BaseResultEntity<ResumeEntity>

    //完善简历首页基本信息
    @POST("api/authentication/addInFormation")
    suspend fun createResumeFirstBaseInfo(@Body requestBody: RequestBody):BaseResultEntity<Any>

    //简历二编辑经历，添加工作经历
    @POST("api/authentication/addWorkExperience")
    suspend fun resumeAddWorkExperience(@Body requestBody:RequestBody):BaseResultEntity<Any>

    //简历二编辑经历，添加教育经历
    @POST("api/authentication/addEducationExperience")
    suspend fun resumeAddEducationExperience(@Body requestBody:RequestBody):BaseResultEntity<Any>

    //简历三添加自我评价
    @POST("api/authentication/addSelfEvaluation")
    suspend fun resumeAddSelfEvaluation(@Query("evaluation")evaluation:String):BaseResultEntity<Any>

    //打卡扫码，添加打卡信息
    @POST("api/authentication/addClock")
    suspend fun scanClock(@Body requestBody:RequestBody):BaseResultEntity<Any>

    //查询用户头像和昵称
    @POST("api/authentication/queryInFormationWithNameV")
    suspend fun getHXNickAndHead(@Query("id")name:String):BaseResultEntity<UserEntity>

    //开始编辑修改用户信息
    @POST("api/authentication/updateNick")
    suspend fun modifyUserIcon(@Body requestBody: RequestBody):BaseResultEntity<Any>

    //获取认证信息根据照片
    @GET("api/authentication/getUserCertification2")
    suspend fun updatePicToCertification(@Query("positiveImg")positiveImg:String):BaseResultEntity<AuthenticationEntity>

    //认证信息提交
    @GET("api/authentication/getUserCertification")
    suspend fun startUpdateAuthInfo(@Query("backImg") backImg:String, @Query("identityNum") identityNum:String,@Query("name") name:String,
                                    @Query("positiveImg") positiveImg:String): BaseResultEntity<Any>

    //修改手机号
    @GET("api/authentication/updateMobile")
    suspend fun modifyPhoneNumber(@Query("authCode")authCode:String,@Query("phone")phone:String):BaseResultEntity<Any>


    /******************************绑定微信支付**********************************/
    //绑定微信获取提现账号
    @POST("api/user/bindWeixin")
    suspend fun bindWeixin(@Query("code")code:String):BaseResultEntity<WithdrawAccountEntity>

    //预估收益/本周入账
    @GET("api/authentication/weekAndEntryV")
    suspend fun getWeekSalaryRecord(@Query("type")type:Int):BaseResultEntity<BudgetEntity>

    /*******************************支付宝账号**********************************/
    //获取支付宝账号
    @GET("api/authentication/getAliAccountNo")
    suspend fun getAlipayAccount():BaseResultEntity<AlipayEntity>

    //添加支付宝账号
    @GET("api/authentication/addAliAccountNo")
    suspend fun addAlipayAccount(@Query("acount") acount:String,@Query("name") name:String,@Query("type") type:String):BaseResultEntity<Any>

    //删除浏览历史
    @GET("api/authentication/deleteHistory")
    suspend fun deleteBrowserHistory(@Query("id") id:Int):BaseResultEntity<Any>

    //修改和添加银行卡
    @GET("api/authentication/addBank")
    suspend fun addBankCard(
        @Query("accountNo") accountNo:String,
        @Query("bankId") bankId:Int,
        @Query("bankName") bankName:String,
        @Query("image") image:String,
        @Query("mobile") mobile:String,
        @Query("name") name:String
    ):BaseResultEntity<Any>

    //获取所有绑定银行卡
    @GET("api/authentication/getBankList")
    suspend fun getAllBindCardList():BaseResultEntity<MutableList<BindBankEntity>>

    //删除银行卡
    @GET("api/authentication/deleteBank")
    suspend fun deleteBankCard(@Query("id") id:Int):BaseResultEntity<Any>

    //我的钱包
    @GET("api/authentication/getBankList2")
    suspend fun getMyBankCardList():BaseResultEntity<MutableList<UserBankEntity>>

    //浏览历史
    @GET("api/authentication/getHistory")
    suspend fun lookMyHistory(@Query("pageNo") pageNo: Int):BaseResultEntity<PageEntity<PositionListData>>

    //查看我的投递
    @POST("api/authentication/getMydeliver")
    suspend fun lookMyDeliver():BaseResultEntity<MutableList<PositionListData>>

    /*********************************消息相关**********************************/
    //系统消息列表
    @GET("api/message/getSystemMessage")
    suspend fun getSystemMessage():BaseResultEntity<MutableList<SystemMessageEntity>>

    //获取消息数量
    @GET("api/message/getCount")
    suspend fun getSystemMessageNum(@Query("type") type:Int):BaseResultEntity<Int>

    //获取单一图片上传
    @Multipart
    @POST("api/upload/uploadImage")
    suspend fun updateSinglePic(@Part file : MultipartBody.Part?, @Part("type") type : Int): BaseResultEntity<Any>

    //获取多个图片上传
    @Multipart
    @POST("api/upload/uploadImages")
    suspend fun updateManyPic(@Part file : List<MultipartBody.Part>, @Part("type") type : Int): BaseResultEntity<Any>


    //阅读消息
    @GET("api/message/haveRead")
    suspend fun readMessage(@Query("type") type:Int):BaseResultEntity<Any>

    //看自己的收藏
    @GET("api/authentication/getCollection")
    suspend fun lookMyCollect():BaseResultEntity<MutableList<PositionListData>>


    //添加收藏
    @GET("api/authentication/addCollection")
    suspend fun addCollection(@Query("postId") postId:Int):BaseResultEntity<Any>

    //刷新用户信息
    @POST("api/authentication/getInfo")
    suspend fun refreshUserInfo():BaseResultEntity<UserEntity>

    //投递简历
    @POST("api/authentication/sendResume")
    suspend fun sendResume(@Query("area") area:String, @Query("postId") postId:Int):BaseResultEntity<Any>

    //修改审核月份打卡记录
    @POST("api/authentication/getMonthV2")
    suspend fun lookMonthClockRecord(@Query("createTime")createTime:String):BaseResultEntity<HistoryClockRecordEntity>

    //修改查看日薪结算(1月份，2日薪)
    @POST("api/authentication/getClock2")
    suspend fun lookClockDetail(@Query("type")type:String):BaseResultEntity<CurrentClockEntity>

    //举报
    @GET("api/authentication/addReport")
    suspend fun addReport(@Query("reportPostId")reportPostId:Int,@Query("reason")reason:String,@Query("voucherImage1")voucherImage1:String):BaseResultEntity<Any>

    //获取邀约简历列表
    @POST("api/authentication/getInvationList")
    suspend fun getInviteList():BaseResultEntity<MutableList<InviteListEntity>>

    //注销账号
    @GET("api/authentication/cancellation")
    suspend fun exitAccount(@Query("id")id:Int):BaseResultEntity<Any>

    //添加招聘
    @POST("api/authentication/addRecruit")
    suspend fun wantInvite(@Body requestBody:RequestBody):BaseResultEntity<Any>

    //提现
    @POST("api/pay/withdrawMoney")
    suspend fun startWithdraw(@Body requestBody: RequestBody):BaseResultEntity<Any>
}
