/*
 * show starts a self-repeating Runnable that advances step every 100 ms and redraws. onDraw places
 * eight dots on a circle and fades and shrinks each one by how far it lies behind step, and hide
 * stops the loop. The shown flag keeps show from starting a second loop and lets an already queued
 * frame end it.
 */
package insight.streeteagle.m.lodingLibs.lodingViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading view of the splash screen: a ring of dots whose brightness runs round while shown. There
 * is one drawing whatever indicator name is set. The dot colour is android:color (grey if unset).
 */
public class LoadingIndicator extends View {

    private static final int DOTS = 8;
    private static final long FRAME_DELAY = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String indicatorName;
    private int step;
    private boolean shown;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Wraps 7 back to 0, so step stays between 0 and 7.
            step = (step + 1) % DOTS;
            invalidate();
            if (shown) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public LoadingIndicator(Context context) {
        this(context, null);
    }

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    public void setIndicator(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (!shown) {
            shown = true;
            postDelayed(nextFrame, FRAME_DELAY);
        }
    }

    public void hide() {
        shown = false;
        removeCallbacks(nextFrame);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dots fit the smaller side inside the padding; with no room, nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float dotRadius = size / 10;
        // For a size of 100, dotRadius is 10 and ringRadius is 40, so the outer edge of each dot
        // touches the edge of the square.
        float ringRadius = size / 2 - dotRadius;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int color = paint.getColor();
        for (int i = 0; i < DOTS; i++) {
            // Dot 0 is at the top; with x taken from sin and y from minus cos, higher indices go
            // clockwise.
            double angle = 2 * Math.PI * i / DOTS;
            // The dot at the current step is full, the ones behind it fade out.
            int age = (step - i + DOTS) % DOTS;
            // Age 0 gives alpha 255 and full radius; age 7 gives 255 - 1400/8 = 80 and a radius of
            // 0.5625 times full.
            paint.setAlpha(255 - age * 200 / DOTS);
            canvas.drawCircle(cx + (float) (ringRadius * Math.sin(angle)), cy - (float) (ringRadius * Math.cos(angle)),
                    dotRadius * (1 - age * 0.5f / DOTS), paint);
        }
        // setAlpha changed the paint's colour, so the saved colour is put back for the next frame.
        paint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 dp is the wanted size; resolveSize keeps it unless the parent gives an exact size or
        // a smaller limit.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }
}
