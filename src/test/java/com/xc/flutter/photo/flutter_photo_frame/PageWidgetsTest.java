/*
 * Checks under Robolectric that the toolbar widget turns XML attributes into the state of its
 * child views, and that the scan mask places its frame from its own size. The bar helper builds an
 * AttributeSet from alternating attribute ids and string values, then creates a CommonToolBar in
 * an activity that has been set up. Each test finds child views by id and compares their
 * drawables, visibility, layout widths, text and colours. The color helper reads a view's solid
 * background colour.
 */
package com.xc.flutter.photo.flutter_photo_frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.xc.flutter.photo.flutter_photo_frame.widget.CommonToolBar;
import com.xc.flutter.photo.flutter_photo_frame.widget.ScanMask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PageWidgetsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Arguments alternate between an Integer attribute id and its String value. An odd count reads
     * past the end and throws.
     */
    private CommonToolBar bar(Object... attributes) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < attributes.length; i += 2) builder.addAttribute((Integer) attributes[i], (String) attributes[i + 1]);
        return new CommonToolBar(activity, builder.build());
    }

    /**
     * Throws ClassCastException if the background is not a plain ColorDrawable.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void toolBarReadsEachAttributeAtItsIndex() {
        // Every attribute here gets its own distinct value, so an attribute read from the wrong
        // index shows up as a wrong value in one of the checks below.
        CommonToolBar bar = bar(R.attr.backViewType, "1", R.attr.showBack, "false", R.attr.bgColor, "#ff0000",
                R.attr.showBottomLine, "false", R.attr.leftIconSize, "30px", R.attr.rightIconSize, "20px",
                R.attr.rightIconSrc, "@drawable/svg_delete", R.attr.rightText, "Next", R.attr.rightTextColor, "#00ff00",
                R.attr.rightTextSize, "16px", R.attr.showRightText, "true", R.attr.centerTitle, "Title",
                R.attr.centerTitleColor, "#0000ff");
        ImageView back = bar.findViewById(R.id.iv_back);
        ImageView right = bar.findViewById(R.id.iv_right);
        TextView rightText = bar.findViewById(R.id.tv_right);
        TextView title = bar.findViewById(R.id.tv_title);
        // backViewType "1" is expected to choose the white back icon. getCreatedFromResId reports
        // which resource the drawable was loaded from.
        assertEquals(R.drawable.white_back_icon, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, bar.findViewById(R.id.rl_back).getVisibility());
        assertEquals(Color.RED, color(bar.findViewById(R.id.bg)));
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.bottom_line).getVisibility());
        // The default density is mdpi, so 30px stays 30 with no scaling.
        assertEquals(30, back.getLayoutParams().width);
        assertEquals(20, right.getLayoutParams().width);
        assertEquals(R.drawable.svg_delete, shadowOf(right.getDrawable()).getCreatedFromResId());
        assertEquals("Next", rightText.getText().toString());
        assertEquals(Color.GREEN, rightText.getCurrentTextColor());
        assertEquals(16f, rightText.getTextSize(), 0f);
        assertEquals(View.VISIBLE, rightText.getVisibility());
        assertEquals("Title", title.getText().toString());
        assertEquals(Color.BLUE, title.getCurrentTextColor());

        // With no bgColor given, bgColorType "1" alone gives the light grey background.
        bar = bar(R.attr.bgColorType, "1", R.attr.showRightIcon, "true");
        assertEquals(Color.parseColor("#f2f2f2"), color(bar.findViewById(R.id.bg)));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.rl_right).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void toolBarSizesInDpAndSpScaleOnce() {
        CommonToolBar bar = bar(R.attr.leftIconSize, "30dp", R.attr.rightTextSize, "16sp");
        assertEquals(60, bar.findViewById(R.id.iv_back).getLayoutParams().width);
        assertEquals(32f, ((TextView) bar.findViewById(R.id.tv_right)).getTextSize(), 0f);
    }

    @Test
    public void scanMaskFrameIsTwoSidesSquareAboveTheCentre() {
        ScanMask mask = new ScanMask(activity);
        // Horizontally the frame is two sides wide, 224px, centred on x 540. That places its edges
        // at 428 and 652.
        mask.layout(0, 0, 1080, 2000);
        // side is 112dp, 112px at mdpi: top is 1000 - 196, bottom 1000 + 28.
        assertEquals(new RectF(428, 804, 652, 1028), mask.getRectF());
    }
}
