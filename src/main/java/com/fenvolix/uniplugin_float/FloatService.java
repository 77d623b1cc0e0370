/*
 * Bound service that shows a transparent WebView in a system overlay window. It loads a page from
 * the mainPath in the JSON config and exposes getConfig and openApp to that page. A one-finger
 * drag moves the window, a two-finger pinch changes its width, and a quick tap opens the app.
 * Position and width are saved to the "float" preferences and restored the next time the view is
 * created. Requests under a fixed localhost prefix are answered from files under mainPath.
 * onCreate must run before createFloatView, and createFloatView must run before updateConfig.
 */
package com.fenvolix.uniplugin_float;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.fenvolix.utils.CommonUtils;
import com.fenvolix.utils.SPUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FloatService extends Service {
    WindowManager mWindowManager;
    private WebView mFloatView;
    WindowManager.LayoutParams wmParams ;
    /**
     * Preference file holding lastX, lastY and lastWidth as strings.
     */
    private String SHARED_PREFERENCES_NAME = "float";
    private Context mContext;
    /**
     * A stored 0 is treated as unset, and createFloatView then uses its defaults.
     */
    private int lastX, lastY, lastWidth;
    /**
     * Pinch-resize bounds; createFloatView replaces maxWidth with the shorter screen side.
     */
    private int maxWidth = 800, minWidth = 400;
    /**
     * Static cache, so the reflective lookup runs once per process unless it returned 0.
     */
    private static int statusBarHeight;
    /**
     * Latest touch in screen coordinates, with Y reduced by the status bar height; the InView pair
     * is the grab offset inside the view, which keeps the grabbed point under the finger.
     */
    private float xInScreen;
    private float yInScreen;
    private float xInView;
    private float yInView;
    /**
     * Position at ACTION_DOWN, compared with the latest position at ACTION_UP to detect a tap.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    private long lastTouchTime;
    private String config;
    private SPUtils SPUtils;
    /**
     * Finger spread at the last resize and now; a lastDistance of 0 means the current gesture has
     * no baseline yet.
     */
    private double lastDistance, distance;

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
        SPUtils = new SPUtils(this, SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The module checks this before calling updateConfig, which needs the WebView.
     */
    public boolean isReady() {
        return mFloatView != null;
    }

    public class FloatBinder extends Binder {

        public FloatService getFloatService() {
            return FloatService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
        }
    }

    public void createFloatView(Object config) {
        // Repeated calls, such as a second onServiceConnected, do not add a second window.
        if (mFloatView != null) {
            return;
        }
        this.config = config.toString();

        lastX = Integer.parseInt(SPUtils.get("lastX", "0"));
        lastY = Integer.parseInt(SPUtils.get("lastY", "0"));
        lastWidth = Integer.parseInt(SPUtils.get("lastWidth", "0"));


        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        int windowWidth = outPoint.x, windowHeight = outPoint.y;
        int defaultWidth = 600;
        // The shorter screen side, e.g. 1080 for a 1080x2340 display, caps the pinch width.
        maxWidth = Math.min(windowWidth, windowHeight);
        // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use TYPE_SYSTEM_ALERT.
        // Both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE sends key input to the windows behind the overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With nothing saved on a 1080x2340 screen: x = (1080-600)/2 = 240, y = 1170, width = 600.
        wmParams.x = this.lastX != 0 ? this.lastX : (windowWidth - defaultWidth) / 2;
        wmParams.y = this.lastY != 0 ? this.lastY : windowHeight / 2;
        wmParams.width = this.lastWidth != 0 ? this.lastWidth : defaultWidth;
        // Height follows content; only the width is ever resized.
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatView = this.createFloatWebview();

        mWindowManager.addView(mFloatView, wmParams);
        mFloatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        this.initListener();
    }

    private void initListener() {
        if (mFloatView != null) {

            // Returning true consumes every touch, so the WebView's own touch handling never
            // receives these events.
            mFloatView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int pointerCount = event.getPointerCount();
                    long now = System.currentTimeMillis();
                    // A second finger's pointer-down and pointer-up actions match no case; the
                    // pinch baseline is instead captured on the first two-finger MOVE.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Reset so every gesture captures a fresh pinch baseline.
                            lastDistance = 0;
                            xInView = event.getX();
                            yInView = event.getY();
                            xDownInScreen = event.getRawX();
                            yDownInScreen = event.getRawY() - getStatusBarHeight();
                            xInScreen = event.getRawX();
                            yInScreen = event.getRawY() - getStatusBarHeight();
                            lastTouchTime = now;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (pointerCount == 1) {
                                xInScreen = event.getRawX();
                                yInScreen = event.getRawY() - getStatusBarHeight();
                                updateViewPosition();
                            } else if (pointerCount == 2) {
                                distance = spacing(event);
                                // The first two-finger move only records the spread.
                                if (lastDistance == 0) {
                                    lastDistance = distance;
                                } else if (distance - lastDistance >= 10 || distance - lastDistance <= -10) {
                                    updateViewSize();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            //以下代码是判定点击事件
                            if (xDownInScreen == xInScreen && yDownInScreen == yInScreen && now - lastTouchTime <= 100) {
                                //单击事件就是快速的按下弹起事件
                                CommonUtils.openApp(mContext, getPackageName());
                            }
                            break;
                    }
                    return true;
                }
            });
        }
    }


    private WebView createFloatWebview() {
        // config must be JSON with mainPath, which is the page root, the navigation prefix and the
        // base for local files.
        String mainPath = JSON.parseObject(config).getString("mainPath");
        WebView webView = new WebView(mContext);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //禁止字体随系统设置放大缩小
        webSettings.setTextZoom(100);
        // 设置滚动轴为不显示
        webView.setScrollBarSize(0);
        // 设置WebView背景色透明
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True is returned in every case, so URLs outside mainPath are simply not loaded.
                if (url.startsWith(mainPath)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                WebResourceResponse webResourceResponse = null;
                // Only URLs containing this prefix are served locally; all others get default
                // handling.
                if (url.contains("http://localhost:13131/_")) {
                    try {
                        // The extension is the text after the last dot, e.g. ".../_img/logo.png"
                        // gives "png" and the MIME type "image/png".
                        String extName = url.substring(url.lastIndexOf(".") + 1);
                        // Only jpeg/jpg/png and ttf/otf URLs get a MIME type; other files are
                        // served with an empty one.
                        String imagePattern = ".+(.JPEG|.jpeg|.JPG|.jpg|.png|.PNG)$";
                        boolean isImage = Pattern.compile(imagePattern).matcher(url).find();
                        String fontPattern = ".+(.TTF|.ttf|.OTF|.otf)$";
                        boolean isFont = Pattern.compile(fontPattern).matcher(url).find();
                        // Removing the prefix leaves a path relative to mainPath.
                        url = url.replace("http://localhost:13131/_", "");
                        String mimeType = "";
                        if (isImage) {
                            mimeType = "image/" + extName;
                        } else if (isFont) {
                            mimeType = "font/" + extName;
                        }

                        // Returning null lets the WebView handle a rejected request itself.
                        if (!isWithinBasePath(url)) {
                            return null;
                        }
                        InputStream is = getContentResolver().openInputStream(Uri.parse(mainPath + url));
                        webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", is);
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Access-Control-Allow-Origin", "*");
                        headers.put("Access-Control-Allow-Headers", "X-Requested-With");
                        headers.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
                        headers.put("Access-Control-Allow-Credentials", "true");
                        webResourceResponse.setResponseHeaders(headers);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return webResourceResponse;
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }
        });
        // The page reaches the @JavascriptInterface methods getConfig and openApp as
        // androidFloatPlugin.
        webView.addJavascriptInterface(this, "androidFloatPlugin");
        webView.requestFocus();
        webView.loadUrl(mainPath + "www/static/float/index.html");
        return webView;
    }

    /**
     * The query and fragment are cut off before decoding, so encoded dots are caught:
     * "a/%2E%2E/b?x=1" becomes "a/../b", which has a ".." segment and returns false.
     */
    private static boolean isWithinBasePath(String path) {
        int end = path.length();
        int query = path.indexOf('?');
        int fragment = path.indexOf('#');
        if (query >= 0) {
            end = Math.min(end, query);
        }
        if (fragment >= 0) {
            end = Math.min(end, fragment);
        }
        String decoded = Uri.decode(path.substring(0, end));
        for (String segment : decoded.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    private void updateViewPosition() {
        //更新浮动窗口位置参数
        lastX = (int) (xInScreen - xInView);
        lastY = (int) (yInScreen - yInView);
        wmParams.x = lastX;
        wmParams.y = lastY;
        mWindowManager.updateViewLayout(mFloatView, wmParams);  //刷新显示
        //保存位置到SharedPreferences
        SPUtils.put("lastX", String.valueOf(lastX));
        SPUtils.put("lastY", String.valueOf(lastY));
    }


    private void updateViewSize() {
        // Example: a spread from 200 to 220 px gives a scale of 1.1, so a width of 600 becomes
        // 660, clamped to the range 400 to maxWidth.
        double scale = distance / lastDistance;
        lastWidth = Math.max(Math.min((int) (wmParams.width * scale), maxWidth), minWidth);
        // The baseline advances, so each step scales relative to the previous step rather than the
        // start of the gesture.
        lastDistance = distance;
        wmParams.width = lastWidth;
        mWindowManager.updateViewLayout(mFloatView, wmParams);  //刷新显示
        SPUtils.put("lastWidth", String.valueOf(lastWidth));
    }

    /**
     * Reads the internal status_bar_height resource id by reflection; on failure the value stays
     * 0, 0 is subtracted, and the lookup is retried on the next call.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private double spacing(MotionEvent event) {
        // Distance between the first two pointers in view coordinates; 0 for any other pointer
        // count.
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }
        return 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @JavascriptInterface
    public String getConfig(){
        return config;
    }

    @JavascriptInterface
    public void openApp(){
        CommonUtils.openApp(mContext, getPackageName());
    }

    /**
     * The stored config is replaced first, so later getConfig calls match what androidUpdateConfig
     * received in the page.
     */
    public void updateConfig(String config){
        this.config = config;
        CommonUtils.invokeJSMethod(mFloatView,"androidUpdateConfig", config);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
            super.handleMessage(msg);
        }
    };
}
