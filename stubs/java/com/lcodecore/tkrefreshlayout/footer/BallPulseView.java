package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Part of the stand-in for the tkrefreshlayout library (not served by any registry): the load-more
 * footer, three balls drawn in the normal colour, or while loading (activated) in the animating
 * colour with the middle one in the indicator colour.
 */
public class BallPulseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private int normalColor;
    private int animatingColor;
    private int indicatorColor;

    public BallPulseView(Context context) {
        super(context);
        radius = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setAnimatingColor(int color) {
        animatingColor = color;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(radius * 12, widthMeasureSpec), radius * 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = -1; i <= 1; i++) {
            paint.setColor(!isActivated() ? normalColor : i == 0 ? indicatorColor : animatingColor);
            canvas.drawCircle(getWidth() / 2f + i * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
