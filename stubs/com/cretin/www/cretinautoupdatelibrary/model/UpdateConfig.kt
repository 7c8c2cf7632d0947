// Stand-in for the cretin auto-update library's UpdateConfig (not served here): the settings the app passes; the stand-in only shows the update dialog, so it keeps none of them.
package com.cretin.www.cretinautoupdatelibrary.model

@Suppress("UNUSED_PARAMETER")
class UpdateConfig {
    fun setDebug(debug: Boolean) = this
    fun setMethodType(type: Int) = this
    fun setDataSourceType(type: Int) = this
    fun setShowNotification(show: Boolean) = this
    fun setNotificationIconRes(res: Int) = this
    fun setUiThemeType(type: Int) = this
    fun setRequestHeaders(headers: Map<String, Any>?) = this
    fun setRequestParams(params: Map<String, Any>?) = this
    fun setAutoDownloadBackground(auto: Boolean) = this
    fun setNeedFileMD5Check(check: Boolean) = this
}
