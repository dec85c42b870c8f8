/*
 * A FrameLayout that shows one child at a time, keeping the others INVISIBLE, and switches between
 * them in one of two animation modes chosen by animatorMode. setDisplayedChild wraps the requested
 * index into range and passes through displayChild and transitionTo to either animateTransition,
 * which plays view Animations loaded from the enter and exit id arrays, or animateRingTransition,
 * which plays outAnimation on the outgoing child and cycles through a list of Animators for the
 * incoming one. Each completed switch is reported to the FlipperListener. The add and remove
 * overrides keep mDisplayedChild pointing at a valid child and reset the first-view state once the
 * layout is empty.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.iflytek.controlview.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * [轮播控件]<br/>
 * 功能描述：轮播控件<br/>
 */
public class ViewFlipperBase extends FrameLayout implements Animation.AnimationListener {

    protected FlipperListener listener;

    /**
     * Index of the child being shown; package-visible because EnViewFlipper reads it when starting
     * the flip loop and when reporting taps.
     */
    int mDisplayedChild = 0;
    /**
     * Stays true until a transition runs with at least two children; displayChild uses it together
     * with animateFirstView to decide whether the first switch is animated.
     */
    boolean firstViewShown = true;
    boolean animateFirstView = true;
    private Animation outAnimation;
    /**
     * Shared between animateRingTransition and onAnimationEnd: the outgoing child that the end
     * callback hides.
     */
    View outgoingView = null;
    private List<Animator> ringShowAnimations;
    /**
     * Position of the last Animator handed out by getNextRingShowAnimation; clearing the list does
     * not reset it.
     */
    private int ringIndex;

    private Animation[] enterAnimations = new Animation[2];
    private Animation[] exitAnimations = new Animation[2];

    /**
     * Slot 0 of both id arrays holds the animation for the incoming child and slot 1 the one for
     * the outgoing child; the enter array is used when forward is false and the exit array when
     * forward is true.
     */
    private int[] enterAnimationIds = new int[2];
    private int[] exitAnimationIds = new int[2];

    /**
     * The constructor without attributes keeps mode 1.
     */
    private int animatorMode = 1;// 1: Animation Transiton , EnterAnimation and ExitAnimation
                            // 2: Nineoldandroids AnimatorResId

    private boolean animateNext = true;

    public ViewFlipperBase(Context context) {
        super(context);
        setupChildren(context, null);
    }

    public ViewFlipperBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the shared EnViewFlipper styleable, so the same XML attributes feed both this
        // class and EnViewFlipper.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EnViewFlipper, 0, 0);
        if (a != null) {
            animatorMode = a.getInt(R.styleable.EnViewFlipper_en_animator_mode, 1);
            a.recycle();
        }

