package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.AreaDataEntity
import kotlinx.coroutines.launch

/**
 * Province / city / region lists; a city or region list is asked for by the id of the level above.
 */
class PCRViewModel : ViewModel() {

    //获取省份
    fun getProvinceData(func: (MutableList<AreaDataEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getProvinceData().data)
        }
    }

    //获取城市
    fun getCityData(code: Int, func: (MutableList<AreaDataEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getCityData(code).data)
        }
    }

    //获取区县
    fun getRegionData(code: Int, func: (MutableList<AreaDataEntity>) -> Unit) {
        viewModelScope.launch {
            func(ApiServiceClient.apiService.getRegionData(code).data)
        }
    }
}
