/*
 * Base class for horizontal sliders that keeps a value from 0 to 1 and draws it as a handle over a
 * bar. A size change rebuilds two bitmaps: a bar bitmap narrower than the view by twice
 * barOffsetX, and a full-size overlay. Subclasses paint the bar once per rebuild through drawBar.
 * Each onDraw clears the overlay, copies the bar into it, lets the subclass draw the handle and
 * then blits the overlay. Touches map x back to a clamped value and report it through
 * onValueChanged. Subclasses supply the three abstract drawing and callback hooks.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalbera.tinyreminders.R;

public abstract class AbsCustomSlider extends View {

    // bar height
    protected int barHeight;
    // handler radius
    protected int handleRadius;

    // horizontal padding of the bar
    protected int barOffsetX;
    // bar bitmap and its canvas
    protected Bitmap bar;
    protected Canvas barCanvas;

    // overlay bitmap and its canvas
    protected Bitmap overlay;
    protected Canvas overlayCanvas;

    // current slider value, 0..1
    protected float value;

    public AbsCustomSlider(Context context) {
        super(context);
    }

    public AbsCustomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // reads the dimensions, creates the bitmaps if needed and redraws the bar
    protected void updateBar() {
        // The dimensions are read again on every update, so a resource change is picked up on the
        // next size change.
        handleRadius = getResources().getDimensionPixelSize(R.dimen.default_slider_handler_radius);
        barHeight = getResources().getDimensionPixelSize(R.dimen.default_slider_bar_height);
        // The bar padding equals the handle radius, so a handle at either end stays inside the
        // view.
        barOffsetX = handleRadius;

        // A view not wider than the two paddings has no room for a bar, so no bitmaps are made.
        if (getWidth() <= barOffsetX * 2 || getHeight() <= 0) {
            bar = null;
            return;
        }

        // The bitmaps are made again whenever the view size differs from the overlay's.
        if (bar == null || overlay.getWidth() != getWidth() || overlay.getHeight() != getHeight())
            createBitmaps();

        // barCanvas always wraps the current bar bitmap because createBitmaps replaces both
        // together, so the subclass repaints the bar on every update, even when the bitmaps were
        // kept.
        drawBar(barCanvas);

        // Only schedules onDraw; the overlay is composited there, not here.
        invalidate();
    }

    // creates the bar bitmap and, when the size changed, the overlay bitmap
    protected void createBitmaps() {
        int width = getWidth();
        int height = getHeight();

        // This needs a view width greater than 2 * barOffsetX, or the bitmap width is not
        // positive. For example, width 300 with barOffsetX 12 gives a 276 px bar.
        bar =
                Bitmap.createBitmap(
                        width - barOffsetX * 2, barHeight, Bitmap.Config.ARGB_8888);
        barCanvas = new Canvas(bar);

        // The overlay is reused while the view size is unchanged, and the old one is recycled
        // before it is replaced.
        if (overlay == null
                || overlay.getWidth() != width
                || overlay.getHeight() != height) {
            // bar is rebuilt on every call, but the full-size overlay only when its size differs.
            if (overlay != null) overlay.recycle();
            overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlay);
        }
    }

    // called when the slider value changes
    protected abstract void onValueChanged(float value);

    // draws the bar
    protected abstract void drawBar(Canvas canvas);

    // draws the handle at the given position
    protected abstract void drawHandle(Canvas canvas, float x, float y);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the bitmaps exist after the first size change.
        if (bar == null) return;
        // A non-null bar implies an overlay exists, since createBitmaps makes both. The overlay is
        // reused between frames, so it must be cleared first or earlier handle positions would
        // stay visible. The bar's top is set by integer division, for example height 60 and bar
        // height 12 give y 24.
        if (overlayCanvas == null) return;

        // make the entire canvas transparent
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // draw bar bitmap in the center
        overlayCanvas.drawBitmap(
                bar, barOffsetX, (getHeight() - bar.getHeight()) / 2, null);

        // draw handler bitmap in according to the current value
        float cx = handleRadius + value * (getWidth() - handleRadius * 2);
        // Vertical centre of the view, so the handle lines up with the centred bar.
        float cy = getHeight() / 2f;
        // The handle centre runs from handleRadius to width - handleRadius. For example, width 300,
        // handleRadius 12 and value 0.5 give cx 150.
        drawHandle(overlayCanvas, cx, cy);

        // draw the overlay bitmap on the original canvas
        canvas.drawBitmap(overlay, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;

        // AT_MOST and EXACTLY both take the offered size, so the view fills whatever it is given.
        switch (widthMode) {
            // UNSPECIFIED has zero mode bits, so the raw spec equals its size.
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

        // The first layout counts as a size change, so this is where the bitmaps are first
        // created.
        updateBar();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as CANCEL, leave the value unchanged and still return true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches before the bar exists are consumed but ignored.
                if (bar == null) return true;
                // x = barOffsetX maps to 0 and the bar's right edge maps to 1. For example,
                // barOffsetX 12, bar 276 and x 150 give 0.5.
                value = (event.getX() - barOffsetX) / bar.getWidth();
                // The handle span and the bar width are the same because barOffsetX equals
                // handleRadius, so the handle stays under the finger. For example, x 5 with
                // barOffsetX 12 gives a negative value, which is clamped to 0.
                value = Math.max(0f, Math.min(value, 1f));
                onValueChanged(value);
                invalidate();
                break;
            // UP reports the last value again without reading x.
            case MotionEvent.ACTION_UP:
                // Fires even when DOWN came before the bar existed, in which case the value is the
                // old one.
                onValueChanged(value);
                invalidate();
                break;
        }
        // Returning true after DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
