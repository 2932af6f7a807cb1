/*
 * Paints a white rectangle behind an edit text and a button, using their current layout positions.
 * The two setters hand over the widgets, and each onDraw reads their edges again. The rectangle
 * runs from x 0 to the edit text's right edge, and from the higher of the two top edges down to y
 * 9999. lastTop and lastRight hold the edges from the previous pass, so a downward move of the top
 * edge can be held back for one frame.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DrawingView extends View
{
    EditText editText;
    Button button;

    int lastTop = 0;
    int lastRight = 0;

    public DrawingView(Context context)
    {
        super(context);
    }

    public void SetEditText(EditText edittext)
    {
        editText = edittext;
    }

    public void SetButton(Button button)
    {
        this.button = button;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        int top     = 88888;
        int right   = 88888;

        if (editText != null)
        {
            // Smaller y is higher on screen, so the rectangle starts at whichever widget sits
            // higher; e.g. edit text top 400 and button top 350 give top 350.
            if (editText.getTop() < button.getTop())
            {
                top = editText.getTop();
            }
            else
            {
                top = button.getTop();
            }

            right = editText.getRight();
        }

        if (lastTop != top || lastRight != right)
        {
            lastRight   = right;

            // Skip drawing for one frame when the top edge moves down
            if (lastTop < top)
            {
                lastTop = top;
                return;
            }

            lastTop     = top;
        }

        canvas.drawRect(0, top, right, 9999, paint);
    }
}
