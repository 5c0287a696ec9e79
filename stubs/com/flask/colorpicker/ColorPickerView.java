/*
 * A stand-in for the outside colour-picker library's ColorPickerView, which no registry here
 * serves. It is not the library's code: a plain View that shows every hue from left to right,
 * paler towards the top and darker towards the bottom, and selects the colour under a touch.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private final Paint paint = new Paint();
    private int selectedColor = Color.WHITE;
    private float touchX = -1, touchY = -1;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the colour the picker opens on.
     */
    public void setColor(int color, boolean callListeners) {
        // callListeners is ignored here. In the library, passing true also notifies the picker's
        // colour-changed listeners.
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * The hue follows x; the upper half runs from white to the full hue (saturation), the lower
     * half from the full hue to black (value), as onDraw shows them.
     */
    private int colorAt(float x, float y) {
        float hue = 360f * Math.max(0f, Math.min(x / getWidth(), 1f));
        float half = getHeight() / 2f;
        float fraction = Math.max(0f, Math.min(y / half, 2f));
        return fraction <= 1f
            ? Color.HSVToColor(new float[]{hue % 360f, fraction, 1f})
            : Color.HSVToColor(new float[]{hue % 360f, 1f, 2f - fraction});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, width, 0, new int[]{Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(new LinearGradient(0, 0, 0, height / 2f, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height / 2f, paint);
        paint.setShader(new LinearGradient(0, height / 2f, 0, height, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, height / 2f, width, height, paint);
        // A ring marks the last touch.
        if (touchX >= 0) {
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(touchX, touchY, 12, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();
            touchY = event.getY();
            selectedColor = colorAt(touchX, touchY);
            invalidate();
        }
        return true;
    }
}
