/*
 * A LinearLayout that clips both its own drawing and its children to a rounded rectangle. The
 * two-argument constructor reads the corner radius from a "radius" attribute that has no
 * namespace. onSizeChanged rebuilds the clip path to fit the view's bounds. onDraw and
 * dispatchDraw each clip to that path inside a save/restore pair, so the clip does not outlive the
 * call.
 */
package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalvovan.util.Utils;

public class RoundLinearLayout extends LinearLayout {

    private Path path;
    private RectF rect;
    /**
     * The corner radius in pixels; the Context-only constructor leaves it at 0, which gives square
     * corners.
     */
    private float radius;

    public RoundLinearLayout(Context context) {
        super(context);
        path = new Path();
        rect = new RectF();
    }

    public RoundLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        rect = new RectF();

        if(context != null && attrs != null) {
            // A null namespace matches an attribute written without a prefix, such as
            // radius="8dp".
            String strRadius = attrs.getAttributeValue(null, "radius");
            // The 15dp default stays in place when the attribute is missing or empty, has an
            // unknown suffix, or fails to parse.
            this.radius = Utils.dpToPixel(15.f, context);
            if(TextUtils.isEmpty(strRadius) == false) {
                // "8dp" parses to 8 and is converted with dpToPixel; "8dip" skips this branch
                // because it ends in "ip", and is handled just below.
                if (strRadius.endsWith("dp") == true) {
                    try {
                        this.radius = Utils.dpToPixel(Float.parseFloat(strRadius.replace("dp", "")), context);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (strRadius.endsWith("dip") == true) {
                    try {
                        this.radius = Utils.dpToPixel(Float.parseFloat(strRadius.replace("dip", "")), context);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (strRadius.endsWith("px") == true) {
                    try {
                        // Pixel values are used as given, so "12px" gives a radius of 12.
                        this.radius = Float.parseFloat(strRadius.replace("px", ""));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The path is reset first so that the outline for the previous size is not kept alongside
        // the new one.
        path.reset();
        rect.set(0, 0, w, h);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // restoreToCount removes the clip, so it does not affect anything drawn after this view.
        int saveCount = canvas.save();
        canvas.clipPath(path);

        super.onDraw(canvas);

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(path);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(saveCount);
    }
}
