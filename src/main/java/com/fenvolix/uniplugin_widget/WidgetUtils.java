/*
 * Renders and saves the look of the home-screen clock widgets from a JSON configuration string.
 * setWidget parses the config, and getRemoteView picks a layout from its type and font or dial
 * index. The colour, lunar and background helpers then fill that RemoteViews. updateRemoteView
 * pushes it to every placed instance of the matching provider, and saveConfigs stores the raw
 * string under the type key. The static mainPath and SPUtils fields are created on first use and
 * shared by all later calls. mainPath must be set by setWidget or setClickEvent before
 * setBackground builds image paths from it.
 */
package com.fenvolix.uniplugin_widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolix.utils.CommonUtils;
import com.fenvolix.utils.SPUtils;

import java.util.Locale;

/**
 * All methods are static and the only state is two lazily filled caches. setWidget, setClickEvent,
 * updateRemoteView and the background and lunar helpers catch every Exception and print it, so a
 * bad config leaves the widget as it was instead of failing the caller.
 */
public class WidgetUtils {
    /**
     * Name of the private SharedPreferences file that saveConfigs and getConfigs both open.
     */
    public static final String SHARED_PREFERENCES_NAME = "widget";
    /**
     * Preferences wrapper built by whichever of saveConfigs or getConfigs runs first, then reused
     * by both.
     */
    private static SPUtils SPUtils;
    /**
     * Action set on the broadcast PendingIntent in setClickEvent, so the receiving provider can
     * recognise a widget tap.
     */
    public  static  final  String ACTION_WIDGET_CLICK = "com.fenvolix.uniplugin_widget.ACTION_WIDGET_CLICK";
    /**
     * Clock text colour used when colorSelected is missing or empty.
     */
    public static final String DEFAULT_COLOR = "#FFFFFF";
    /**
     * Background fill used by setBgColor when the choice is null, empty or "0".
     */
    public static final String DEFAULT_BG_COLOR = "#000000";
    /**
     * Color.parseColor reads eight hex digits as #AARRGGBB, so alpha 00 makes this fully
     * transparent; setBackground passes it as the fill when bgSelected is "0".
     */
    public static final String DEFAULT_BORDER_COLOR = "#00000000";
    /**
     * Each of these five constants is both the value of the config's type field that the switch
     * statements match on and the SharedPreferences key its config is saved under.
     */
    public static final String SIMPLE_CLOCK_CONFIG = "storage_widget_simple_clock_config";
    public static final String FLIP_CLOCK_CONFIG = "storage_widget_flip_clock_config";
    public static final String SIMPLE_CLOCK_MD_CONFIG = "storage_widget_simple_clock_md_config";
    public static final String FLIP_CLOCK_MD_CONFIG = "storage_widget_flip_clock_md_config";
    public static final String DIAL_CLOCK_CONFIG = "storage_widget_dial_clock_config";

    /**
     * Directory prefix from CommonUtils.getMainPath, cached on the first setWidget or
     * setClickEvent call. Image paths are built by appending "www/..." or "doc/..." straight onto
     * it, so the value must already end with a path separator.
     */
    private static String mainPath;
    /**
     * Base size and corner radius passed to the CommonUtils rounding helpers for every background
     * bitmap; getWidgetRatio supplies the per-type multiplier.
     */
    public static final int STANDARD_SIZE = 150;
    public static final int STANDARD_RADIUS = 16;

    /**
     * 设置小组件时钟文字颜色
     */
    public static void setClockTextColor (JSONObject config, RemoteViews remoteView) {
        // One colour goes to every text view the clock layouts may hold: the single time view, the
        // separate hour, minute and second views, and the date and lunar views. A null or empty
        // choice falls back to white. An unparseable string makes parseColor throw, which is not
        // caught here; it reaches setWidget's handler, so the background, view update and save are
        // all skipped.
        String color = config.getString("colorSelected");
        color = (color == null || color.equals("")) ? DEFAULT_COLOR : color;
        int colorInt = Color.parseColor(color);
        remoteView.setTextColor(R.id.time_text, colorInt);
        /* 时分秒相关组件 */
        remoteView.setTextColor(R.id.time_text_hours, colorInt);
        remoteView.setTextColor(R.id.time_text_minutes, colorInt);
        remoteView.setTextColor(R.id.time_text_seconds, colorInt);
        /* 日期与农历相关组件 */
        remoteView.setTextColor(R.id.day_text, colorInt);
        remoteView.setTextColor(R.id.lunar_text, colorInt);
    }

