/*
 * Holds the same edit text, button and last-edge fields as the other drawing view. Its onDraw only
 * writes a log line and builds a white paint; it draws nothing and reads none of the fields.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DrawingViewPadding extends View
{
    EditText editText;
    Button button;

    int lastTop = 0;
    int lastRight = 0;

    public DrawingViewPadding(Context context)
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

        // Logged under the "DrawingView" tag on every draw pass.
        Log.i("DrawingView", "top");

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
    }
}
