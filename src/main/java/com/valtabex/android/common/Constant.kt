package com.valtabex.android.common

/**
 * App-wide session state, cache keys and request codes.
 */
object Constant {
    /** The login token sent with requests; blank when logged out. */
    var TOKEN: String = ""
    var IS_LOGIN: Boolean = false
    /** Whether the first-launch privacy prompt has been shown. */
    var isFirstPop: Boolean = false

    const val TOKEN_KEY = "token"
    const val USER_PHONE_KEY = "user_phone"
    const val USER_PASSWORD_KEY = "user_password"

    /** WeChat Open Platform credentials of the app (placeholders until the app is registered there). */
    const val WECHAT_APP_ID = "wx0000000000000000"
    const val WECHAT_SECRET = "00000000000000000000000000000000"

    const val IMAGE_REQUEST_CODE = 1001
}
