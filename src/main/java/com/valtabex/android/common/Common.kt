package com.valtabex.android.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.amap.api.maps.model.LatLng
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.valtabex.android.common.event.EventMessage
import com.valtabex.qq.youmiqiancheng.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus

private const val LOCAL_CACHE_NAME = "common_local_cache"
private const val LOADING_TEXT = "加载中..."

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** The one progress dialog of the app and the activity it shows on. */
private var loadingDialog: Dialog? = null
private var loadingOwner: Activity? = null

private fun runOnMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/** Shows (on this activity) or hides the progress dialog; callable from any thread. */
fun Context.loading(show: Boolean, msg: String = LOADING_TEXT) = loading(this, show, msg)

@JvmName("loadingOn")
fun loading(ctx: Context?, show: Boolean, msg: String = LOADING_TEXT) = runOnMain {
    val dialog = loadingDialog
    if (show && dialog != null && dialog.isShowing && loadingOwner === ctx) {
        dialog.findViewById<TextView>(R.id.common_loading_text).text = msg
        return@runOnMain
    }
    if (dialog != null && dialog.isShowing && loadingOwner?.isDestroyed == false) dialog.dismiss()
    loadingDialog = null
    loadingOwner = null
    if (show && ctx is Activity && !ctx.isFinishing) {
        loadingDialog = Dialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.common_dialog_loading)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCanceledOnTouchOutside(false)
            findViewById<TextView>(R.id.common_loading_text).text = msg
            show()
        }
        loadingOwner = ctx
    }
}

/** Loads an image (URL, file path, Uri, drawable id or Bitmap) into the view with Glide. */
fun Any?.loadImage(iv: ImageView) = loadImage(this, iv)

@JvmName("loadImageOf")
fun loadImage(src: Any?, iv: ImageView) {
    Glide.with(iv).load(src).into(iv)
}

private fun Context.localCachePrefs() = getSharedPreferences(LOCAL_CACHE_NAME, Context.MODE_PRIVATE)

/** Saves a value (String, Boolean, Int, Long or Float) under the key; it survives a restart. */
fun Context.localCache(key: String, value: Any) {
    val editor = localCachePrefs().edit()
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> editor.putString(key, value.toString())
    }
    editor.apply()
}

@JvmName("localCacheIn")
fun localCache(ctx: Context, key: String, value: Any) = ctx.localCache(key, value)

/** The value saved under the key, of the type of the default, or the default when none is saved. */
@Suppress("UNCHECKED_CAST")
fun <T> Context.getLocalCache(key: String, def: T): T {
    val prefs = localCachePrefs()
    return when (def) {
        is Boolean -> prefs.getBoolean(key, def)
        is Int -> prefs.getInt(key, def)
        is Long -> prefs.getLong(key, def)
        is Float -> prefs.getFloat(key, def)
        else -> prefs.getString(key, def as String?)
    } as T
}

@JvmName("getLocalCacheIn")
fun <T> getLocalCache(ctx: Context, key: String, def: T): T = ctx.getLocalCache(key, def)

/** The object as a JSON request body. */
fun Any.toRequestBody(): RequestBody = Gson().toJson(this).toRequestBody("application/json; charset=utf-8".toMediaType())

private val mobileRegex = Regex("^1[3-9]\\d{9}$")

/** Whether the text is a mainland China mobile number (11 digits starting 13–19). */
@JvmName("isMobileNumber")
fun isMobileNO(mobile: String): Boolean = mobileRegex.matches(mobile)

fun String.isMobileNO(): Boolean = isMobileNO(this)

/** Hides the soft keyboard of the activity. */
fun Activity.closeSoftKeyInput(activity: Activity = this) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view = activity.currentFocus ?: activity.window.decorView
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun postEvent(state: EventMessage.EventState, obj: Any) {
    EventBus.getDefault().post(EventMessage(state, obj))
}

fun Any.isEventRegistered(): Boolean = EventBus.getDefault().isRegistered(this)

/**
 * Shares a web page to WeChat: scene 0 to a chat, 1 to Moments. The thumbnail is left out
 * (it would have to be downloaded first).
 */
@Suppress("UNUSED_PARAMETER")
fun shareWxMessage(activity: Activity, api: IWXAPI, title: String, desc: String, thumbUrl: String, webUrl: String, scene: Int) {
    if (!api.isWXAppInstalled) {
        Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show()
        return
    }
    val message = WXMediaMessage(WXWebpageObject(webUrl))
    message.title = title
    message.description = desc
    val req = SendMessageToWX.Req()
    req.transaction = "webpage" + System.currentTimeMillis()
    req.message = message
    req.scene = if (scene == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
    api.sendReq(req)
}

fun loge(msg: String) {
    Log.e("common", msg)
}

fun dip2px(ctx: Context, dp: Float): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()

/** Opens the dialer with the number filled in. */
fun callPhone(ctx: Context, phone: String) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    ctx.startActivity(intent)
}

private fun startMapApp(activity: Activity, uri: String, pkg: String, appName: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg)
    if (intent.resolveActivity(activity.packageManager) == null) {
        Toast.makeText(activity, "请先安装$appName", Toast.LENGTH_SHORT).show()
    } else {
        activity.startActivity(intent)
    }
}

/** Starts driving navigation to the place in the AMap (Gaode) app. */
fun startGaoDeNavi(activity: Activity, to: LatLng, name: String) {
    startMapApp(activity, "androidamap://navi?sourceApplication=${activity.packageName}&poiname=${Uri.encode(name)}" +
            "&lat=${to.latitude}&lon=${to.longitude}&dev=0&style=2", "com.autonavi.minimap", "高德地图")
}

/** Starts driving directions to the place in the Baidu Map app (the point is in AMap's gcj02 coordinates). */
fun startBaiduMapNavi(activity: Activity, to: LatLng, name: String) {
    startMapApp(activity, "baidumap://map/direction?destination=latlng:${to.latitude},${to.longitude}|name:${Uri.encode(name)}" +
            "&coord_type=gcj02&mode=driving&src=${activity.packageName}", "com.baidu.BaiduMap", "百度地图")
}
