/*
 * A view that draws a CircularProgressDrawable over its whole area, starting it while the view is
 * visible and stopping it when hidden. The view registers itself as the drawable's callback and
 * accepts it in verifyDrawable, so the drawable's invalidation requests redraw this view.
 * onSizeChanged keeps the drawable's bounds equal to the view's size.
 */
package com.template.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.template.R;

public class MaterialProgressBar extends View {
    /**
     * Field initializers run only after the View super constructor returns, so getResources() is
     * available here and the drawable exists before the constructor body sets its callback.
     */
    private CircularProgressDrawable mDrawable =
            new CircularProgressDrawable(getResources().getColor(R.color.colorPrimary), 6);


    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDrawable.setCallback(this);
        if (getVisibility() == View.VISIBLE) {
            mDrawable.start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mDrawable.draw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A visibility callback that arrives before this field is assigned would find it null, so
        // it is checked first.
        if (mDrawable != null) {
            if (visibility == View.VISIBLE) {
                mDrawable.start();
            } else {
                mDrawable.stop();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }
}
