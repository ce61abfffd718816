/*
 * Draws a movable crop rectangle over a dimmed background and reports it when the finger lifts.
 * `onMeasure` resets the rectangle to a centred default. `ACTION_DOWN` picks what the gesture
 * moves: one of the four corners, the whole frame, or nothing. `ACTION_MOVE` then reshapes or
 * shifts the rectangle. `ACTION_UP` passes it to the listener unless the gesture started outside.
 * Drawing dims the four bands around the rectangle, then adds corner circles and the edge lines.
 */
package com.drarenor.screentranslation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drarenor.screentranslation.R;

public class ScreenshotView extends View {
    private Paint paint;
    private Rect cropRect;
    private int viewWidth;
    private int viewHeight;
    /**
     * Corner circle radius in pixels. It also sets the touch zone around each corner (radius + 12
     * = 36 px) and the minimum side length (2 x radius = 48 px).
     */
    private int handleRadius;
    /**
     * Last touch position. A frame drag moves the rectangle by the offset from this point and then
     * resets it.
     */
    private float touchX;
    private float touchY;
    /**
     * Chosen on ACTION_DOWN and kept for every MOVE and UP of that gesture.
     */
    private DragTarget dragTarget;
    private OnCompleteListener listener;

    public ScreenshotView(Context context) {
        this(context, null);
    }

