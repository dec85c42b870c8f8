/*
 * Adds timed auto-advance and swipe and tap handling on top of ViewFlipperBase. A Handler message
 * fires every flipInterval milliseconds, calls showNext(true) and reschedules itself, but only
 * while the window is visible, startFlipping has been called and the screen is on. updateFlipState
 * recomputes that condition from three flags whenever one of them changes. A screen broadcast
 * receiver is registered on attach and unregistered on detach, and it feeds the screen flag. When
 * hand touch is enabled, the view intercepts every touch stream and routes it through a
 * GestureDetector that flips on horizontal swipes and reports taps to the FlipperListener.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;

import com.iflytek.controlview.R;

/**
 * [轮播控件]<br/>
 * 功能描述：轮播控件<br/>
 */
@RemoteViews.RemoteView
public class EnViewFlipper extends ViewFlipperBase{

    /**
     * Delay in milliseconds both before the first timed flip and between later ones; a swipe while
     * flipping also restarts this full delay.
     */
    private int flipInterval = 3000;
    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached to take
     * effect.
     */
    private boolean autoStart = false;

    /**
     * flipping records whether the flip message loop is running; updateFlipState makes it true
     * only when started, windowVisible and screenOn are all true.
     */
    private boolean flipping = false;
    private boolean started = false;
    private boolean windowVisible = false;

    private boolean screenOn = true;

    private GestureDetector gestureDetector;

    private boolean handTouchEnabled = true;// 是否启用轮播控件手势滑动功能 , 默认启用

    private class GestureHandler implements GestureDetector.OnGestureListener {

