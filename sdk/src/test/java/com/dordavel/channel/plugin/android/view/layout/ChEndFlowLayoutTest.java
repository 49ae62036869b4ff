/*
 * Checks how ChEndFlowLayout measures and places its children, with padding and with 10px
 * horizontal and 5px vertical spacing set as attributes. Children flow left to right and wrap when
 * the next one would not fit the content width. Each line is shifted so that its last child ends
 * at the right padding edge, and each line is as tall as its tallest child. GONE children take no
 * space.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.view.View;

import com.dordavel.channel.plugin.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChEndFlowLayoutTest {
    /**
     * These views report a fixed size whatever specs they are given, so line breaks depend only on
     * the numbers passed in.
     */
    private static View box(Context context, int width, int height) {
        return new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(width, height);
            }
        };
    }

    /**
     * Both sides are compared as one string, so a failure shows all four edges at once.
     */
    private static void assertBounds(View view, int left, int top, int right, int bottom) {
        assertEquals(left + "," + top + "," + right + "," + bottom,
                view.getLeft() + "," + view.getTop() + "," + view.getRight() + "," + view.getBottom());
    }

    @Test
    public void linesWrapAndEachEndsAtTheRightEdge() {
        Context context = RuntimeEnvironment.getApplication();
        ChEndFlowLayout layout = new ChEndFlowLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ch_fl_horizontalSpacing, "10px")
                .addAttribute(R.attr.ch_fl_verticalSpacing, "5px")
                .build());
        layout.setPadding(10, 4, 6, 2);
        View a = box(context, 45, 10), b = box(context, 45, 20), c = box(context, 50, 10);
        View gone = box(context, 40, 50), e = box(context, 100, 8);
        gone.setVisibility(View.GONE);
        for (View child : new View[]{a, b, c, gone, e}) {
            layout.addView(child);
        }

        // content width 100: [a b] fills it exactly, [c] cannot take e, [e] alone
        layout.measure(makeMeasureSpec(116, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        assertEquals(116, layout.getMeasuredWidth());
        // Top padding 4, then line one at the height of b (20), spacing 5, c (10), spacing 5, e
        // (8), then bottom padding 2, which totals 54; the GONE child's height of 50 is not
        // counted.
        assertEquals(4 + 20 + 5 + 10 + 5 + 8 + 2, layout.getMeasuredHeight());

        layout.layout(0, 0, 116, layout.getMeasuredHeight());
        assertBounds(a, 10, 4, 55, 14);
        // a and b fill the content width exactly (45 + 10 + 45 = 100), so the line starts at the
        // left padding (10) and b ends at 116 - 6 = 110.
        assertBounds(b, 65, 4, 110, 24);
        // c stays alone because 50 + 10 + 100 exceeds 100. It is pushed right to end at 110, so
        // its left edge is 60. Its top is 4 + 20 + 5 = 29, and e's line starts at 29 + 10 + 5 =
        // 44.
        assertBounds(c, 60, 29, 110, 39);
        assertBounds(e, 10, 44, 110, 52);
        // The GONE child keeps its zero bounds and does not start a line of its own.
        assertBounds(gone, 0, 0, 0, 0);
    }
}
