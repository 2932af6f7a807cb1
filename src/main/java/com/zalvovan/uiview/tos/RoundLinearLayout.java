/*
 * Gives a LinearLayout rounded corners by clipping both its own drawing and its children's drawing
 * to a rounded rectangle. The constructor turns an optional un-namespaced "radius" attribute into
 * a pixel radius. onSizeChanged rebuilds the clip path from the current size and that radius.
 * onDraw and dispatchDraw then clip to the path, so the path has to be built before drawing.
 */
package com.zalvovan.uiview.tos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {

    /**
     * Corner radius in pixels, used for both x and y; it stays 0 with the one-argument
     * constructor, which gives square corners.
     */
    private float radius;

    private RectF rect = new RectF();
    private Path path = new Path();

    public RoundLinearLayout(Context context) {
        super(context);
    }

    public RoundLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (null != context && null != attrs) {
            // A null namespace means the attribute is written as plain radius, without an app: or
            // android: prefix.
            String radius = attrs.getAttributeValue(null, "radius");
            if (TextUtils.isEmpty(radius)){
                // 값이 없으면 15dp 로 세팅.
                this.radius = RoundLinearLayout.dpToPixel(15, context);
            } else {
                // Accepts values like 10dp, 10dip or 10px; a missing value, an unparsable number
                // or any other suffix falls back to 15dp.
                if (radius.endsWith("dp")) {
                    try {
                        String replace = radius.replace("dp", "");
                        float dp = Float.parseFloat(replace);
                        this.radius = RoundLinearLayout.dpToPixel(dp, context);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        this.radius = RoundLinearLayout.dpToPixel(15, context);
                    }
                } else if (radius.endsWith("dip")) {
                    try {
                        String replace = radius.replace("dip", "");
                        float dp = Float.parseFloat(replace);
                        this.radius = RoundLinearLayout.dpToPixel(dp, context);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        this.radius = RoundLinearLayout.dpToPixel(15, context);
                    }
                } else if (radius.endsWith("px")) {
                    try {
                        String replace = radius.replace("px", "");
                        // Pixel values are kept as floats and are not truncated like the dp
                        // branches.
                        this.radius = Float.parseFloat(replace);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        this.radius = RoundLinearLayout.dpToPixel(15, context);
                    }
                } else {
                    this.radius = RoundLinearLayout.dpToPixel(15, context);
                }
            }
        }
    }

    /**
     * Scales by densityDpi/160 and truncates, so 15dp at 420dpi gives 15*2.625=39.375, which
     * becomes 39.
     */
    public static int dpToPixel(float dp, Context context) {
        float logicalDensity = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dp * logicalDensity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first so the old rectangle does not stay in the path after a resize.
        path.reset();
        rect.set(0,0,w,h);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip from leaking into later drawing on the
        // shared canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        // Clipping here keeps child views inside the rounded corners.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