        /**
         * Reset on every onDown, so each gesture can trigger at most one swipe flip and one tap.
         */
        private boolean scrollHandled = false;
        /**
         * Set once the detector reports a show-press or long-press, so a slow or held touch is not
         * reported as a tap.
         */
        private boolean pressed = false;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what makes the detector keep receiving the rest of the
            // gesture.
            scrollHandled = false;
            pressed = false;
            Log.e("yychai", "onShowDown");
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            pressed = true;
            Log.e("yychai", "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("yychai", "onSingleTapUp");
            // A tap counts only if neither onShowPress nor onLongPress fired during this touch.
            if (!pressed) {
                return handleTap();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // After one flip the rest of the same drag is consumed without flipping again.
            if (scrollHandled) {
                // 已处理
                return true;
            }
            // Uses the total offset from the down event rather than the per-call delta, so a slow
            // drag still crosses the threshold.
            float distanceTotalX = e2.getX() - e1.getX();
            float distanceTotalY = e2.getY() - e1.getY();
            // Example: a drag from x=100 to x=120 with a 5 px vertical drift is horizontal and
            // exceeds 10 px; it is positive, so showPrevious runs. A drag from 120 to 100 runs
            // showNext instead.
            if (Math.abs(distanceTotalX) > Math.abs(distanceTotalY)) {
                if (Math.abs(distanceTotalX) > 10.0f) {
                    if (distanceTotalX > 0.0f) {
                        showPrevious();
                    } else {
                        showNext(false);
                    }

                    // Restarting the pending message stops a timed flip from landing right after a
                    // manual one; the next auto flip comes a full flipInterval later.
                    if (flipping) {
                        flipHandler.removeMessages(flipMessageWhat);
                        Message msg = flipHandler.obtainMessage(flipMessageWhat);
                        flipHandler.sendMessageDelayed(msg, flipInterval);
                    }
                    scrollHandled = true;
                    // 已处理
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            pressed = true;
            Log.e("yychai", "onLongPress");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Pauses on screen off and re-evaluates on user present (after unlock) instead of screen on,
     * so flipping does not resume behind the lock screen.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                pauseFlipping();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenOn = true;
                updateFlipState(false, false);
            }
        }
    };

    private final int flipMessageWhat = 1;
    /**
     * Each message advances one child and queues the next one; once flipping turns false the loop
     * stops because nothing is requeued.
     */
    private final Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == flipMessageWhat) {
                if (flipping) {
                    showNext(true);
                    sendMessageDelayed(obtainMessage(flipMessageWhat), flipInterval);
                }
            }
        }
    };

    public EnViewFlipper(Context context) {
        super(context);

        setClickable(true);

        // In this constructor handTouchEnabled still holds its field default of true, so the
        // detector is always created here.
        if(handTouchEnabled) {
            gestureDetector = new GestureDetector(context, new GestureHandler());
        }
    }

    public EnViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);

        // The attribute is read before the detector is built so that a disabled setting skips
        // creating it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EnViewFlipper, 0, 0);
        if (a != null) {
            handTouchEnabled = a.getBoolean(R.styleable.EnViewFlipper_en_hand_touch_event, true);// 是否启用轮播控件手势滑动功能 , 默认启用
            a.recycle();
        }

        if(handTouchEnabled) {
            gestureDetector = new GestureDetector(context, new GestureHandler());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listen for broadcasts related to user-presence
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Passing flipHandler as the scheduler runs onReceive on that handler's thread, the same
        // one that handles the flip messages.
        getContext().registerReceiver(screenReceiver, filter, null, flipHandler);

        if (autoStart) {
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        windowVisible = false;
        // Drops any pending flip message before the receiver is removed, so no flip runs against a
        // detached view.
        flipHandler.removeCallbacksAndMessages(null);

        getContext().unregisterReceiver(screenReceiver);
        pauseFlipping();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any value other than VISIBLE, including INVISIBLE, counts as hidden and stops flipping.
        windowVisible = visibility == View.VISIBLE;
        updateFlipState(false, false);
    }

    /**
     * Set how long to wait before flipping to the next view
     *
     * @param milliseconds
     *            time in milliseconds
     */
    public void setFlipInterval(int milliseconds) {
        flipInterval = milliseconds;
    }

    /**
     * Start a timer to cycle through child views
     */
    public void startFlipping() {
        started = true;
        updateFlipState(false, false);
    }

    /**
     * No more flips
     */
    public void stopFlipping() {
        started = false;
        pauseFlipping();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(EnViewFlipper.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(EnViewFlipper.class.getName());
    }

    /**
     * Re-evaluates the flip state after one of the flipping conditions was cleared.
     */
    private void pauseFlipping() {
        updateFlipState(true, false);
    }

    /**
     * Internal method to start or stop dispatching flip {@link Message} based
     * on window visibility, started and screen state.
     *
     * @param immediate whether the transition is animated
     * @param forward direction of the transition
     */
    private void updateFlipState(boolean immediate, boolean forward) {
        // determine if we should be flipping
        boolean visible = windowVisible && started && screenOn;

        // Only a change of state does work, so repeated calls with the same flags neither restart
        // the timer nor redraw.
        if (visible != flipping) {
            if (visible) {
                // begin sending flip messages
                flipHandler.removeMessages(flipMessageWhat);
                // Shows the current child before the first delay; the callers that can start
                // flipping pass immediate=false, so this is shown without animation.
                transitionTo(mDisplayedChild, immediate, forward);
                Message msg = flipHandler.obtainMessage(flipMessageWhat);
                flipHandler.sendMessageDelayed(msg, flipInterval);
            } else {
                // stop sending flip messages
                flipHandler.removeMessages(flipMessageWhat);
            }
            flipping = visible;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming DOWN, UP, MOVE and CANCEL keeps children from ever receiving touches, so every
        // gesture goes to onTouchEvent and the detector.
        if(handTouchEnabled){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    return true;
            }
            return super.onInterceptTouchEvent(ev);
        }else{
            return super.onInterceptTouchEvent(ev);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(handTouchEnabled && gestureDetector != null){
            ViewParent parent = this.getParent();
            if (parent != null) {
                // Stops a scrolling parent from taking over the horizontal drag while the detector
                // is tracking it.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return gestureDetector.onTouchEvent(ev);
        }else{
            return super.onTouchEvent(ev);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 轮播是否开启
     *
     * @return true 正在轮播
     */
    public boolean isStarted() {
        // Reports the request made through startFlipping and stopFlipping, not whether flips are
        // running; it stays true while paused by screen off or hidden window.
        return started;
    }

    /**
     * 设置轮播控件是否在 initialized 之后自动开启
     *
     * @param enable true 自动开启轮播
     */
    public void setAutoStart(boolean enable) {
        this.autoStart = enable;
    }

    private boolean handleTap(){
        // Hands the listener the currently displayed child and its index; without a listener the
        // tap is not consumed.
        if (listener != null) {
            return listener.onChildTapped(getChildAt(mDisplayedChild), mDisplayedChild);
        }else{
            return false;
        }
    }

}
