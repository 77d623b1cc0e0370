/*
 * Tests place each AppWidgetProvider through the host and read the inflated widget views back.
 * WidgetUtils.setWidget takes a JSON config whose "type" picks one widget family. It redraws every
 * placed widget of that family and stores the config in shared preferences, which later placements
 * and reloadAllWidgets draw from. Native graphics mode gives the bitmaps real pixels, so colours
 * can be checked at given points.
 */
package com.fenvolix.uniplugin_widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolix.host.HostActivity;
import com.fenvolix.host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private UniAppHost host;
    private Context context;

    @Before
    public void setUp() throws Exception {
        host = new UniAppHost();
        context = host.activity;
    }

    private View place(Class<? extends AppWidgetProvider> provider, int initialLayout) {
        return host.widgets().getViewFor(host.placeWidget(provider, initialLayout));
    }

    private static TextView text(View widget, int id) {
        return widget.findViewById(id);
    }

    /**
     * Reads the bitmap set on the R.id.bg ImageView; the cast fails if the drawable is not a
     * BitmapDrawable.
     */
    private static Bitmap background(View widget) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.bg)).getDrawable()).getBitmap();
    }

    /**
     * The pairs alternate key and value. An odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String config(String type, String... pairs) {
        JSONObject config = new JSONObject();
        config.put("type", type);
        for (int i = 0; i < pairs.length; i += 2) {
            config.put(pairs[i], pairs[i + 1]);
        }
        return config.toJSONString();
    }

    /** An image file of one colour in the running uni-app's folder. */
    private void image(String path, int rgb) throws Exception {
        // The 40 × 20 image has a 2:1 ratio, which the background test expects to carry over to
        // the widget.
        File file = new File(context.getApplicationInfo().dataDir, "apps/__UNI__TEST/" + path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
    }

    @Test
    public void everyProviderShowsItsClock() {
        View simple = place(WidgetSimpleProvider.class, R.layout.simple_clock);
        assertTrue(text(simple, R.id.time_text).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(text(simple, R.id.day_text).getText().toString().matches("\\d\\d/\\d\\d \\w+"));
        // The placeholder text size of 11 is compared with a tolerance of 0.
        assertEquals(11f, text(simple, R.id.placeholder).getTextSize(), 0);
        assertTrue(text(place(WidgetSimpleMdProvider.class, R.layout.simple_clock_md), R.id.time_text).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(place(WidgetFlipProvider.class, R.layout.flip_clock_bebas), R.id.time_text_minutes).getText().toString().matches("\\d\\d"));
        assertTrue(text(place(WidgetFlipMdProvider.class, R.layout.flip_clock_md_bebas), R.id.time_text_seconds).getText().toString().matches("\\d\\d"));
        View dial = place(WidgetDialProvider.class, R.layout.dial_clock);
        assertTrue(((ViewGroup) dial).getChildAt(1) instanceof AnalogClock);
        // Point (75, 75) is the centre of the 150-pixel default dial background, which is black
        // before any config is set.
        assertEquals(Color.BLACK, background(dial).getPixel(75, 75));
    }

    @Test
    public void zhLocaleShowsTheLunarDate() {
        Locale before = Locale.getDefault();
        // The default locale is swapped for zh-CN and restored in the finally block, so later
        // tests keep their own locale even if this one fails.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            View widget = place(WidgetSimpleMdProvider.class, R.layout.simple_clock_md);
            // The pattern checks a stem-branch year, an optional leap mark, the month, and a
            // two-character day.
            assertTrue(text(widget, R.id.lunar_text).getText().toString()
                    .matches("[甲乙丙丁戊己庚辛壬癸][子丑寅卯辰巳午未申酉戌亥]年闰?[正二三四五六七八九十冬腊]月[初十廿二三][一二三四五六七八九十]"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void setWidgetRedrawsEveryWidgetOfItsTypeAndSavesTheConfig() {
        int first = host.placeWidget(WidgetSimpleProvider.class, R.layout.simple_clock);
        int second = host.placeWidget(WidgetSimpleProvider.class, R.layout.simple_clock);
        // A flip widget is placed alongside the simple ones to check that a simple-clock config
        // leaves other families alone.
        View flip = place(WidgetFlipProvider.class, R.layout.flip_clock_bebas);
        // The font "Chivo-G" selects R.layout.simple_clock_chivo, as the last assertion shows.
        String config = config(WidgetUtils.SIMPLE_CLOCK_CONFIG, "font", "Chivo-G", "colorSelected", "#FF0000",
                "bgSelected", "#00FF00", "borderSelected", "#0000FF");
        WidgetUtils.setWidget(context, config);
        for (int id : new int[]{first, second}) {
            View widget = host.widgets().getViewFor(id);
            assertEquals(Color.RED, text(widget, R.id.time_text).getCurrentTextColor());
            assertEquals(Color.RED, text(widget, R.id.lunar_text).getCurrentTextColor());
            assertEquals(150, background(widget).getWidth());
            assertEquals(150, background(widget).getHeight());
            // The fill colour is checked at the centre (75, 75), and the border colour one pixel
            // in from the top edge at (75, 1).
            assertEquals(Color.GREEN, background(widget).getPixel(75, 75));
            assertEquals(Color.BLUE, background(widget).getPixel(75, 1));
        }
        assertEquals(Color.WHITE, text(flip, R.id.time_text_hours).getCurrentTextColor());
        assertEquals(R.layout.simple_clock_chivo, WidgetUtils.getRemoteView(context, JSON.parseObject(config)).getLayoutId());
        // A new dial style shows its own layout: dial_clock_3's face is green.
        int dial = host.placeWidget(WidgetDialProvider.class, R.layout.dial_clock);
        // The dial style is a JSON number, while the other configs pass every value as a string.
        WidgetUtils.setWidget(context, "{\"type\":\"" + WidgetUtils.DIAL_CLOCK_CONFIG + "\",\"dialClockSelected\":3}");
        View face = ((ViewGroup) host.widgets().getViewFor(dial)).getChildAt(1);
        // The face is not laid out by the widget host, so it is measured and laid out at exactly
        // 150 × 150 before it is drawn.
        face.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        face.layout(0, 0, 150, 150);
        Bitmap drawn = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        face.draw(new Canvas(drawn));
        int[] pixels = new int[150 * 150];
        drawn.getPixels(pixels, 0, 150, 0, 0, 150, 150);
        // Over 5000 of the 22,500 pixels, about 22 %, must be the face colour.
        assertTrue(Arrays.stream(pixels).filter(pixel -> pixel == 0xFF43A047).count() > 5000);
        // A widget placed later draws the saved config.
        assertEquals(Color.RED, text(place(WidgetSimpleProvider.class, R.layout.simple_clock), R.id.time_text).getCurrentTextColor());
    }

    @Test
    public void backgroundImagesCoverTheWidgetAtItsRatio() throws Exception {
        // bgSelected "3" maps to www/static/bc/3.png, and a "_doc/" path maps to the doc folder,
        // as the red and blue pixels below show.
        image("www/static/bc/3.png", 0xFF0000);
        image("doc/uniapp_save/bg.png", 0x0000FF);
        View widget = place(WidgetFlipMdProvider.class, R.layout.flip_clock_md_bebas);
        WidgetUtils.setWidget(context, config(WidgetUtils.FLIP_CLOCK_MD_CONFIG, "bgSelected", "3"));
        // The 300 × 150 size keeps the image's 2:1 ratio, and (150, 75) is its centre.
        assertEquals(300, background(widget).getWidth());
        assertEquals(150, background(widget).getHeight());
        assertEquals(Color.RED, background(widget).getPixel(150, 75));
        WidgetUtils.setWidget(context, config(WidgetUtils.FLIP_CLOCK_MD_CONFIG, "bgSelected", "_doc/uniapp_save/bg.png"));
        assertEquals(Color.BLUE, background(widget).getPixel(150, 75));
        // "0" clears the background, leaving a transparent pixel.
        WidgetUtils.setWidget(context, config(WidgetUtils.FLIP_CLOCK_MD_CONFIG, "bgSelected", "0"));
        assertEquals(Color.TRANSPARENT, background(widget).getPixel(150, 75));
    }

    @Test
    public void configWithoutTypeDrawsAndSavesNothing() {
        View widget = place(WidgetSimpleProvider.class, R.layout.simple_clock);
        // A config without "type", and a null config, neither redraw the widget, which stays
        // white.
        WidgetUtils.setWidget(context, "{\"colorSelected\":\"#FF0000\"}");
        WidgetUtils.setWidget(context, null);
        assertEquals(Color.WHITE, text(widget, R.id.time_text).getCurrentTextColor());
        // The preferences hold only the simple-clock key, so neither call stored anything under
        // another key.
        assertEquals(Set.of(WidgetUtils.SIMPLE_CLOCK_CONFIG), context.getSharedPreferences(WidgetUtils.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getAll().keySet());
    }

    @Test
    public void clickOnAWidgetOpensTheApp() {
        place(WidgetDialProvider.class, R.layout.dial_clock).findViewById(R.id.widget_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click is a broadcast that reaches the activity start only after the main looper is
        // idled.
        assertEquals(HostActivity.class.getName(), shadowOf(host.activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Android 12 and later refuse a PendingIntent that is neither mutable nor immutable.
        Intent click = new Intent(context, WidgetDialProvider.class).setAction(WidgetUtils.ACTION_WIDGET_CLICK);
        // FLAG_NO_CREATE returns null unless a matching broadcast already exists, so a non-null
        // result shows the provider registered its click intent for request code 0.
        assertNotNull(PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
    }

    @Test
    public void reloadAllWidgetsRedrawsEveryProvider() {
        View[] widgets = {place(WidgetSimpleProvider.class, R.layout.simple_clock), place(WidgetFlipProvider.class, R.layout.flip_clock_bebas),
                place(WidgetSimpleMdProvider.class, R.layout.simple_clock_md), place(WidgetFlipMdProvider.class, R.layout.flip_clock_md_bebas),
                place(WidgetDialProvider.class, R.layout.dial_clock)};
        for (String type : new String[]{WidgetUtils.SIMPLE_CLOCK_CONFIG, WidgetUtils.FLIP_CLOCK_CONFIG, WidgetUtils.SIMPLE_CLOCK_MD_CONFIG,
                WidgetUtils.FLIP_CLOCK_MD_CONFIG, WidgetUtils.DIAL_CLOCK_CONFIG}) {
            // Configs are stored without a redraw; only reloadAllWidgets below applies the green
            // background to all five families.
            WidgetUtils.saveConfigs(context, type, config(type, "bgSelected", "#00FF00"));
        }
        WidgetUtils.reloadAllWidgets(context);
        for (View widget : widgets) {
            assertEquals(Color.GREEN, background(widget).getPixel(75, 75));
        }
    }
}