        setupChildren(context, attrs);
    }

    public void setListener(FlipperListener listener) {
        this.listener = listener;
    }

    private void setupChildren(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Makes FrameLayout measure GONE children too; only views created from XML get this,
        // because the context-only constructor returns before it.
        setMeasureAllChildren(true);
    }

    /**
     * Sets which child view will be displayed
     *
     * @param whichChild
     *            the index of the child view to display
     */
    public void setDisplayedChild(int whichChild, boolean animateNext) {
        // Wraps out-of-range indices. Example with 3 children: 3 becomes 0 and -1 becomes 2. With
        // no children any index of 0 or more becomes 0.
        mDisplayedChild = whichChild;
        if (whichChild >= getChildCount()) {
            mDisplayedChild = 0;
        } else if (whichChild < 0) {
            mDisplayedChild = getChildCount() - 1;
        }
        // Focus is checked before the switch because hiding the focused child can drop focus,
        // which is then requested again.
        boolean hasFocus = getFocusedChild() != null;
        displayChild(mDisplayedChild, animateNext);
        if (hasFocus) {
            // Try to retake focus if we had it
            requestFocus(FOCUS_FORWARD);
        }
    }

    /**
     * Returns the index of the currently displayed child view.
     */
    public int getDisplayedChild() {
        return mDisplayedChild;
    }

    /**
     * Manually shows the next child.
     */
    public void showNext(boolean animateNext) {
        this.animateNext = animateNext;
        // Its false becomes the forward argument of the transition, which selects the enter id
        // pair and hides the child before the target.
        setDisplayedChild(mDisplayedChild + 1, false);
    }

    /**
     * Manually shows the previous child.
     */
    public void showPrevious() {
        // Its true becomes forward, which selects the exit id pair and hides the child after the
        // target.
        setDisplayedChild(mDisplayedChild - 1, true);
    }

    private void notifyListener(int whichChild){
        if (listener != null) {
            listener.onDisplayedChildChanged(whichChild, animateNext);
        }
    }

    void transitionTo(int whichChild , boolean immediate, boolean forward) {

        if(animatorMode == 2){
            animateRingTransition(whichChild, immediate);
        }else{
            animateTransition(whichChild, immediate, forward);
        }
    }

    /**
     * Transition from previous child to child at the specified index .
     * @param whichChild whichChild
     * @param immediate immediate
     * @param forward forward
     */
    private void animateTransition(int whichChild, boolean immediate, boolean forward) {
        final int childcount  = getChildCount();

        // With zero or one child nothing happens: visibility stays as it is, firstViewShown stays
        // true and the listener is not called.
        if(childcount <= 1 ){
            return;
        }
        else{
            firstViewShown = false;
            // The child left behind is the target's neighbour, wrapped at the ends. Example with 3
            // children and target 0: forward false gives 2 and forward true gives 1. Only this one
            // neighbour is hidden; other children keep their visibility.
            final int prePosition = forward ? ((whichChild + 1) >= childcount ? 0 : (whichChild + 1)) : (
                    (whichChild - 1) <= -1 ? (childcount - 1) :  (whichChild - 1) );

            final View previousView = getChildAt(prePosition);
            Animation expireAnim = AnimationUtils.loadAnimation(getContext(),
                    forward ? exitAnimationIds[1] : enterAnimationIds[1]);
            Animation enterAnim = AnimationUtils.loadAnimation(getContext(),
                    forward ? exitAnimationIds[0] : enterAnimationIds[0]);

            if(previousView != null){
                // When animating, the previous child stays visible until its exit animation ends
                // and is hidden in the listener; otherwise it is hidden at once.
                if(immediate && expireAnim != null){
                    expireAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            previousView.setVisibility(View.INVISIBLE);
                        }
                    });
                    previousView.startAnimation(expireAnim);
                }else{
                    previousView.setVisibility(View.INVISIBLE);
                }
            }

            View view = getChildAt(whichChild);

            if (view != null) {
                // The incoming child is made visible before its enter animation starts so the
                // animation is drawn.
                view.setVisibility(View.VISIBLE);
                if (immediate && enterAnim != null) {
                    view.startAnimation(enterAnim);
                }
                notifyListener(whichChild);
            }
        }

    }

    void animateRingTransition(int whichChild, boolean immediate) {
        final int childcount = getChildCount();

        if(childcount <= 1){
            return;
        }

        // Clearing outgoingView first leaves it null when no child is visible, so onAnimationEnd
        // then has nothing to hide.
        firstViewShown = false;
        outgoingView = null;
        for(int i = 0; i < childcount; ++i){
            View child = getChildAt(i);
            if(child.getVisibility() == View.VISIBLE){
                // Only the first visible child is checked. If it is already the target, showNext
                // moves on to the following index and comes back here through setDisplayedChild,
                // so a call with the current index still advances one child.
                if(whichChild == i){
                    showNext(true);
                    return;
                }else{
                    outgoingView =  child;
                    break;
                }
            }
        }

        final Animation outgoingAnim = outAnimation;
        final Animator ringAnimation = getNextRingShowAnimation();

        if(outgoingView != null){
            if(immediate && outgoingAnim != null){
                // This class is the listener, so onAnimationEnd hides outgoingView after the exit
                // animation finishes.
                outgoingAnim.setAnimationListener(this);
                outgoingView.startAnimation(outgoingAnim);
            }else{
                outgoingView.setVisibility(View.INVISIBLE);
            }
        }

        View incomingView = getChildAt(whichChild);
        incomingView.setVisibility(View.VISIBLE);

        // With no animators loaded the incoming child simply appears without animation.
        if(immediate && ringAnimation != null){
            ringAnimation.setTarget(incomingView);
            ringAnimation.start();
        }

        notifyListener(whichChild);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    Animator getNextRingShowAnimation(){
        if(ringShowAnimations == null || ringShowAnimations.isEmpty()){
            return null;
        }else{
            // Round robin that advances before reading, so the first call returns element 1.
            // Example with 3 animators: indices 1, 2, 0, 1 and so on; with one animator it always
            // returns element 0.
            ringIndex = (ringIndex + 1) % ringShowAnimations.size();
            return ringShowAnimations.get(ringIndex);
        }
    }

    /**
     * Hides the outgoing view once its exit animation has ended
     */
    public void onAnimationEnd(Animation animation) {
        // Called for outAnimation in ring mode; it hides whichever child outgoingView holds at
        // that moment.
        if(outgoingView != null){
            outgoingView.setVisibility(View.INVISIBLE);
        }
    }

    public void onAnimationStart(Animation animation) {
    }

    void displayChild(int whichChild, boolean animate) {
        // Animation is skipped only for the very first switch and only when animateFirstView is
        // false; once a transition with at least two children has run, firstViewShown is false and
        // every switch is animated.
        transitionTo(whichChild, !firstViewShown || animateFirstView, animate);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Only the first child added starts visible, so the layout never shows two children at
        // once.
        if (getChildCount() == 1) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.INVISIBLE);
        }
        // Keep the displayed child in place when a view is inserted before it
        if (index >= 0 && mDisplayedChild >= index) {
            setDisplayedChild(mDisplayedChild + 1, false);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mDisplayedChild = 0;
        firstViewShown = true;
    }

    @Override
    public void removeView(View view) {
        final int index = indexOfChild(view);
        if (index >= 0) {
            // Goes through removeViewAt so the displayed-index bookkeeping there also runs for
            // removal by view.
            removeViewAt(index);
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        final int childCount = getChildCount();
        if (childCount == 0) {
            mDisplayedChild = 0;
            firstViewShown = true;
        } else if (mDisplayedChild >= childCount) {
            // If the last child was shown and removed, the new last child is shown instead.
            setDisplayedChild(childCount - 1, false);
        } else if (mDisplayedChild == index) {
            // The child that was shown is gone, so the child that moved into its index is shown.
            setDisplayedChild(mDisplayedChild, false);
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        // Layout-time removal goes through the same bookkeeping as removeView.
        removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        if (getChildCount() == 0) {
            mDisplayedChild = 0;
            firstViewShown = true;
        } else if (mDisplayedChild >= start && mDisplayedChild < start + count) {
            setDisplayedChild(mDisplayedChild, false);
        }
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        removeViews(start, count);
    }

    /**
     * Returns the View corresponding to the currently displayed child.
     *
     * @return The View currently displayed.
     *
     * @see #getDisplayedChild()
     */
    public View getCurrentView() {
        return getChildAt(mDisplayedChild);
    }

    /**
     * Specifies the animation used to transition from the current view to the
     * next view when the current view is dismissed
     *
     * @param enter
     *            the enter animation
     * @param exit
     *            the exit animation
     */
    public void setEnterAnimations(Animation enter, Animation exit) {
        enterAnimations[0] = enter;
        exitAnimations[0] = exit;
    }

    public void setEnterAnimationIds(int enter, int exit) {
        enterAnimationIds[0] = enter;
        exitAnimationIds[0] = exit;
    }

    /**
     * Specifies the animation used to transition from the current view to the
     * next view when the current view is dismissed
     *
     * pass the animator resource id to animate
     *
     * 通过动画资源文件进行轮播切换
     *
     * @param ringResIds
     */
    public void setInAnimation(int... ringResIds) {

        // A null array leaves the current animators unchanged; an empty one clears them, so ring
        // transitions then play no incoming animation.
        if(ringResIds == null){
            return;
        }

        if(ringShowAnimations == null){
            ringShowAnimations  = new ArrayList<Animator>();
        }else{
            ringShowAnimations.clear();
        }

        for(int id :ringResIds){
            final Integer animId = id;
            // Each id is inflated once here and the same Animator instance is reused every time
            // getNextRingShowAnimation returns it.
            final Animator  ringAnimation  = AnimatorInflater.loadAnimator(getContext(), animId);
            ringShowAnimations.add(ringAnimation);
        }

    }

    /**
     * Specifies the animation used to transition from the current view to the
     * next view when the current view is dismissed
     *
     * pass the animation resource id to animate
     *
     * @param resourceID
     */
    public void setOutAnimation(int resourceID) {
        // Used only by animateRingTransition for the outgoing child.
        outAnimation = AnimationUtils.loadAnimation(getContext(), resourceID);;
    }

    /**
     * Specifies the animation used to transition from the next view into view
     *
     * @param enter
     *            the enter animation
     * @param exit
     *            the exit animation
     */
    public void setExitAnimations(Animation enter, Animation exit) {
        enterAnimations[1] = enter;
        exitAnimations[1] = exit;
    }

    public void setExitAnimationIds(int enter, int exit) {
        enterAnimationIds[1] = enter;
        exitAnimationIds[1] = exit;
    }

    /**
     * Loads the Animation objects and also stores the ids, which animateTransition loads again on
     * every transition.
     */
    public void loadEnterAnimations(final Context context, final int enterIn, final int enterOut) {
        this.setEnterAnimations(AnimationUtils.loadAnimation(context, enterIn),
                AnimationUtils.loadAnimation(context, enterOut));
        setEnterAnimationIds(enterIn, enterOut);
    }

    public void loadExitAnimations(final Context context, final int exitIn, final int exitOut) {
        this.setExitAnimations(AnimationUtils.loadAnimation(context, exitIn), AnimationUtils.loadAnimation(context, exitOut));
        setExitAnimationIds(exitIn, exitOut);
    }

    public boolean getAnimateFirstView() {
        return animateFirstView;
    }

    public void setAnimateFirstView(boolean animate) {
        animateFirstView = animate;
    }

    @Override
    public int getBaseline() {
        // Reports the displayed child's baseline so the flipper lines up with text in the parent
        // as that child does.
        return (getCurrentView() != null) ? getCurrentView().getBaseline() : super.getBaseline();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(ViewFlipperBase.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ViewFlipperBase.class.getName());
    }
}
