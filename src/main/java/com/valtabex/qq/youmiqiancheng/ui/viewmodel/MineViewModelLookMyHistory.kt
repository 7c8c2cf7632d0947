package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.LocationHistoryEntity

//查看我的历史记录
suspend fun lookMyHistory(func: (page: MutableList<LocationHistoryEntity>?) -> Unit){
    // func runs only after the request returns and may receive null, so callers must handle a
    // missing list.
    func.invoke(ApiServiceClient.apiService.lookMyHistory())
}
