/*
 * Helpers shared by the plug-ins: string and path checks, drawing the rounded, bordered widget
 * background, today's lunar date text, launching an app and calling a page's JS function. The two
 * background methods differ only in the fill paint; both hand it to drawRounded, which makes the
 * bitmap and adds the border on top.
 */
package com.fenvolix.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.webkit.WebView;

import java.io.File;
import java.util.Calendar;

public class CommonUtils {
    private static final int BORDER_WIDTH = 4;

    /** 是否为纯数字，如 "3" */
    public static boolean isNumeric(String str) {
        // The whole string must be digits, so "" and "-3" give false; a null str throws
        // NullPointerException.
        return str.matches("[0-9]+");
    }

    /**
     * The running uni-app's folder, holding www/ and doc/: the one folder under apps/ in the
     * app's data folder, e.g. /data/user/0/<package>/apps/<app id>/. Null when there is none.
     */
    public static String getMainPath(Context context) {
        // listFiles gives null when apps is missing or unreadable. With several folders, whichever
        // listFiles returns first is taken, in no guaranteed order.
        File[] apps = new File(context.getApplicationInfo().dataDir, "apps").listFiles(File::isDirectory);
        if (apps == null || apps.length == 0) {
            return null;
        }
        return apps[0].getAbsolutePath() + "/";
    }

    /**
     * The widget background: the image scaled to cover size*ratio by size, corners rounded by
     * radius, edged in borderColor.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, int radius, int ratio, int size, int borderColor) {
        int width = size * ratio;
        // Max of the two ratios makes the image cover both sides. Example: size 100, ratio 2 gives
        // width 200; a 400x400 image gets scale max(0.5, 0.25) = 0.5, so it becomes 200x200 and
        // the translate below shifts it up by 50 to centre the vertical overflow.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) size / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (size - bitmap.getHeight() * scale) / 2);
        // CLAMP repeats edge pixels, which only show if the scaled image falls short of the
        // rectangle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setShader(shader);
        return drawRounded(fill, radius, width, size, borderColor);
    }

    /** The widget background filled with bgColor, as roundBitmap shapes it. */
    public static Bitmap roundBgColorBitmap(int bgColor, int radius, int ratio, int size, int borderColor) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(bgColor);
        // Width is size * ratio, as in roundBitmap, so both backgrounds come out the same shape.
        return drawRounded(fill, radius, size * ratio, size, borderColor);
    }

    private static Bitmap drawRounded(Paint fill, int radius, int width, int height, int borderColor) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, fill);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(BORDER_WIDTH);
        border.setColor(borderColor);
        // A stroke is centred on its path, so insetting by half of BORDER_WIDTH (2) keeps the
        // whole 4-pixel border inside the bitmap instead of clipping its outer half.
        rect.inset(BORDER_WIDTH / 2f, BORDER_WIDTH / 2f);
        canvas.drawRoundRect(rect, radius, radius, border);
        return output;
    }

    /** 今天的农历，如 丙午年冬月初九 */
    public static String getLunar() {
        // Built from the current time, so the result changes at midnight.
        LunarUtils lunar = new LunarUtils(Calendar.getInstance());
        return lunar.cyclical() + "年" + lunar.toString();
    }

    /** 打开应用：以其启动 Intent 在新任务中切到前台 */
    public static void openApp(Context context, String packageName) {
        // Null when the package has no launcher activity; then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is required when the context is not an Activity, such as a widget's
            // receiver context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

    /** 调用页面的全局 JS 方法，以 JSON 文本为参数 */
    public static void invokeJSMethod(WebView webView, String method, String param) {
        // param goes in unquoted, so it must already be a valid JS expression such as JSON text;
        // the null callback drops the result.
        webView.evaluateJavascript(method + "(" + param + ")", null);
    }
}
