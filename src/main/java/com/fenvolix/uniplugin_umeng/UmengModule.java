/*
 * Wraps Umeng analytics for uni-app JavaScript. init sets up Umeng once, grants the MobSDK policy
 * and schedules first-run pushes, and eventTrig reports events, calling init first if needed. Both
 * one-time steps are guarded by flags saved in SharedPreferences, so they hold across restarts,
 * while isInit only lasts as long as the module.
 */
package com.fenvolix.uniplugin_umeng;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.HashMap;
import java.util.Map;

public class UmengModule extends UniDestroyableModule {

    /**
     * Stays false when the context is not an Activity, so every eventTrig retries init.
     */
    boolean isInit = false;

    @UniJSMethod(uiThread = true)
    public void init() {
        if (mUniSDKInstance.getContext() instanceof Activity){
            Activity activity = (Activity) mUniSDKInstance.getContext();

            //是否是首次调起应用
            SharedPreferences sp = activity.getSharedPreferences("umeng", Context.MODE_PRIVATE);
            String uminit = sp.getString("uminit","0");

            // Umeng setup runs only while the saved flag is "0". commit writes "1" synchronously,
            // so later launches skip it.
            if(uminit.equals("0")){
                UMConfigure.init(activity, UMConfigure.DEVICE_TYPE_PHONE,"");
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
                UMConfigure.setProcessEvent(true);
                sp.edit().putString("uminit","1").commit();
            }
            // Unlike the first-run setup, the policy grant and initPush run on every init that
            // reaches this point.
            MobSDK.submitPolicyGrantResult(true, null);
            initPush(activity);
            isInit = true;

        }

    }

    @UniJSMethod(uiThread = true)
    public void eventTrig(String eventId,Object param) {
        Context context = mUniSDKInstance.getContext();
        // param is serialized to JSON so it can be parsed back as a map of event attributes. A
        // null parse result reports the event with no attributes, and a parse failure falls to the
        // catch, which reports the raw string as a label.
        String str = JSONObject.toJSONString(param);
        if (!isInit){
            init();
        }
        try {
            Map map = JSONObject.parseObject(str, HashMap.class);
            if (map == null){
                MobclickAgent.onEvent(context,eventId);
            }
            else {
                MobclickAgent.onEventObject(context,eventId,map);
            }
        }
        catch (Exception e){
            // 参数无法解析为对象时，以参数字符串作为标签上报
            if (str != null){
                MobclickAgent.onEvent(context,eventId,str);
            }
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void eventTrig(String eventId) {
        // An empty map serializes to {}, which parses to an empty HashMap, so this reports through
        // onEventObject with no attributes.
        eventTrig(eventId,new HashMap());
    }

    public static final String KEY_INIT_PUSH = "INIT_PUSH";
    private static final String SharedPreferencesName = "MobPush";

    private void initPush(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        boolean isInitPush = sp.getBoolean(KEY_INIT_PUSH, false);
        // Guarded by its own saved flag, so the two sendPush calls happen once per stored
        // preferences, even though init runs on every launch.
        if (isInitPush) return;

        // 首次初始化时发送推送消息
        String title = "勤奋的人是时间的主人，懒惰的人是时间的奴隶。打开桌面时钟，一起进入专注模式~";
        SimulateRequestUtil.sendPush(3,title,1440,null,null);

        title = "别等到明天再努力。打开桌面时钟，一起进入专注模式~";
        SimulateRequestUtil.sendPush(3,title,10080,null,null);
        sp.edit().putBoolean(KEY_INIT_PUSH,true).commit();
    }

    @Override
    public void destroy() {

    }
}
