package com.flask.colorpicker.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalbera.tinyreminders.R;

public abstract class a extends View {

    // bar height
    protected int g;
    // handler radius
    protected int f;

    // horizontal padding of the bar
    protected int e;
    // bar bitmap and its canvas
    protected Bitmap c;
    protected Canvas d;

    // overlay bitmap and its canvas
    protected Bitmap a;
    protected Canvas b;

    // current slider value, 0..1
    protected float h;

    public a(Context context) {
        super(context);
    }

    public a(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // reads the dimensions, creates the bitmaps if needed and redraws the bar
    protected void b() {
        f = getResources().getDimensionPixelSize(R.dimen.default_slider_handler_radius);
        g = getResources().getDimensionPixelSize(R.dimen.default_slider_bar_height);
        // The bar padding equals the handle radius, so a handle at either end stays inside the
        // view.
        e = f;

        // A view not wider than the two paddings has no room for a bar, so no bitmaps are made.
        if (getWidth() <= e * 2 || getHeight() <= 0) {
            c = null;
            return;
        }

        // The bitmaps are made again whenever the view size differs from the overlay's.
        if (c == null || a.getWidth() != getWidth() || a.getHeight() != getHeight())
            a();

        a(d);

        invalidate();
    }

    // creates the bar bitmap and, when the size changed, the overlay bitmap
    protected void a() {
        int width = getWidth();
        int height = getHeight();

        // This needs a view width greater than 2 * e, or the bitmap width is not positive. For
        // example, width 300 with e 12 gives a 276 px bar.
        c =
                Bitmap.createBitmap(
                        width - e * 2, g, Bitmap.Config.ARGB_8888);
        d = new Canvas(c);

        // The overlay is reused while the view size is unchanged, and the old one is recycled
        // before it is replaced.
        if (a == null
                || a.getWidth() != width
                || a.getHeight() != height) {
            if (a != null) a.recycle();
            a = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            b = new Canvas(a);
        }
    }

    // called when the slider value changes
    protected abstract void a(float value);

    // draws the bar
    protected abstract void a(Canvas canvas);

    // draws the handle at the given position
    protected abstract void a(Canvas canvas, float x, float y);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the bitmaps exist after the first size change.
        if (c == null) return;
        if (b == null) return;

        // make the entire canvas transparent
        b.drawColor(0, PorterDuff.Mode.CLEAR);

        // draw bar bitmap in the center
        b.drawBitmap(
                c, e, (getHeight() - c.getHeight()) / 2, null);

        // draw handler bitmap in according to the current value
        float cx = f + h * (getWidth() - f * 2);
        float cy = getHeight() / 2f;
        // The handle centre runs from f to width - f. For example, width 300, f 12 and h 0.5 give
        // cx 150.
        a(b, cx, cy);

        // draw the overlay bitmap on the original canvas
        canvas.drawBitmap(a, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;

        // AT_MOST and EXACTLY both take the offered size, so the view fills whatever it is given.
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                widthSize = widthMeasureSpec;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            default:
                widthSize = 0;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                heightSize = heightMeasureSpec;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
            default:
                heightSize = 0;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        b();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches before the bar exists are consumed but ignored.
                if (c == null) return true;
                // x = e maps to 0 and the bar's right edge maps to 1. For example, e 12, bar 276
                // and x 150 give 0.5.
                h = (event.getX() - e) / c.getWidth();
                h = Math.max(0f, Math.min(h, 1f));
                a(h);
                invalidate();
                break;
            // UP reports the last value again without reading x.
            case MotionEvent.ACTION_UP:
                a(h);
                invalidate();
                break;
        }
        // Returning true after DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
