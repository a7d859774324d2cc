/*
 * Draws a round-capped stroked arc, inset into its bounds, whose start angle and length follow a
 * single progress value from 0 to 1. An infinite, linear one-second ValueAnimator writes that
 * value and invalidates the drawable on each frame, so draw only reads it. start and stop just run
 * or cancel the animator.
 */
package com.template.UI;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc in one colour and stroke width. Between start and stop it turns once a second
 * while its sweep grows and shrinks.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final int ROTATION_DURATION = 1000;
    private static final float MIN_SWEEP = 30f;
    private static final float MAX_SWEEP = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final float mBorderWidth;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private float mProgress;

    public CircularProgressDrawable(int color, float borderWidth) {
        mBorderWidth = borderWidth;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color);

        mAnimator.setDuration(ROTATION_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // The sweep goes from MIN_SWEEP up to MAX_SWEEP and back once a turn.
        float wave = mProgress < 0.5f ? mProgress * 2 : (1 - mProgress) * 2;
        // At progress 0.25, wave is 0.5 and the sweep is 30 + 240 × 0.5 = 150 degrees; it peaks at
        // 270 at progress 0.5 and is back to 30 at the end of the turn.
        float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * wave;
        // The -90 offset puts progress 0 at twelve o'clock, and each turn adds 360 degrees
        // clockwise.
        canvas.drawArc(mArcBounds, mProgress * 360f - 90f, sweep, false, mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The stroke is centred on the arc's path, so half its width is inset to keep it inside
        // the bounds, plus half a pixel; with a 4 px border the arc rect sits 2.5 px inside each
        // edge.
        float inset = mBorderWidth / 2f + .5f;
        mArcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void start() {
        // Guarded so that a second start does not throw the arc back to progress 0.
        if (!isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        // After cancel no more updates arrive, so a later draw shows the arc frozen at its last
        // progress.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the arc covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
