/*
 * Searches pages of CompanyEntity by keyword through getKeyWordSearchCompanyData and passes the
 * response's data to the callback.
 */
package com.valtabex.qq.youmiqiancheng.ui.viewmodel

import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.api.ApiServiceClient
import com.valtabex.qq.youmiqiancheng.api.CompanyEntity
import com.valtabex.qq.youmiqiancheng.api.PageEntity

suspend fun fetchKeyWorkSearchNameData(func: (data: PageEntity<CompanyEntity>) -> Unit, searchWord: String, type: Int, pageNo: Int) {
    // The first argument joins App.LOCATION_CITY and App.LOCATION_CITY_NAME with +, read at call
    // time.
    func(ApiServiceClient.apiService.getKeyWordSearchCompanyData(App.LOCATION_CITY + App.LOCATION_CITY_NAME, searchWord, type, pageNo).data)
}
