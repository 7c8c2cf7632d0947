/*
 * Exposes the account-area server requests (profile, saved and applied positions, browsing
 * history, identity verification, bank cards, Alipay, withdrawals, invitations and clock-in
 * records) to the UI as callback-style methods. Every method starts a coroutine in viewModelScope,
 * calls one method on the shared ApiServiceClient.apiService, and passes the response to the
 * caller's func; getUserAuthInfo passes only the response's data. A few methods first fill a
 * request entity and turn it into a body with toRequestBody before launching. The class holds no
 * fields, so calls can be made in any order, and concurrent calls complete in no guaranteed order.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.common.toRequestBody

import com.valtabex.qq.youmiqiancheng.api.AlipayEntity
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.AuthenticationEntity
import com.valtabex.qq.youmiqiancheng.api.BaseResultEntity
import com.valtabex.qq.youmiqiancheng.api.BindBankEntity
import com.valtabex.qq.youmiqiancheng.api.BudgetEntity
import com.valtabex.qq.youmiqiancheng.api.CommonIncomeEntity
import com.valtabex.qq.youmiqiancheng.api.CurrentClockEntity
import com.valtabex.qq.youmiqiancheng.api.GetCertificationInfo
import com.valtabex.qq.youmiqiancheng.api.HistoryClockRecordEntity
import com.valtabex.qq.youmiqiancheng.api.InviteListEntity
import com.valtabex.qq.youmiqiancheng.api.ModifyUserInfo
import com.valtabex.qq.youmiqiancheng.api.ModifyUserNick
import com.valtabex.qq.youmiqiancheng.api.PageEntity
import com.valtabex.qq.youmiqiancheng.api.PositionListData
import com.valtabex.qq.youmiqiancheng.api.ScanClockEntity
import com.valtabex.qq.youmiqiancheng.api.UserBankEntity
import com.valtabex.qq.youmiqiancheng.api.UserEntity
import com.valtabex.qq.youmiqiancheng.api.WantInvite
import com.valtabex.qq.youmiqiancheng.api.WithdrawBody

import kotlinx.coroutines.launch

class MineViewModel : ViewModel() {

    /**
     * 刷新
     */
    fun refreshUserInfo(func: (BaseResultEntity<UserEntity>) -> Unit) {
        // func runs on the main thread, because viewModelScope dispatches on
        // Dispatchers.Main.immediate. It is skipped if the ViewModel is cleared first, which
        // cancels the coroutine, or if the call throws, since nothing here catches.
        viewModelScope.launch {
            func(ApiServiceClient.apiService.refreshUserInfo())
        }
    }

    fun lookMyDelivery(func: (BaseResultEntity<MutableList<PositionListData>>) -> Unit) {
        viewModelScope.launch {
            // The service method called here is lookMyDeliver, and its list result is passed on
            // unchanged.
            func.invoke(ApiServiceClient.apiService.lookMyDeliver())
        }
    }

    /**
     * Once the request returns, hands func the whole result.
     */
    fun lookMyCollect(func: (BaseResultEntity<MutableList<PositionListData>>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.lookMyCollect())
        }
    }

    fun addPositionCollect(postId: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch {
            // postId is forwarded as given. The result is typed Any, so callers can only read its
            // status fields.
            func(ApiServiceClient.apiService.addCollection(postId))
        }
    }

    //查看我的历史记录
    fun lookMyHistory(pageNo: Int, func: (BaseResultEntity<PageEntity<PositionListData>>) -> Unit) {
        viewModelScope.launch {
            // pageNo goes straight to the service. This class keeps no page counter, so the caller
            // must pass the next number for each further page.
            func(ApiServiceClient.apiService.lookMyHistory(pageNo))
        }
    }

    fun getWeekSalaryRecord(type: Int, func: (BaseResultEntity<BudgetEntity>) -> Unit) {
        viewModelScope.launch {
            // type is forwarded without any check, so any Int reaches the server.
            func(ApiServiceClient.apiService.getWeekSalaryRecord(type))
        }
    }

    fun deleteBrowserHistory(postId: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.deleteBrowserHistory(postId))
        }
    }

    fun updatePicToCertification(positiveImg: String, func: (BaseResultEntity<AuthenticationEntity>) -> Unit) {
        viewModelScope.launch {
            // Sends only the front image and returns an AuthenticationEntity. startUpdateAuthInfo
            // is the call that submits all four verification fields.
            func(ApiServiceClient.apiService.updatePicToCertification(positiveImg))
        }
    }

    //认证
    fun startUpdateAuthInfo(
        backImg: String,
        identityNum: String,
        name: String,
        positiveImg: String,
        func: (BaseResultEntity<Any>) -> Unit,
    ) {
        viewModelScope.launch {
            // The four fields go as separate arguments rather than a serialized body, in the order
            // declared above.
            func(ApiServiceClient.apiService.startUpdateAuthInfo(backImg, identityNum, name, positiveImg))
        }
    }

    fun getCommonBudgetInfo(func: (BaseResultEntity<CommonIncomeEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getCommonBudgetInfo())
        }
    }

    fun getBankCardList(func: (BaseResultEntity<MutableList<UserBankEntity>>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getMyBankCardList())
        }
    }

    fun getAllBindCardList(func: (BaseResultEntity<MutableList<BindBankEntity>>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getAllBindCardList())
        }
    }

    fun addBankCard(
        accountNo: String,
        bankId: Int,
        bankName: String,
        image: String,
        mobile: String,
        name: String,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch {
            // The six values are passed by position. Swapping two String arguments, such as
            // accountNo and mobile, would still compile.
            func(
                ApiServiceClient.apiService.addBankCard(
                    accountNo, bankId, bankName, image, mobile, name
                )
            )
        }
    }

    fun wantInvite(mobile: String, name: String, remark: String, func: (BaseResultEntity<Any>) -> Unit) {
        // The entity is filled on the calling thread before the coroutine starts. It is sent as a
        // serialized body, unlike the positional form-style calls.
        val entity = WantInvite()
        entity.mobile = mobile
        entity.name = name
        entity.remark = remark
        viewModelScope.launch {
            func(ApiServiceClient.apiService.wantInvite(entity.toRequestBody()))
        }
    }

    fun deleteBankCard(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch {
            // The card id is forwarded as given.
            func(ApiServiceClient.apiService.deleteBankCard(id))
        }
    }

    fun addAlipayAccount(acount: String, name: String, type: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch {
            // The three strings are passed by position in the order acount, name, type.
            func(
                ApiServiceClient.apiService.addAlipayAccount(acount, name, type)
            )
        }
    }

    fun getAlipayAccount(func: (BaseResultEntity<AlipayEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getAlipayAccount())
        }
    }

    //提现
    fun startWithdraw(
        account: String,
        bankCardId: Int,
        name: String,
        price: Double,
        type: Int,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        val entity = WithdrawBody()
        entity.type = type
        entity.price = price
        // type decides which target fields are set: 1 sets only bankCardId, and 2 sets only
        // account and name. Any other value sends just type and price. For example, type 2 with
        // bankCardId 7 never copies 7 into the body.
        if (type == 1) {
            entity.bankCardId = bankCardId
        } else if (type == 2) {
            entity.account = account
            entity.name = name
        }
        // The body is serialized before sending; func runs only when the call returns.
        viewModelScope.launch {
            func(ApiServiceClient.apiService.startWithdraw(entity.toRequestBody()))
        }
    }

    /**
     * 修改电话号码
     */
    fun modifyPhoneNumber(authCode: String, phone: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch {
            // authCode and phone are forwarded unchanged.
            func(ApiServiceClient.apiService.modifyPhoneNumber(authCode, phone))
        }
    }

    fun modifyUserInfo(headImage: String, nickName: String, type: Int, func: (BaseResultEntity<Any>) -> Unit) {
        val headBody = ModifyUserInfo()
        val nickBody = ModifyUserNick()
        // Only type 1 sends the head image, in a ModifyUserInfo body. Every other type, including 0
        // or unknown values, sends a ModifyUserNick body. So headImage is ignored unless type is 1, and
        // nickName is ignored when it is. Both bodies are created, but only one is ever sent.
        if (type == 1) {//修改头像
            headBody.imageHead = headImage
            viewModelScope.launch {
                func(ApiServiceClient.apiService.modifyUserIcon(headBody.toRequestBody()))
            }
        } else {//修改昵称
            nickBody.nickName = nickName
            viewModelScope.launch {
                // Sends through the same modifyUserIcon call as the avatar.
                func(ApiServiceClient.apiService.modifyUserIcon(nickBody.toRequestBody()))
            }
        }
    }

    fun getUserAuthInfo(func: (GetCertificationInfo) -> Unit) {
        viewModelScope.launch {
            // Unlike the other methods, func receives only the data field. The caller never sees
            // the rest of the BaseResultEntity.
            func.invoke(ApiServiceClient.apiService.getUserAuthInfo().data)
        }
    }

    fun exitAccount(userId: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch {
            // userId is forwarded as given.
            func(ApiServiceClient.apiService.exitAccount(userId))
        }
    }

    fun getInviteList(func: (BaseResultEntity<MutableList<InviteListEntity>>) -> Unit) {
        viewModelScope.launch {
            // The list is requested in a single call, with no paging parameter.
            func(ApiServiceClient.apiService.getInviteList())
        }
    }

    /**
     * 打卡
     */
    fun scanClock(
        createId: Int,
        address: String,
        arrange: String,
        latitude: String,
        longitude: String,
        qrcodeId: Int,
        scanAddress: String,
        status: String,
        type: String,
        workTime: String,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        val entity = ScanClockEntity()
        // The ten arguments are copied one to one into the entity. Latitude and longitude travel
        // as strings, so any formatting is left to the caller.
        entity.createId = createId
        entity.address = address
        entity.arrange = arrange
        entity.latitude = latitude
        entity.longitude = longitude
        entity.qrcodeId = qrcodeId
        entity.scanAddress = scanAddress
        entity.status = status
        entity.type = type
        entity.workTime = workTime
        // The entity becomes a request body; func gets the result only if the call completes.
        viewModelScope.launch {
            func(ApiServiceClient.apiService.scanClock(entity.toRequestBody()))
        }
    }

    /**
     * func receives the raw result.
     */
    fun getCurrentDayClockRecord(func: (BaseResultEntity<CurrentClockEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getCurrentDayClockRecord())
        }
    }

    fun lookClockDetail(type: String, func: (BaseResultEntity<CurrentClockEntity>) -> Unit) {
        viewModelScope.launch {
            // The type string is forwarded unchanged and selects which detail the server returns.
            func(ApiServiceClient.apiService.lookClockDetail(type))
        }
    }

    fun lookMonthClockRecord(createTime: String, func: (BaseResultEntity<HistoryClockRecordEntity>) -> Unit) {
        viewModelScope.launch {
            // createTime is passed through in whatever format the caller supplies.
            func(ApiServiceClient.apiService.lookMonthClockRecord(createTime))
        }
    }

    fun getHXNickAndHead(name: String, func: (BaseResultEntity<UserEntity>) -> Unit) {
        viewModelScope.launch {
            // The name is forwarded, and the result comes back typed as UserEntity.
            func(ApiServiceClient.apiService.getHXNickAndHead(name))
        }
    }
}
