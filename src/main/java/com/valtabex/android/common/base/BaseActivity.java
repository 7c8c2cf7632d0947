package com.valtabex.android.common.base;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtabex.android.common.ActivityCollector;
import com.valtabex.android.common.Constant;
import com.valtabex.android.common.event.EventMessage;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: kept by ActivityCollector, EventBus registration undone on destroy,
 * the shared location client, WeChat login, and Rx subscriptions disposed with the screen.
 * Written in Java so subclasses may use both the fields and their getters.
 */
public class BaseActivity extends AppCompatActivity {

    /** Request code of the location permission request made by {@link #location()}. */
    public static final int LOCATION_CODE = 0x101;

    protected AMapLocationClient locationClient;
    protected AMapLocationClientOption mClientOption = new AMapLocationClientOption();
    protected IWXAPI iwxapi;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.INSTANCE.addActivity(this);
        locationClient = new AMapLocationClient(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCollector.INSTANCE.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        ActivityCollector.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    public AMapLocationClient getLocationClient() {
        return locationClient;
    }

    public AMapLocationClientOption getMClientOption() {
        return mClientOption;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    /** Subscribes this screen to EventBus until it is destroyed. */
    public void registerEvent() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Dark status-bar icons, for screens with a light top. */
    public void setStatusBarDarkMode() {
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);
    }

    /** Asks for the location permissions; the answer comes to onRequestPermissionsResult with LOCATION_CODE. */
    public void location() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, LOCATION_CODE);
    }

    /** Opens the system settings screen of this app (to grant a refused permission). */
    public void getAppDetailSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    public void wxInit() {
        iwxapi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID, true);
        iwxapi.registerApp(Constant.WECHAT_APP_ID);
    }

    /** Asks WeChat for an authorization code; WXEntryActivity posts it as authorization_success. */
    public void wxLogin() {
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        iwxapi.sendReq(req);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void postEvent(EventMessage.EventState state, Object obj) {
        EventBus.getDefault().post(new EventMessage(state, obj));
    }

    public void loge(String msg) {
        Log.e("common", msg);
    }
}
