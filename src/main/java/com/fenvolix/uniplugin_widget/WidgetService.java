/*
 * Runs as a started foreground service that redraws the enabled clock widgets once a second.
 * onCreate starts a Timer whose task calls updateTime. updateTime formats the current time and
 * date, adds lunar text when the default language contains "zh", and reads each widget's enabled
 * flag. For each enabled widget it calls updateWidget, which fills a RemoteViews according to the
 * widget kind and pushes it through WidgetUtils. onStartCommand posts the foreground notification,
 * and onDestroy cancels the timer.
 */
package com.fenvolix.uniplugin_widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Dimension;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenvolix.utils.LunarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// AppWidget守护服务
public class WidgetService extends Service {
    /**
     * The notification builder and the channel created on Android O and later share this id, so
     * the notification is posted on that channel.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "fenvolix_notification";

    /**
     * updateTime reads these keys from WidgetUtils.getConfigs and redraws a widget only when the
     * stored value equals "1".
     */
    private static final String SIMPLE_CLOCK_ENABLED = "storage_widget_simple_clock_enabled";
    private static final String FLIP_CLOCK_ENABLED = "storage_widget_flip_clock_enabled";
    private static final String DIAL_CLOCK_ENABLED = "storage_widget_dial_clock_enabled";
    private static final String SIMPLE_CLOCK_MD_ENABLED = "storage_widget_simple_clock_md_enabled";
    private static final String FLIP_CLOCK_MD_ENABLED = "storage_widget_flip_clock_md_enabled";

    /**
     * These keys are both the config lookup name and the switch labels in updateWidget, so they
     * must stay compile-time constants.
     */
    private static final String SIMPLE_CLOCK = "storage_widget_simple_clock_config";
    private static final String FLIP_CLOCK = "storage_widget_flip_clock_config";
    private static final String DIAL_CLOCK = "storage_widget_dial_clock_config";
    private static final String SIMPLE_CLOCK_MD = "storage_widget_simple_clock_md_config";
    private static final String FLIP_CLOCK_MD = "storage_widget_flip_clock_md_config";

    /**
     * These formatters are only used from the single Timer thread. dayFormat is rebuilt each tick
     * from the date_format resource.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"),
            fullTimeFormat = new SimpleDateFormat("HH:mm:ss"),
            dayFormat, yearFormat = new SimpleDateFormat("yyyy");
    private Timer timer;
    @Override
    public void onCreate() {
        super.onCreate();
        timer = null;
        // With a delay of 0 and a period of 1000 ms, the first redraw happens at once and then
        // repeats every second on the Timer's own background thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateTime();
            }
        }, 0, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_NAME)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("小组件")
                .setContentText("守护小组件")
                .setWhen(0).setVibrate(null).setSound(null).setLights(0, 0, 0)
                .build();
        // On O and later the channel must exist before startForeground posts the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知通道
            manager.createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL_NAME, getString(R.string.app_name) + "小组件通道",
                    NotificationManager.IMPORTANCE_MIN
            ));
        }
        startForeground(1314, notification);
        // START_REDELIVER_INTENT asks the system to restart the service and redeliver the last
        // intent if the process is killed.
        return START_REDELIVER_INTENT;
    }

    private void updateTime() {
        try {
            // 获取当前语言
            String language = Locale.getDefault().getLanguage();

            // 初始化SimpleDateFormat
            dayFormat = new SimpleDateFormat(getString(R.string.date_format));

            // 当前时间
            Date curDate = new Date();

            // 格式化日期和时间
            String timeString = timeFormat.format(curDate);
            // Widgets that show seconds get this string, for example "09:05:07" instead of
            // "09:05".
            String fullTimeString = fullTimeFormat.format(curDate);
            String dayString = dayFormat.format(curDate);
            String lunarString = null;

            // A language such as "zh" matches here. For other languages lunarString stays null,
            // and updateWidget then sizes the placeholder instead of writing lunar text.
            if (language.indexOf("zh") >= 0) {
                Calendar calendar = Calendar.getInstance();
                LunarUtils lunarHelper = new LunarUtils(calendar);
                lunarString = lunarHelper.cyclical() + "年" + lunarHelper.toString();
            }

            // 更新小组件
            if (WidgetUtils.getConfigs(this, SIMPLE_CLOCK_ENABLED).equals("1"))
                updateWidget(SIMPLE_CLOCK, dayString, lunarString, timeString);
            // If getConfigs returned null, equals would throw. The catch below would then skip the
            // remaining widgets for that tick only.
            if (WidgetUtils.getConfigs(this, FLIP_CLOCK_ENABLED).equals("1"))
                updateWidget(FLIP_CLOCK, dayString, lunarString, timeString);
            if (WidgetUtils.getConfigs(this, DIAL_CLOCK_ENABLED).equals("1"))
                updateWidget(DIAL_CLOCK, dayString, lunarString, fullTimeString);
            if (WidgetUtils.getConfigs(this, SIMPLE_CLOCK_MD_ENABLED).equals("1"))
                updateWidget(SIMPLE_CLOCK_MD, dayString, lunarString, fullTimeString);
            if (WidgetUtils.getConfigs(this, FLIP_CLOCK_MD_ENABLED).equals("1"))
                updateWidget(FLIP_CLOCK_MD, dayString, lunarString, fullTimeString);
        } catch (Exception e) {
            // Catching here keeps the Timer thread alive, because an exception escaping a
            // TimerTask ends the Timer and stops all later updates.
            e.printStackTrace();
        }
    }

    private void updateWidget(
            String widgetName,
            String dayString,
            String lunarString,
            String timeString
    ) {
        try {
            String widgetInfo = WidgetUtils.getConfigs(this, widgetName);
            RemoteViews remoteViews = WidgetUtils.getRemoteView(this, widgetName);

            // A name that matches no case is still pushed unchanged by updateRemoteView below.
            switch (widgetName) {
                case SIMPLE_CLOCK:
                case SIMPLE_CLOCK_MD:
                    if (lunarString != null) remoteViews.setTextViewText(R.id.lunar_text, lunarString);
                    else remoteViews.setTextViewTextSize(R.id.placeholder, Dimension.SP, 11);
                    remoteViews.setTextViewText(R.id.day_text, dayString);
                    WidgetUtils.setFont(this, widgetInfo, timeString, remoteViews);
                    break;
                case FLIP_CLOCK:
                case FLIP_CLOCK_MD:
                    remoteViews.setTextViewText(R.id.day_text, dayString);
                    WidgetUtils.setFont(this, widgetInfo, timeString, remoteViews);
                    break;
                case DIAL_CLOCK:
                    // The dial clock draws its time through setDialClock, not setFont, and
                    // receives the string with seconds.
                    WidgetUtils.setDialClock(this, widgetInfo, timeString, remoteViews);
                    break;
            }

            // 刷新小组件视图
            WidgetUtils.updateRemoteView(this, remoteViews, widgetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops further ticks so no updates reach the widgets after the service ends.
        timer.cancel();
        timer = null;
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }
}
