/*
 * Flow layout that wraps children into rows and aligns each row against the right edge while
 * keeping child order left to right. onMeasure predicts the rows to compute the height. onLayout
 * repeats the same wrap test, collecting a row's children by index range and handing them to
 * appendChild, which places them from right to left. Both passes share the spacing fields, so the
 * measured height matches the laid-out rows.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dordavel.channel.plugin.android.R;

public class ChEndFlowLayout extends ViewGroup {
    /**
     * Pixel gaps between items in a row and between rows, read from attributes with a default of
     * 0; as plain fields, changing them does not request a new layout.
     */
    public int horizontalSpacing;
    public int verticalSpacing;


    public ChEndFlowLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ChEndFlowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChEndFlowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ChEndFlowLayout, 0, 0
        );
        try {
            horizontalSpacing = (int) ta.getDimension(
                    R.styleable.ChEndFlowLayout_ch_fl_horizontalSpacing, 0
            );
            verticalSpacing = (int) ta.getDimension(
                    R.styleable.ChEndFlowLayout_ch_fl_verticalSpacing, 0
            );
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int childCount = getChildCount();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int childHeightMeasureSpec;
        // Children get the available height as an upper bound only under AT_MOST; for EXACTLY or
        // UNSPECIFIED they are measured with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int viewTotalHeight = 0;
        int viewTotalWidth = 0;
        int viewLineMaxHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) { continue; }

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            // Clamping lets a child wider than the row sit on a row of its own, so the first child
            // never wraps.
            int width = Math.min(widthSize, child.getMeasuredWidth());

            // predict layout
            if (viewTotalWidth + width > widthSize) {
                viewTotalWidth = horizontalSpacing + width;
                viewTotalHeight += viewLineMaxHeight + verticalSpacing;
                viewLineMaxHeight = child.getMeasuredHeight();
            } else {
                viewTotalWidth += horizontalSpacing + width;
                viewLineMaxHeight = Math.max(viewLineMaxHeight, child.getMeasuredHeight());
            }
        }

        // The width fills the full spec size whatever the spec mode. The height is the finished
        // rows plus the last row, so a layout with no visible children measures as padding only.
        int actualWidth = widthSize + getPaddingLeft() + getPaddingRight();
        int measureHeight = viewTotalHeight + viewLineMaxHeight;
        int actualHeightWithoutState = measureHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(actualWidth, actualHeightWithoutState);
    }

    /**
     * Lays out children firstCachedChild to lastCachedChild ending at right, walking backwards so
     * the last child touches the edge. With right 200, spacing 10 and widths 50 and 30, the
     * 30-wide child spans 170 to 200 and the other 110 to 160. GONE children are skipped, and an
     * empty range returns 0.
     */
    private int appendChild(int firstCachedChild, int lastCachedChild, int right, int top) {
        int left = right;
        int lineMaxHeight = 0;
        for (int i = lastCachedChild; i >= firstCachedChild; i--) {  // reverse order
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) { continue; }

            child.layout(
                    left - child.getMeasuredWidth(), top,
                    left, top + child.getMeasuredHeight()
            );

            left -= child.getMeasuredWidth() + horizontalSpacing;
            lineMaxHeight = Math.max(lineMaxHeight, child.getMeasuredHeight());
        }
        return lineMaxHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int widthSize = r - l;
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();

        int viewTotalWidth = 0;
        int viewTotalHeight = getPaddingTop();
        int firstCachedChild = 0;

        // collect children line by line, each full line is laid out aligned to the right edge
        for (int i = 0 ;i <= childCount; i += 1) {
            if (i == childCount) {  // last
                appendChild(
                        firstCachedChild, i - 1,
                        widthSize - getPaddingRight(), viewTotalHeight
                );
                continue;
            }

            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) { continue; }

            int childWidth = Math.min(maxWidth, child.getMeasuredWidth());

            // Same wrap test as onMeasure, so rows here match the predicted height; the children
            // before i form the finished row and child i starts the next one.
            if (viewTotalWidth + childWidth > maxWidth) {
                viewTotalWidth = horizontalSpacing + childWidth;

                // do layout
                int cachedLineHeight = appendChild(
                        firstCachedChild, i - 1,
                        widthSize - getPaddingRight(), viewTotalHeight
                );

                viewTotalHeight += verticalSpacing + cachedLineHeight;

                firstCachedChild = i;
            } else {
                viewTotalWidth += horizontalSpacing + childWidth;
            }
        }
    }
}