    public ScreenshotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        handleRadius = 24;
        cropRect = new Rect(0, 0, 0, 0);

    }

    /**
     * Corners are tested first, in the order left-top, right-top, right-bottom, left-bottom, each
     * as a square of ±36 px. For a rect with left 270 and top 780, a touch at (290, 800) picks
     * LEFT_TOP. Only after that is the inside of the rect tested.
     */
    private void updateDragTarget(float x, float y) {
        if (x >= cropRect.left - handleRadius - 12 && x <= cropRect.left + handleRadius + 12 && y >= cropRect.top - handleRadius - 12 && y <= cropRect.top + handleRadius + 12) {
            dragTarget = DragTarget.LEFT_TOP;
        } else if (x >= cropRect.right - handleRadius - 12 && x <= cropRect.right + handleRadius + 12 && y >= cropRect.top - handleRadius - 12 && y <= cropRect.top + handleRadius + 12) {
            dragTarget = DragTarget.RIGHT_TOP;
        } else if (x >= cropRect.right - handleRadius - 12 && x <= cropRect.right + handleRadius + 12 && y >= cropRect.bottom - handleRadius - 12 && y <= cropRect.bottom + handleRadius + 12) {
            dragTarget = DragTarget.RIGHT_BOTTOM;
        } else if (x >= cropRect.left - handleRadius - 12 && x <= cropRect.left + handleRadius + 12 && y >= cropRect.bottom - handleRadius - 12 && y <= cropRect.bottom + handleRadius + 12) {
            dragTarget = DragTarget.LEFT_BOTTOM;
        } else if (x >= cropRect.left && x <= cropRect.right && y >= cropRect.top && y <= cropRect.bottom) {
            dragTarget = DragTarget.RECT_FRAME;
        } else {
            dragTarget = DragTarget.OUT_OF_BOUNDS;
        }
    }

    /**
     * The four bands cover everything except the crop rect. The top and bottom bands span the full
     * width; the side bands only span from top to bottom of the rect, so no area is dimmed twice.
     */
    private void drawMask(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_66000000));
        Path path = new Path();
        path.addRect(0, 0, viewWidth, cropRect.top, Path.Direction.CW);
        path.addRect(0, cropRect.top, cropRect.left, cropRect.bottom, Path.Direction.CW);
        path.addRect(cropRect.right, cropRect.top, viewWidth, cropRect.bottom, Path.Direction.CW);
        path.addRect(0, cropRect.bottom, viewWidth, viewHeight, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    private void onTouchDown(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        updateDragTarget(event.getX(), event.getY());
    }

    /**
     * Passes the view's own cropRect instance, so later drags change the object the listener
     * received.
     */
    private void finishSelection() {
        if (listener != null && dragTarget != DragTarget.OUT_OF_BOUNDS) {
            listener.onComplete(cropRect);
        }
    }

    private void drawHandles(Canvas canvas) {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        Path path = new Path();
        path.addCircle(cropRect.left, cropRect.top, handleRadius, Path.Direction.CW);
        // addCircle starts a separate contour, so moveTo returns the pen to the corner before each
        // edge line.
        path.moveTo(cropRect.left, cropRect.top);
        path.lineTo(cropRect.right, cropRect.top);
        path.addCircle(cropRect.right, cropRect.top, handleRadius, Path.Direction.CW);
        path.moveTo(cropRect.right, cropRect.top);
        path.lineTo(cropRect.right, cropRect.bottom);
        path.addCircle(cropRect.right, cropRect.bottom, handleRadius, Path.Direction.CW);
        path.moveTo(cropRect.right, cropRect.bottom);
        path.lineTo(cropRect.left, cropRect.bottom);
        path.addCircle(cropRect.left, cropRect.bottom, handleRadius, Path.Direction.CW);
        path.moveTo(cropRect.left, cropRect.bottom);
        path.lineTo(cropRect.left, cropRect.top);
        canvas.drawPath(path, paint);
    }

    private void dragSelection(MotionEvent event) {
        switch (dragTarget) {
            case LEFT_TOP:
                cropRect.left = (int) event.getX();
                cropRect.top = (int) event.getY();
                // Corner drags keep each side at least 48 px. For example, with right at 810,
                // dragging the left corner to 800 clamps left to 762.
                if (cropRect.left > cropRect.right - handleRadius * 2) {
                    cropRect.left = cropRect.right - handleRadius * 2;
                }
                if (cropRect.top > cropRect.bottom - handleRadius * 2) {
                    cropRect.top = cropRect.bottom - handleRadius * 2;
                }
                invalidate();
                break;
            case RIGHT_TOP:
                cropRect.right = (int) event.getX();
                cropRect.top = (int) event.getY();
                if (cropRect.right < cropRect.left + handleRadius * 2) {
                    cropRect.right = cropRect.left + handleRadius * 2;
                }
                if (cropRect.top > cropRect.bottom - handleRadius * 2) {
                    cropRect.top = cropRect.bottom - handleRadius * 2;
                }
                invalidate();
                break;
            case RIGHT_BOTTOM:
                cropRect.right = (int) event.getX();
                cropRect.bottom = (int) event.getY();
                if (cropRect.right < cropRect.left + handleRadius * 2) {
                    cropRect.right = cropRect.left + handleRadius * 2;
                }
                if (cropRect.bottom < cropRect.top + handleRadius * 2) {
                    cropRect.bottom = cropRect.top + handleRadius * 2;
                }
                invalidate();
                break;
            case LEFT_BOTTOM:
                cropRect.left = (int) event.getX();
                cropRect.bottom = (int) event.getY();
                if (cropRect.left > cropRect.right - handleRadius * 2) {
                    cropRect.left = cropRect.right - handleRadius * 2;
                }
                if (cropRect.bottom < cropRect.top + handleRadius * 2) {
                    cropRect.bottom = cropRect.top + handleRadius * 2;
                }
                invalidate();
                break;
            case RECT_FRAME:
                int width = cropRect.right - cropRect.left;
                int height = cropRect.bottom - cropRect.top;
                // The move is truncated to whole pixels. For example, left 100 plus a 0.6 px move
                // either way stays 100. Because touchX is reset on every move, sub-pixel motion is
                // dropped rather than accumulated.
                cropRect.left += (int) (event.getX() - touchX);
                cropRect.right += (int) (event.getX() - touchX);
                cropRect.top += (int) (event.getY() - touchY);
                cropRect.bottom += (int) (event.getY() - touchY);
                // Each clamp keeps the saved width or height, so hitting an edge stops the move
                // without resizing. For example, a 540 px wide rect pushed to left -20 becomes 0
                // to 540.
                if (cropRect.left < 0) {
                    cropRect.left = 0;
                    cropRect.right = width;
                }
                if (cropRect.right > viewWidth) {
                    cropRect.right = viewWidth;
                    cropRect.left = viewWidth - width;
                }
                if (cropRect.top < 0) {
                    cropRect.top = 0;
                    cropRect.bottom = height;
                }
                if (cropRect.bottom > viewHeight) {
                    cropRect.bottom = viewHeight;
                    cropRect.top = viewHeight - height;
                }
                invalidate();
                // Reset after every move, so the next MOVE applies only its own offset.
                touchX = event.getX();
                touchY = event.getY();
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMask(canvas);
        drawHandles(canvas);
    }

    /**
     * Recomputes the default rect on every measure: half the width wide and a third of the width
     * tall, centred. For 1080x1920 that is left 270, right 810, top 780 and bottom 1140. A
     * re-measure discards the user's selection.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        viewWidth = width - getPaddingLeft() - getPaddingRight();
        viewHeight = height - getPaddingTop() - getPaddingBottom();
        cropRect.left = viewWidth / 4;
        cropRect.right = viewWidth / 4 * 3;
        cropRect.top = viewHeight / 2 - viewWidth / 6;
        cropRect.bottom = viewHeight / 2 + viewWidth / 6;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragSelection(event);
                break;
            case MotionEvent.ACTION_UP:
                finishSelection();
                break;
        }
        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selection rect in this view's coordinates when a gesture that began on the rect
     * ends.
     */
    public interface OnCompleteListener {
        void onComplete(Rect rect);
    }

    private enum DragTarget {
        OUT_OF_BOUNDS,
        RECT_FRAME,
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM
    }
}
