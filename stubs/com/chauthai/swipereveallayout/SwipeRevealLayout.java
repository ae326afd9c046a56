/*
 * Slides only sideways, by translating the second child, whereas the library also offers top and
 * bottom drag edges and a same-level mode.
 */
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeRevealLayout: a FrameLayout whose second child (the main view) slides off
 * its first child to reveal it. It slides away from the side the first child sits on, by the
 * first child's width, when swiped or when open/close is called, and tells its SwipeListener.
 */
public class SwipeRevealLayout extends FrameLayout {
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private SwipeListener swipeListener;
    private boolean opened;
    private ValueAnimator animator;
    private float downX, downY, downTranslation;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    /**
     * attrs reach only FrameLayout, so the library's dragEdge and mode attributes do nothing here;
     * openOffset infers the side from where the children sit.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /**
     * The library's isOpened and setLockDrag do not exist here, so callers can neither ask for the
     * state nor lock dragging.
     */
    public void open(boolean animation) {
        settle(true, animation);
    }

    public void close(boolean animation) {
        settle(false, animation);
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** Signed distance the main view moves when open: away from the revealed child. */
    private float openOffset() {
        View main = mainView();
        if (main == null) return 0;
        View secondary = getChildAt(0);
        float width = Math.min(secondary.getWidth(), main.getWidth());
        boolean onRight = secondary.getLeft() + secondary.getRight() > main.getLeft() + main.getRight();
        return onRight || secondary.getWidth() >= main.getWidth() ? -width : width;
    }

    private void slideTo(float translation) {
        View main = mainView();
        if (main == null) return;
        main.setTranslationX(translation);
        float offset = openOffset();
        if (swipeListener != null) swipeListener.onSlide(this, offset == 0 ? (opened ? 1 : 0) : translation / offset);
    }

    private void settle(final boolean open, boolean animation) {
        if (animator != null) animator.cancel();
        View main = mainView();
        float target = open ? openOffset() : 0;
        if (!animation || main == null || main.getTranslationX() == target) {
            slideTo(target);
            settled(open);
            return;
        }
        animator = ValueAnimator.ofFloat(main.getTranslationX(), target).setDuration(200);
        animator.addUpdateListener(a -> slideTo((Float) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                if (!cancelled) settled(open);
            }
        });
        animator.start();
    }

    private void settled(boolean open) {
        boolean changed = opened != open;
        opened = open;
        if (changed && swipeListener != null) {
            if (open) swipeListener.onOpened(this);
            else swipeListener.onClosed(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTranslation = mainView() == null ? 0 : mainView().getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mainView() != null) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mainView() == null) return super.onTouchEvent(event);
        float offset = openOffset();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = downTranslation + event.getX() - downX;
                slideTo(offset < 0 ? Math.max(offset, Math.min(0, translation)) : Math.min(offset, Math.max(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle(offset != 0 && mainView().getTranslationX() / offset > 0.5f, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