    /**
     * 设置小组件背景
     */
    public static void setBackground (JSONObject config, RemoteViews remoteView) {
        // bgSelected chooses one of three sources: a numeric id names a bundled image, a value
        // containing _doc/uniapp_save/ names a saved image, and anything else is read as a colour
        // string.
        try {
            String pathOrColor = config.getString("bgSelected");
            // "0" first paints a transparent fill; there is no return, so the same value still
            // goes on to the numeric test below.
            if (pathOrColor != null && pathOrColor.equals("0")) {
                setBgColor(DEFAULT_BORDER_COLOR, config, remoteView);
            }
            if (pathOrColor != null && CommonUtils.isNumeric(pathOrColor)) {
                // Example: bgSelected "3" loads the image at mainPath + "www/static/bc/3.png".
                pathOrColor = mainPath + "www/static/bc/" + pathOrColor + ".png";
                setBgImage(pathOrColor, config, remoteView);
            } else {
                // Example: "_doc/uniapp_save/a.png" becomes mainPath + "doc/uniapp_save/a.png";
                // replace swaps every "_doc" in the string, not only the leading one.
                if (pathOrColor != null && pathOrColor.indexOf("_doc/uniapp_save/") >= 0) {
                    /* 将 _doc 路径映射到应用目录下的 doc */
                    setBgImage(mainPath + pathOrColor.replace("_doc", "doc"), config, remoteView);
                }
                // A null bgSelected skips the checks above and reaches setBgColor, which turns it
                // into the default black fill.
                setBgColor(pathOrColor, config, remoteView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file, rounds it with the standard size and radius, the type's ratio and the
     * border colour, and then sets it on the bg image view. Any exception, such as an unparseable
     * border colour or a non-string type, is printed and the bg view keeps its previous bitmap.
     */
    public static void setBgImage (String path, JSONObject config,RemoteViews remoteViews) {
        try {
            String type = (String) config.get("type");
            String borderColor = config.getString("borderSelected");
            Bitmap im = BitmapFactory.decodeFile(path);
            int ratio = getWidgetRatio(type);
            // A missing or empty borderSelected gives a transparent border instead of a parse
            // error.
            int color = borderColor == null || borderColor.equals("") ? Color.TRANSPARENT : Color.parseColor(borderColor);
            im = CommonUtils.roundBitmap(im, WidgetUtils.STANDARD_RADIUS, ratio, WidgetUtils.STANDARD_SIZE, color);
            remoteViews.setImageViewBitmap(R.id.bg, im);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a solid rounded bitmap in place of an image, using the same size, radius, ratio and
     * border rules as setBgImage.
     */
    public static void setBgColor (String bgSelected, JSONObject config, RemoteViews remoteViews) {
        try {
            String type = (String) config.get("type");
            String borderColor = config.getString("borderSelected");
            // Example: null, "" and "0" all become "#000000", while a value such as "#FF3366"
            // passes through unchanged to parseColor.
            bgSelected = (bgSelected == null || bgSelected.equals("") || bgSelected.equals("0")) ? DEFAULT_BG_COLOR : bgSelected;
            int bgColor = Color.parseColor(bgSelected);
            int ratio = getWidgetRatio(type);
            int color = borderColor == null || borderColor.equals("") ? Color.TRANSPARENT : Color.parseColor(borderColor);
            Bitmap im = CommonUtils.roundBgColorBitmap(bgColor, WidgetUtils.STANDARD_RADIUS, ratio, WidgetUtils.STANDARD_SIZE, color);
            remoteViews.setImageViewBitmap(R.id.bg, im);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置小组件农历
     */
    public static void setLunar (RemoteViews remoteView) {
        // The lunar text is filled only when the default locale's language code contains "zh";
        // CommonUtils.getLunar is called in every case.
        try {
            String lang = Locale.getDefault().getLanguage();
            String lunar = CommonUtils.getLunar();
            if (lang.indexOf("zh") >= 0) { // 中文环境
                remoteView.setTextViewText(R.id.lunar_text, lunar);
            } else {
                // Other languages leave the lunar view as the layout defines it and set the
                // placeholder to 11dp.
                remoteView.setTextViewTextSize(R.id.placeholder, TypedValue.COMPLEX_UNIT_DIP, 11);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置小组件样式
     */
    public static void setWidget(Context context, String widgetConfig) {
        // Main entry for applying a style. A null string becomes an empty object, which leaves
        // type null, so the switch in getRemoteView throws NullPointerException; that is caught
        // here and nothing is drawn or saved. An unrecognised type yields a null view, so all
        // drawing is skipped, yet the config is still saved under that type.
        try {
            if (widgetConfig == null) {
                widgetConfig = "{}";
            }
            JSONObject config = JSON.parseObject(widgetConfig);
            String type = (String) config.get("type");
            RemoteViews remoteView = getRemoteView(context, config);

            // This must run before setBackground, which joins mainPath into image paths.
            if (mainPath == null) {
                mainPath = CommonUtils.getMainPath(context);
            }

            if (remoteView != null) {
                // Only the simple layouts, standard and md, show lunar text; dial layouts get
                // neither text colour nor lunar text, only the background below.
                switch (type) {
                    case SIMPLE_CLOCK_CONFIG:
                        /* 设置农历和文本颜色 */
                        setLunar(remoteView);
                        setClockTextColor(config, remoteView);
                        break;
                    case FLIP_CLOCK_CONFIG:
                        setClockTextColor(config, remoteView);
                        break;
                    case SIMPLE_CLOCK_MD_CONFIG:
                        /* 设置农历和文本颜色 */
                        setLunar(remoteView);
                        setClockTextColor(config, remoteView);
                        break;
                    case FLIP_CLOCK_MD_CONFIG:
                        setClockTextColor(config, remoteView);
                        break;
                    case DIAL_CLOCK_CONFIG: // 表盘
                        break;
                }
                /* 设置背景样式 */
                setBackground(config, remoteView);
                /* 更新视图 */
                updateRemoteView(context, remoteView, type);
            }

            // 保存配置信息
            saveConfigs(context, type, widgetConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  设置事件点击
     */
    public static void setClickEvent(Context context, String widgetConfig,int appWidgetId,Class providerClass) {
        // Rebuilds the layout for the config and attaches a tap handler to the whole container of
        // one widget instance. A null or type-less config throws in getRemoteView and is caught
        // here, as in setWidget.
        try {
            if (widgetConfig == null) {
                widgetConfig = "{}";
            }
            JSONObject config = JSON.parseObject(widgetConfig);
            RemoteViews remoteView = getRemoteView(context, config);

            if (mainPath == null) {
                mainPath = CommonUtils.getMainPath(context);
            }

            if (remoteView != null) {
                // Explicit intent aimed at the given provider class, so the tap broadcast goes
                // only to that receiver.
                Intent launchIntent = new Intent(context, providerClass);
                launchIntent.setAction(WidgetUtils.ACTION_WIDGET_CLICK);
                // Android 12 and later require a mutability flag when the app targets that level.
                // Request code 0 with FLAG_UPDATE_CURRENT makes all instances of one provider
                // share a single PendingIntent, refreshed on each call.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);   // 设置点击互动
                remoteView.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            }
            // partiallyUpdateAppWidget merges these actions into the widget's current views
            // instead of replacing them, so colours and background set earlier by setWidget are
            // kept.
            AppWidgetManager.getInstance(context.getApplicationContext()).partiallyUpdateAppWidget(appWidgetId, remoteView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重载所有组件
     */
    public static void reloadAllWidgets (Context context) {
        // Asks each of the five provider classes for its placed widget ids and has that provider
        // redraw them; providers with no placed widgets are skipped.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // dial
        int[] dialWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetDialProvider.class));//获取所有组件
        if (dialWidgetIds != null && dialWidgetIds.length > 0) {
            WidgetDialProvider.reload(context, dialWidgetIds);
        }
        // flip_md
        int[] flipMdWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetFlipMdProvider.class));//获取所有组件
        if (flipMdWidgetIds != null && flipMdWidgetIds.length > 0) {
            WidgetFlipMdProvider.reload(context, flipMdWidgetIds);
        }
        // flip
        int[] flipWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetFlipProvider.class));//获取所有组件
        if (flipWidgetIds != null && flipWidgetIds.length > 0) {
            WidgetFlipProvider.reload(context, flipWidgetIds);
        }
        // simple_md
        int[] simpleMdWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetSimpleMdProvider.class));//获取所有组件
        if (simpleMdWidgetIds != null && simpleMdWidgetIds.length > 0) {
            WidgetSimpleMdProvider.reload(context, simpleMdWidgetIds);
        }
        // simple
        int[] simpleWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetSimpleProvider.class));//获取所有组件
        if (simpleWidgetIds != null && simpleWidgetIds.length > 0) {
            WidgetSimpleProvider.reload(context, simpleWidgetIds);
        }
    }

    /**
     *  强制刷新小组件
     */
    public static void updateRemoteView (Context context, RemoteViews remoteView,String type) {
        // An unknown type leaves the id array empty, so nothing is updated; a null type throws in
        // the switch and is caught here.
        try {
            int[] appWidgetIds = {};
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            switch (type) {
                case SIMPLE_CLOCK_CONFIG:
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetSimpleProvider.class));
                    break;
                case FLIP_CLOCK_CONFIG:
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetFlipProvider.class));
                    break;
                case SIMPLE_CLOCK_MD_CONFIG:
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetSimpleMdProvider.class));
                    break;
                case FLIP_CLOCK_MD_CONFIG:
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetFlipMdProvider.class));
                    break;
                case DIAL_CLOCK_CONFIG: // 表盘
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetDialProvider.class));
                    break;
            }
            // updateAppWidget replaces each instance's whole RemoteViews, so a click handler added
            // earlier by partial update is not kept unless these new views carry it.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                for(int appWidgetId : appWidgetIds){
                    appWidgetManager.updateAppWidget(appWidgetId, remoteView);//刷新桌面
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a config to a fresh RemoteViews: the four text-clock types choose a layout by font, and
     * the dial type chooses by dialClockSelected. getIntValue gives 0 when that field is absent,
     * which selects the base dial layout. A null type throws NullPointerException to the caller;
     * an unknown type returns null.
     */
    public static RemoteViews getRemoteView (Context context,JSONObject opt) {
        String type = opt.getString("type");
        String font = opt.getString("font");
        int dialClockSelected = opt.getIntValue("dialClockSelected");
        RemoteViews remoteView = null;
        switch (type) {
            case SIMPLE_CLOCK_CONFIG:
                remoteView = getSimpleClockRemoteView(context,font);
                break;
            case FLIP_CLOCK_CONFIG:
                remoteView = getFlipClockRemoteView(context,font);
                break;
            case SIMPLE_CLOCK_MD_CONFIG:
                remoteView = getSimpleClockMdRemoteView(context,font);
                break;
            case FLIP_CLOCK_MD_CONFIG:
                remoteView = getFlipClockMdRemoteView(context,font);
                break;
            case DIAL_CLOCK_CONFIG: // 表盘
                remoteView = getDialClockRemoteView(context,dialClockSelected);
                break;
        }
        return remoteView;
    }

    /**
     * Starts from the plain simple_clock layout and replaces it only when font names a known
     * family. Example: "Chivo-G" gives simple_clock_chivo, while null, "" or "Arial" keep
     * simple_clock.
     */
    public static RemoteViews getSimpleClockRemoteView (Context context,String font) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock);
        if (font == null) {
            font = "";
        }
        switch (font) {
            case "Helvetica-Condensed":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_helvetica);
                break;
            case "Chivo-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_chivo);
                break;
            case "Playlist-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_playlist);
                break;
            case "LeagueSpartan-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_leaguespartan);
                break;
            case "Library-3-am-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_library);
                break;
            case "Comfortaa-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_comfortaa);
                break;
            case "Public-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_public);
                break;
            case "Bondi-2":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_bondi);
                break;
            case "Versa-Versa-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_versa);
                break;
            case "Oswald-Medium":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_oswald);
                break;
            case "Salt-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_salt);
                break;
            case "BEBAS-G2":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_bebas);
                break;
            case "clock":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_clock);
                break;
        }
        return remoteView;
    }

    /**
     * Uses the same font names as the simple clock, but the fallback is the Bebas layout, so an
     * unknown font and "BEBAS-G2" look the same.
     */
    public static RemoteViews getFlipClockRemoteView (Context context,String font) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_bebas);
        if (font == null) {
            font = "";
        }
        switch (font) {
            case "Helvetica-Condensed":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_helvetica);
                break;
            case "Chivo-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_chivo);
                break;
            case "Playlist-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_playlist);
                break;
            case "LeagueSpartan-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_leaguespartan);
                break;
            case "Library-3-am-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_library);
                break;
            case "Comfortaa-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_comfortaa);
                break;
            case "Public-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_public);
                break;
            case "Bondi-2":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_bondi);
                break;
            case "Versa-Versa-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_versa);
                break;
            case "Oswald-Medium":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_oswald);
                break;
            case "Salt-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_salt);
                break;
            case "BEBAS-G2":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_bebas);
                break;
            case "clock":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_clock);
                break;
        }
        return remoteView;
    }

    /**
     * Medium-size simple clock with the same font names; unmatched fonts keep the plain
     * simple_clock_md layout.
     */
    public static RemoteViews getSimpleClockMdRemoteView (Context context,String font) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md);
        if (font == null) {
            font = "";
        }
        switch (font) {
            case "Helvetica-Condensed":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_helvetica);
                break;
            case "Chivo-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_chivo);
                break;
            case "Playlist-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_playlist);
                break;
            case "LeagueSpartan-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_leaguespartan);
                break;
            case "Library-3-am-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_library);
                break;
            case "Comfortaa-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_comfortaa);
                break;
            case "Public-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_public);
                break;
            case "Bondi-2":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_bondi);
                break;
            case "Versa-Versa-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_versa);
                break;
            case "Oswald-Medium":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_oswald);
                break;
            case "Salt-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_salt);
                break;
            case "BEBAS-G2":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_bebas);
                break;
            case "clock":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.simple_clock_md_clock);
                break;
        }
        return remoteView;
    }

    /**
     * Medium-size flip clock; as with the small flip clock, unmatched fonts fall back to the Bebas
     * variant.
     */
    public static RemoteViews getFlipClockMdRemoteView (Context context,String font) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_bebas);
        if (font == null) {
            font = "";
        }
        switch (font) {
            case "Helvetica-Condensed":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_helvetica);
                break;
            case "Chivo-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_chivo);
                break;
            case "Playlist-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_playlist);
                break;
            case "LeagueSpartan-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_leaguespartan);
                break;
            case "Library-3-am-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_library);
                break;
            case "Comfortaa-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_comfortaa);
                break;
            case "Public-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_public);
                break;
            case "Bondi-2":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_bondi);
                break;
            case "Versa-Versa-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_versa);
                break;
            case "Oswald-Medium":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_oswald);
                break;
            case "Salt-G":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_salt);
                break;
            case "BEBAS-G2":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_bebas);
                break;
            case "clock":
                remoteView = new RemoteViews(context.getPackageName(), R.layout.flip_clock_md_clock);
                break;
        }
        return remoteView;
    }

    /**
     * Indices 1 to 5 pick numbered dial faces; 0, negatives and anything above 5 keep the base
     * dial_clock layout.
     */
    public static RemoteViews getDialClockRemoteView (Context context,int dialClockSelected) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.dial_clock);
        switch (dialClockSelected) {
            case  1:
                remoteView = new RemoteViews(context.getPackageName(), R.layout.dial_clock_1);
                break;
            case  2:
                remoteView = new RemoteViews(context.getPackageName(), R.layout.dial_clock_2);
                break;
            case  3:
                remoteView = new RemoteViews(context.getPackageName(), R.layout.dial_clock_3);
                break;
            case  4:
                remoteView = new RemoteViews(context.getPackageName(), R.layout.dial_clock_4);
                break;
            case  5:
                remoteView = new RemoteViews(context.getPackageName(), R.layout.dial_clock_5);
                break;
        }
        return remoteView;
    }

    /**
     * Multiplier passed with STANDARD_SIZE and STANDARD_RADIUS to the rounding helpers. Example:
     * an md simple or md flip clock gets 2, while the other three known types and any unknown type
     * get 1. A null type throws, and the background helpers catch it.
     */
    public static int getWidgetRatio (String type) {
        int ratio = 1; // 半径倍数
        switch (type) {
            case WidgetUtils.SIMPLE_CLOCK_CONFIG:
                ratio = 1;
                break;
            case WidgetUtils.FLIP_CLOCK_CONFIG:
                ratio = 1;
                break;
            case WidgetUtils.SIMPLE_CLOCK_MD_CONFIG:
                ratio = 2;
                break;
            case WidgetUtils.FLIP_CLOCK_MD_CONFIG:
                ratio = 2;
                break;
            case WidgetUtils.DIAL_CLOCK_CONFIG:
                ratio = 1;
                break;
        }
        return ratio;
    }

    /**
     * Stores the raw config string, not the parsed object, under the type key and overwrites any
     * earlier value, so all placed widgets of one type share one saved config.
     */
    public static void saveConfigs (Context context, String type, String config) {
        if (WidgetUtils.SPUtils == null) {
            WidgetUtils.SPUtils = new SPUtils(context, WidgetUtils.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        WidgetUtils.SPUtils.put(type, config);

    }

    /**
     * With nothing saved for the type, returns a JSON object holding only the type, e.g.
     * {"type":"storage_widget_dial_clock_config"}. Passed to setWidget, that renders the default
     * layout, default text colour and a black background.
     */
    public static String getConfigs (Context context, String type) {
        JSONObject opt = new JSONObject();
        opt.put("type", type);
        if (WidgetUtils.SPUtils == null) {
            WidgetUtils.SPUtils = new SPUtils(context, WidgetUtils.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return WidgetUtils.SPUtils.get(type, opt.toString());
    }
}
