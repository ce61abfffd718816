/*
 * Puts a draggable icon in a system overlay window that floats above other apps. `show` places it
 * at the last saved position, and `hide` removes it again. A touch that stays within a small
 * threshold counts as a tap and opens the screenshot activity. A drag moves the window with the
 * finger. On release, the icon animates to the nearest side edge and its final position is saved
 * for the next `show`.
 */
package com.drarenor.screentranslation.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.util.PrefsHelper;
import com.drarenor.screentranslation.util.ScreenUtils;
import com.drarenor.screentranslation.util.WindowHelper;
import com.drarenor.screentranslation.ui.ScreenshotActivity;

public class FloatWindowView extends FrameLayout {
    /**
     * Holds the application context, not the one passed in; the ImageView and WindowHelper are
     * built on it.
     */
    private final Context context;
    private final ImageView iconView;
    private final WindowHelper windowHelper;
    /**
     * Screen metrics used to snap and clamp positions. The constructor reads them, and show reads
     * them again on every call.
     */
    private int statusBarHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Created in show. The touch handler and the animators write into it, so they rely on show
     * having run first.
     */
    private WindowManager.LayoutParams layoutParams;
    private boolean isClick;
    private PrefsHelper prefStore;

    public FloatWindowView(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        iconView = new ImageView(this.context);
        iconView.setImageResource(R.drawable.ic_float_bg);
        iconView.setOnTouchListener(touchListener);
        windowHelper = WindowHelper.getInstance(this.context);
        statusBarHeight = ScreenUtils.getStatusBarHeight(this.context);
        int[] screenSize = ScreenUtils.getScreenSize(this.context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        prefStore = PrefsHelper.getInstance(context);
    }

    /**
     * Snaps x to the nearer side edge and clamps y into the middle half of the screen. Example for
     * a 1080x1920 screen: x 700 > 540 gives 1080, and y 300 < 480 gives 480. A y of 1000 stays
     * 1000, since it lies between 480 and 1440.
     */
    private void animateToEdge(float x, float y) {
        final float newX = (x > screenWidth / 2 ? screenWidth : 0);
        final float newY = (y < screenHeight / 4 ? screenHeight / 4 : (y > screenHeight * 3 / 4 ? screenHeight * 3 / 4 : y));
        ValueAnimator xAnimator = ValueAnimator.ofFloat(x, newX);
        xAnimator.setDuration(300);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Each animator writes only its own axis and then pushes the whole params, so x
                // and y updates interleave frame by frame.
                layoutParams.x = (int) value;
                windowHelper.updateView(iconView, layoutParams);
            }
        });
        ValueAnimator yAnimator = ValueAnimator.ofFloat(y, newY);
        yAnimator.setDuration(300);
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                layoutParams.y = (int) value;
                windowHelper.updateView(iconView, layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setTarget(iconView);
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Saving only after the animation ends stores the snapped position, which show
                // reads back later.
                prefStore.putInt("float_view_x", layoutParams.x);
                prefStore.putInt("float_view_y", layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void show() {
        int[] screenSize = ScreenUtils.getScreenSize(context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Without a saved position, the icon starts at the right edge, three quarters of the way
        // down the screen.
        int defaultX = screenWidth;
        int defaultY = screenHeight * 3 / 4;
        int viewX = prefStore.getInt("float_view_x", defaultX);
        int viewY = prefStore.getInt("float_view_y", defaultY);
        layoutParams.x = viewX;
        layoutParams.y = viewY;
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath. FLAG_NOT_TOUCH_MODAL lets
        // touches outside the icon reach the windows behind it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.flags = flags;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Only iconView is added to the window, not this FrameLayout; hide removes the same view.
        windowHelper.addView(iconView, layoutParams);
    }

    public void hide() {
        windowHelper.removeView(iconView);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isClick = true;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float xChanged = Math.abs(event.getRawX() - downRawX);
                    float yChanged = Math.abs(event.getRawY() - downRawY);
                    // A move counts as a drag only when both axes exceed 8 px from the down point.
                    // For example, moving 20 px right and 5 px down still counts as a tap. A later
                    // move back within range makes it a tap again.
                    if (xChanged > 8 && yChanged > 8) {
                        layoutParams.x = (int) event.getRawX();
                        // Raw Y is measured from the top of the screen; subtracting the status bar
                        // height converts it to the window's y.
                        layoutParams.y = (int) event.getRawY() - statusBarHeight;
                        windowHelper.updateView(iconView, layoutParams);
                        isClick = false;
                    } else {
                        isClick = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // isClick is decided by the last MOVE event before release. A tap opens the
                    // activity in a new task because the icon is not part of any activity.
                    if (isClick) {
                        Intent intent = new Intent(getContext(), ScreenshotActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } else {
                        animateToEdge(event.getRawX(), event.getRawY() - statusBarHeight);
                    }
                    break;
                // A cancelled gesture is not treated as a tap; it only snaps the icon to an edge.
                case MotionEvent.ACTION_CANCEL:
                    animateToEdge(event.getRawX(), event.getRawY() - statusBarHeight);
                    break;
            }
            return true;
        }
    };
}
