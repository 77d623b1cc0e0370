/*
 * Lets uni-app JavaScript show a floating overlay window by binding to FloatService.
 * checkPermission has to run before open, because open binds only when the stored
 * overlay-permission flag is true. The connection callback then takes the service instance and
 * hands it the config that open saved. updateConfig forwards new config to the running view, and
 * close and destroy unbind the service. Each step first checks that FloatService appears among the
 * running services.
 */
package com.fenvolix.uniplugin_float;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.List;

public class FloatModule extends UniDestroyableModule {

    /**
     * Set only by checkPermission, so open does nothing until a check has succeeded.
     */
    boolean havePermission = false;
    /**
     * Set in onServiceConnected and cleared in close; null means no bound instance yet.
     */
    private FloatService floatService;
    private Activity mActivity;
    /**
     * Kept by open until the asynchronous bind completes, since the service only receives it in
     * onServiceConnected.
     */
    private Object config;


    @UniJSMethod(uiThread = true)
    public void open(Object config) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            mActivity = (Activity) mUniSDKInstance.getContext();
            // An already-running service is not bound again, so a second open call leaves the
            // existing overlay alone.
            if (!this.isServiceRunning() && havePermission) {
                Intent intent = new Intent(mActivity, FloatService.class);
                this.config = config;
                // BIND_AUTO_CREATE creates the service if needed; the view appears only once
                // onServiceConnected runs.
                mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void updateConfig(Object config) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // isReady excludes the gap where the binder is connected but createFloatView has not
            // built the WebView yet.
            if (floatService != null && this.isServiceRunning() && floatService.isReady()) {
                floatService.updateConfig(config.toString());
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void close() {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            if (floatService != null && this.isServiceRunning()) {
                // When no bindings remain, the bound service is destroyed and its onDestroy
                // removes the overlay window.
                mActivity.unbindService(mServiceConnection);
                floatService = null;
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void checkPermission(UniJSCallback callback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            mActivity = (Activity) mUniSDKInstance.getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(mActivity.getApplicationContext())) {
                    havePermission = false;
                } else {
                    havePermission = true;
                }
            } else {
                //SDK在23以下，不用管.
                havePermission = true;
            }
        }
        // Runs even when the context is not an Activity, and then reports the flag's previous
        // value.
        if (callback != null) {
            callback.invoke(havePermission);
        }
    }

    @UniJSMethod(uiThread = true)
    public void openPermission() {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            mActivity = (Activity) mUniSDKInstance.getContext();
            // Opens the system overlay-permission screen for this package; the result is not
            // reported back, so checkPermission must be called again afterwards.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
            mActivity.startActivity(intent);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because onBind returns a FloatBinder, which only works within the
            // same process.
            FloatService.FloatBinder binder = (FloatService.FloatBinder) service;
            floatService = binder.getFloatService();
            floatService.createFloatView(config);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Scans ActivityManager.getRunningServices for FloatService's canonical class name; it uses
     * mActivity, which open, checkPermission or openPermission set.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (FloatService.class.getCanonicalName().equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        try {
            // Exceptions are caught here, for example the IllegalArgumentException that
            // unbindService throws for a connection that is not registered.
            if (isServiceRunning()) {
                mActivity.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
