/*
 * Implements a horizontal trim bar for a clip's time range. A subclass view from getBackView sits
 * under a tinted cover between two draggable pointers, with masks outside them, optional time
 * labels and a playback indicator line. After the back view's first layout, generateCoverView
 * measures the track and builds the cover, masks and pointers. Touches are ignored until
 * setVideoRange has also run. A drag goes from onTouchEvent to trackTouchEvent, which moves views
 * through LayoutParams margins with rubber-band damping and turns pixels into milliseconds in
 * updateTimeForTouch. A release goes through endTracking and finishDrag to a settle animation,
 * then postFinalizeCut or applyFinalPosition recompute startTime and endTime from pointer
 * positions and notify the listener.
 */
package com.mitebex.media.ui.widget.cut.thum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.utils.TimeUtils;
import com.syrifen.liblibrary.utils.LogUtils;

/**
 * Subclasses supply the content under the cover through getBackView and receive the settled range
 * through onCutRangeChanged. They must call setVideoRange with the clip bounds before onTouchEvent
 * reacts to any gesture.
 */
public abstract class BaseThumbView extends FrameLayout {
    private static final String LOG_TAG = "VideoThumbnailView";
    /**
     * Sentinel used by both lastTouchX and touchMode to mean that no gesture is active. Its value
     * lies outside the three MODE values, so finishDrag matches no case for it.
     */
    private static final int INVALID_TOUCH = -999;
    /**
     * The MODE values record which part a gesture grabbed: the left pointer, the cover between the
     * pointers, or the right pointer. The same value is passed as the type argument of
     * onSeekProgress.
     */
    public static final int MODE_LEFT = 0;
    public static final int MODE_MIDDLE = 1;
    public static final int MODE_RIGHT = 2;
    /**
     * The STYLE values match the integer read from the pointerStyle attribute. They choose the
     * pointer bitmap in createPointerBitmap and the extra spacing set at the end of
     * readAttributes.
     */
    private static final int STYLE_TRIANGLE = 0;
    private static final int STYLE_RECT = 1;
    private static final int STYLE_BARS = 2;
    private static final int STYLE_CIRCLE = 3;
    private static final int STYLE_DOUBLE_LINE = 4;
    private static final int STYLE_ROUND = 5;


    /**
     * onSeekBegin fires when tracking starts, except for a middle drag. onSeekProgress fires for
     * each accepted move, with the new time in ms and the MODE. onSeekEnd fires once the pointers
     * have settled and the times are recomputed.
     */
    public interface OnVideoSeekListener {
        void onSeekEnd();
        void onSeekProgress(int timeMs, int type);
        void onSeekBegin();
    }

    /**
     * onEndReached is fired from onPlayProgress on every call whose position is at or past the
     * current cut end.
     */
    public interface VideoStatusCallback {
        void onEndReached();
    }

    // Views
    private ImageView leftPointer, rightPointer;
    /**
     * A 2dp wide, cover-tall line whose leftMargin animateIndicator moves to show playback. It
     * stays null until generateCoverView runs.
     */
    private View indicatorView;
    private RelativeLayout coverLayout;
    private RelativeLayout leftMask, rightMask;
    private TextView leftTimeView, rightTimeView;

    // Touch tracking
    private float lastTouchX = INVALID_TOUCH;
    /**
     * touchSlop is the distance in px the finger must travel from the ACTION_DOWN point before an
     * ACTION_MOVE starts tracking.
     */
    private int touchSlop;
    private int touchMode = INVALID_TOUCH;
    /**
     * tracking is true between beginTracking and endTracking. animating is true while a settle
     * animation runs, and onTouchEvent ignores touches during that time.
     */
    private boolean tracking, animating = false;
    /**
     * duration is originEndTime minus originStartTime in ms. It is the divisor of every
     * pixel-to-time conversion and stays zero until setVideoRange.
     */
    protected long duration = 0;
    /**
     * minDistance is the smallest gap in px that the settle step keeps between the left pointer's
     * left edge and the right pointer's right edge. updateMinDistance sets it.
     */
    private int minDistance = 0;

    // Layout
    protected int availableWidth = 0;
    /**
     * availableWidth is the track width in px between the left and right padding, and paddingLeft
     * is where the track starts. generateCoverView fills in both.
     */
    protected int paddingLeft = 0;
    private DisplayMetrics mDisplayMetrics;

    // Times
    protected long startTime, endTime;
    /**
     * originStartTime and originEndTime hold the clip bounds from setVideoRange. startTime and
     * endTime are the current cut; computed times are measured from originStartTime and clamped at
     * originEndTime.
     */
    protected long originStartTime;
    private long originEndTime;

    // Callbacks
    private OnVideoSeekListener mSeekListener;
    private VideoStatusCallback mStatusCallback;

    // State flags
    private boolean videoInfoSet, layoutReady;

    // Styling
    protected int coverHeight = 0;
    private int coverColor = 0;
    private int coverBackRes = 0;
    /**
     * This drawable is only applied when coverBackRes is 0. A background resource takes priority
     * over it when the cover is created.
     */
    private GradientDrawable coverBackgroundDrawable = null;
    private int maskColor = 0;
    private int maskBackRes = 0;
    protected int pointerBackRes = 0;
    protected int timeTextColor = 0;
    private int pointerColor = 0;
    private int pointerPadding = 0;
    /**
     * coverInset is 8dp for the round style and 0 otherwise. It is added to the cover margins and
     * subtracted twice from the track width in the time conversions.
     */
    protected int coverInset = 0;
    protected int indicatorColor = 0;
    private int pointerStyle = 0;
    /**
     * elasticDistance is the px scale of the rubber-band damping in trackTouchEvent. A larger
     * value lets a pointer travel further past a limit before its moves shrink to nothing.
     */
    protected int elasticDistance = 0;

    // Time display
    protected float stepMs = 1000f;
    protected boolean showTime = true, timeOnTop = true;
    /**
     * Holds the one playback animation. Callers cancel it before starting another, so at most one
     * runs.
     */
    private ValueAnimator indicatorAnimator;
    /**
     * verticalMargin is 8dp only for the double-line style. It leaves room above and below the
     * cover for that style's bars and is applied on the side away from the time labels.
     */
    protected int verticalMargin;

    // Pending state
    private long pendingStartTime = -1, pendingEndTime = -1;
    /**
     * When true, the settle methods add 2*coverInset to the push-back distance when the pointers
     * come too close.
     */
    private boolean cutLeftRight = false;
    /**
     * When true, a release that needs no outward correction sends both pointers back to the ends
     * of the track through resetToBothSides.
     */
    private boolean snapToEdge = false;
    /**
     * needMiddle decides whether dragging inside the cover moves the whole range. When it is
     * false, middle drags neither move anything nor end in onSeekEnd.
     */
    private boolean needMiddle = true;


    public BaseThumbView(@NonNull Context context) {
        this(context, null);
    }

    public BaseThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseThumbView(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttributes must run before initViews, because the labels and the back view's layout
        // use the colours, showTime, timeOnTop, verticalMargin and coverInset it reads.
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // layoutReady stays false until generateCoverView has created the pointers and cover.
        // Until then onTouchEvent rejects every event.
        layoutReady = false;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        readAttributes(context, attrs);
        initViews(context);
    }

    /**
     * 读取自定义属性
     */
    @SuppressLint("CustomViewStyleable")
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VideoThumbnailView);
        int minCoverHeight = dp(16);
        // The cover height attribute is never taken below 16dp.
        coverHeight = (int) typedArray.getDimension(R.styleable.VideoThumbnailView_coverHeight, minCoverHeight);
        if (coverHeight < minCoverHeight) {
            coverHeight = minCoverHeight;
        }
        coverColor = typedArray.getColor(R.styleable.VideoThumbnailView_coverColor
                , Color.parseColor("#7f7697ff"));
        pointerColor = typedArray.getColor(R.styleable.VideoThumbnailView_pointerColor, Color.parseColor("#7697ff"));
        timeTextColor = typedArray.getColor(R.styleable.VideoThumbnailView_timeTextColor, Color.parseColor("#7697ff"));
        indicatorColor = typedArray.getColor(R.styleable.VideoThumbnailView_indicatorColor, Color.parseColor("#FFFFFF"));

        coverBackRes = typedArray.getResourceId(R.styleable.VideoThumbnailView_coverBackRes, 0);
        pointerBackRes = typedArray.getResourceId(R.styleable.VideoThumbnailView_pointerBackRes, 0);


        maskColor = typedArray.getColor(R.styleable.VideoThumbnailView_maskColor, Color.parseColor("#00000000"));
        maskBackRes = typedArray.getResourceId(R.styleable.VideoThumbnailView_maskBackRes, 0);

        int minDis = dp(16);
        // The 16dp minimum also keeps the divisor of the exp damping in trackTouchEvent above
        // zero.
        elasticDistance = (int) typedArray.getDimension(R.styleable.VideoThumbnailView_elasticDistance, minDis);
        if (elasticDistance < minDis) {
            elasticDistance = minDis;
        }

        showTime = typedArray.getBoolean(R.styleable.VideoThumbnailView_showTime, true);
        timeOnTop = typedArray.getBoolean(R.styleable.VideoThumbnailView_timeOnTop, true);
        snapToEdge = typedArray.getBoolean(R.styleable.VideoThumbnailView_snapToEdge, false);
        pointerStyle = typedArray.getInt(R.styleable.VideoThumbnailView_pointerStyle, STYLE_TRIANGLE);
        // Each of these spacings is nonzero for one style only. Circle pointers get 12dp of
        // negative outer padding, double-line pointers get 8dp above and below the cover for their
        // bars, and round pointers get the cover inset 8dp from both sides.
        pointerPadding = (pointerStyle == STYLE_CIRCLE) ? dp(12) : 0;
        verticalMargin = (pointerStyle == STYLE_DOUBLE_LINE) ? dp(16) / 2 : 0;
        coverInset = (pointerStyle == STYLE_ROUND) ? dp(8) : 0;
        typedArray.recycle();
    }

    /**
     * 初始化所有视图
     */
    @SuppressLint("RtlHardcoded")
    private void initViews(Context context) {
        // touchSlop comes from the system's scaled touch slop, so the drag threshold follows
        // screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 左侧时间文本
        if (leftTimeView == null) leftTimeView = new TextView(context);
        // The labels are only created when null and are detached before addView. addView throws
        // when the child already has a parent, so a reused view needs detaching first.
        leftTimeView.setId(R.id.leftTime);
        leftTimeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        leftTimeView.setTextColor(timeTextColor);
        leftTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTimeTxtSize());
        // Each label is 55dp by 16dp and pinned to the top or bottom corner. When showTime is on,
        // the cover and pointers get a 20dp margin on that side to leave room for the labels.
        LayoutParams lp = new LayoutParams(dp(55),
                dp(16));
        lp.gravity = (timeOnTop ? Gravity.TOP : Gravity.BOTTOM)
                | Gravity.LEFT;
        detachFromParent(leftTimeView);
        addView(leftTimeView, lp);
        leftTimeView.setVisibility(showTime ? VISIBLE : GONE);

        // 右侧时间文本
        if (rightTimeView == null) rightTimeView = new TextView(context);
        rightTimeView.setId(R.id.rightTime);
        rightTimeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rightTimeView.setTextColor(timeTextColor);
        rightTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTimeTxtSize());
        lp = new LayoutParams(dp(55),
                dp(16));
        lp.gravity = (timeOnTop ? Gravity.TOP : Gravity.BOTTOM)
                | Gravity.RIGHT;
        detachFromParent(rightTimeView);
        addView(rightTimeView, lp);
        rightTimeView.setVisibility(showTime ? VISIBLE : GONE);

        // The subclass's content view. It fills the width, is coverHeight tall and sits under the
        // cover.
        View view = getBackView();

        detachFromParent(view);
        // The round style wraps the back view in a FrameLayout inset by coverInset on both sides.
        // The content then lines up with the cover, whose side margins use the same inset.
        if (pointerStyle == STYLE_ROUND) {
            FrameLayout backLayout = new FrameLayout(context);
            backLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight));

            lp = new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
            if (timeOnTop) {
                lp.topMargin = showTime ? dp(20) : 0;
                lp.bottomMargin = verticalMargin;
            } else {
                lp.bottomMargin = showTime ? dp(20) : 0;
                lp.topMargin = verticalMargin;
            }
            lp.rightMargin = lp.leftMargin = coverInset;

            addView(backLayout, lp);
        } else {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
            if (timeOnTop) {
                lp.topMargin = showTime ? dp(20) : 0;
                lp.bottomMargin = verticalMargin;
            } else {
                lp.bottomMargin = showTime ? dp(20) : 0;
                lp.topMargin = verticalMargin;
            }
            addView(view, lp);
        }

        // generateCoverView needs the real width, so it waits for the back view's first global
        // layout. The listener removes itself before building, so later layout passes do not run
        // it again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                generateCoverView();
            }
        });

    }

    /**
     * 判断触摸点是否在给定视图内
     * @param view 要检查的视图
     * @param rawX 原始X坐标
     * @param rawY 原始Y坐标
     * @param checkPointerBounds 是否将检测区域收缩为以视图中心为准、边长为视图高度的正方形
     * @return 如果触摸点在视图内返回true
     */
    private boolean isTouchInView(View view, float rawX, float rawY, boolean checkPointerBounds) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The hit box becomes as wide as the view is tall and is centred on the view. A pointer 72
        // px wide and 150 px tall gets a 150 px wide box, which is wider than the pointer itself.
        if (checkPointerBounds) {
            int size = (rect.bottom - rect.top) / 2;
            int center = (rect.right + rect.left) / 2;
            rect.left = center - size;
            rect.right = center + size;
        }
        Log.d(LOG_TAG, "isTouchPointInView: Bounds=" + rect.toString() + ", x=" + rawX + ", y=" + rawY);
        return rect.contains(Math.round(rawX), Math.round(rawY));
    }

    /**
     * 拖动结束，决定动画模式
     */
    private void finishDrag(int touchMode) {
        // Only the mode of the gesture that just ended settles. A middle drag with needMiddle off
        // settles nothing, so it produces no onSeekEnd.
        switch (touchMode) {
            case MODE_LEFT:
                settleLeftPointer();
                break;
            case MODE_MIDDLE:
                if (isNeedMiddle()) {
                    settleMiddle();
                }
                break;
            case MODE_RIGHT:
                settleRightPointer();
                break;
        }
    }

    /**
     * 计算左指针的最终位置，处理边界约束并动画
     */
    private void settleLeftPointer() {
        // Pushes the left pointer back inside its allowed range with a 250 ms animation. Positions
        // set through layout() here last only until saveLayoutMargins runs in the finalize step.
        int leftX = leftPointer.getLeft();
        int correction = 0;
        boolean clampedToRight = false;
        boolean snapped = false;

        // Left pointer outside left boundary
        if (leftX < paddingLeft) {
            // With paddingLeft 0 and the pointer released at -20, correction is 20 and the
            // animation moves it 20 px to the right.
            correction = paddingLeft - leftX;
        }

        // Left pointer enters right pointer zone
        if (leftX > rightPointer.getRight() - minDistance - coverInset * 2) {
            // This check replaces any left-edge correction. For example, with the right pointer's
            // right edge at 800, minDistance 100, coverInset 0 and leftX 750, correction is 750 -
            // 700 = 50 and the pointer slides left to 700.
            if (cutLeftRight) {
                correction = leftX - (rightPointer.getRight() - minDistance) + coverInset * 2;
            } else {
                correction = leftX - (rightPointer.getRight() - minDistance);
            }
            // With snapToEdge the correction is dropped. The pointer is instead placed at the
            // limit below and both pointers are then reset to the ends.
            snapped = snapToEdge;
            if (snapped) {
                correction = 0;
            }
            clampedToRight = true;
        }

        // Nothing to animate back: finish directly
        if (correction <= 0) {
            // With snapToEdge on, any release that needs no push-back ends in resetToBothSides. A
            // left pointer released inside its range therefore also returns both pointers to the
            // ends.
            if (snapToEdge) {
                if (snapped) {
                    leftPointer.layout(rightPointer.getRight() - minDistance,
                            leftPointer.getTop(),
                            rightPointer.getRight() - minDistance + leftPointer.getMeasuredWidth(),
                            leftPointer.getBottom());
                }
                resetToBothSides();
            } else {
                postFinalizeCut();
            }
            return;
        }

        // animating makes onTouchEvent reject events until onAnimationEnd clears it, so a new drag
        // cannot fight the animation.
        animating = true;
        // Animates the correction from 0 up to its full size. Each frame moves the pointer that
        // far from originX in the chosen direction and stretches the cover from the pointer to the
        // right pointer, inset by coverInset.
        ValueAnimator anim = ValueAnimator.ofInt(0, correction);
        anim.setDuration(250);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        final int originX = leftX;
        final boolean toRight = clampedToRight;
        anim.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            int x = toRight ? originX - value : originX + value;
            leftPointer.layout(x, leftPointer.getTop(), x + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
            coverLayout.layout(x + coverInset, coverLayout.getTop(),
                    rightPointer.getRight() - coverInset, coverLayout.getBottom());
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (snapToEdge && toRight) {
                    // Passes originX - paddingLeft when it is negative, otherwise 0.
                    applyFinalPosition(originX - paddingLeft < 0 ? originX - paddingLeft : 0, 0);
                } else {
                    postFinalizeCut();
                }
            }
        });
        anim.start();
    }

    /**
     * 计算中间区域的最终位置，确保不超出边界
     */
    private void settleMiddle() {
        // Moves the pointers, cover and masks together by one correction, so the selected length
        // is kept while the frame slides back inside the track.
        int leftX = leftPointer.getLeft();
        int correction = 0;
        boolean clampedToRight = false;

        if (leftX < paddingLeft) {
            correction = paddingLeft - leftX;
        }
        int rightX = rightPointer.getRight();
        // A right overflow replaces any left correction. With paddingLeft 0, availableWidth 1000
        // and the right edge at 1040, correction is 40 and the whole frame slides 40 px left.
        if (rightX > paddingLeft + availableWidth) {
            correction = rightX - (paddingLeft + availableWidth);
            clampedToRight = true;
        }

        if (correction <= 0) {
            postFinalizeCut();
            return;
        }

        animating = true;
        ValueAnimator anim = ValueAnimator.ofInt(0, correction);
        anim.setDuration(250);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        final int originLeft = leftX;
        final int originRight = rightX;
        final boolean toRight = clampedToRight;
        anim.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            // A positive value moves everything left when the right edge overflowed, and right
            // otherwise.
            int delta = toRight ? -value : value;
            leftPointer.layout(originLeft + delta, leftPointer.getTop(),
                    originLeft + delta + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
            rightPointer.layout(originRight + delta - rightPointer.getMeasuredWidth(), rightPointer.getTop(),
                    originRight + delta, rightPointer.getBottom());
            coverLayout.layout(originLeft + delta + coverInset, coverLayout.getTop(),
                    originRight + delta - coverInset, coverLayout.getBottom());
            // The masks span from coverInset to the pointer edges, so they keep meeting the cover
            // while it slides.
            leftMask.layout(coverInset, leftMask.getTop(),
                    originLeft + delta + coverInset, leftMask.getBottom());
            rightMask.layout(originRight + delta - coverInset, rightMask.getTop(),
                    getWidth() - coverInset, rightMask.getBottom());
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                postFinalizeCut();
            }
        });
        anim.start();
    }

    /**
     * 计算右指针的最终位置，处理边界约束并动画
     */
    private void settleRightPointer() {
        // Mirror of settleLeftPointer for the right pointer. It clamps the pointer's right edge to
        // the track end and keeps it at least minDistance from the left pointer.
        int rightX = rightPointer.getRight();
        int correction = 0;
        boolean clampedToLeft = false;
        boolean snapped = false;

        // Right pointer outside right boundary
        if (rightX > paddingLeft + availableWidth) {
            correction = rightX - (paddingLeft + availableWidth);
        }

        // Right pointer enters left pointer zone
        if (rightX < leftPointer.getLeft() + minDistance + coverInset * 2) {
            if (cutLeftRight) {
                // With the left pointer at 200, minDistance 100, coverInset 0 and rightX 260,
                // correction is 40 and the right pointer's right edge slides out to 300.
                correction = leftPointer.getLeft() + minDistance - rightX + coverInset * 2;
            } else {
                correction = leftPointer.getLeft() + minDistance - rightX;
            }
            snapped = snapToEdge;
            if (snapped) {
                correction = 0;
            }
            clampedToLeft = true;
        }

        // Nothing to animate back: finish directly
        if (correction <= 0) {
            if (snapToEdge) {
                if (snapped) {
                    // The right edge is placed at leftPointer.getLeft() + minDistance, and then
                    // resetToBothSides moves both pointers to the ends.
                    rightPointer.layout(leftPointer.getLeft() + minDistance - rightPointer.getMeasuredWidth(), rightPointer.getTop(),
                            leftPointer.getLeft() + minDistance, rightPointer.getBottom());
                }
                resetToBothSides();
            } else {
                postFinalizeCut();
            }
            return;
        }

        animating = true;
        ValueAnimator anim = ValueAnimator.ofInt(0, correction);
        anim.setDuration(250);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        final int originX = rightX;
        final boolean toLeft = clampedToLeft;
        anim.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            int x = toLeft ? originX + value : originX - value;
            rightPointer.layout(x - rightPointer.getMeasuredWidth(), rightPointer.getTop(), x, rightPointer.getBottom());
            // During this animation the cover runs from the left pointer plus coverInset to the
            // animated right edge minus coverInset.
            coverLayout.layout(leftPointer.getLeft() + coverInset, coverLayout.getTop(),
                    x - coverInset, coverLayout.getBottom());
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (snapToEdge && toLeft) {
                    applyFinalPosition(0, 0);
                } else {
                    postFinalizeCut();
                }
            }
        });
        anim.start();
    }

    /**
     * 将左右指针动画复位到两端
     */
    private void resetToBothSides() {
        // originLeft is the left pointer's offset from the track start and originRight the right
        // pointer's gap to the track end. When both are already zero there is nothing to animate.
        int originLeft = leftPointer.getLeft() - paddingLeft;
        int originRight = availableWidth - rightPointer.getRight() + paddingLeft;
        Log.d(LOG_TAG, "resetToBothSides: originLeft=" + originLeft + ", originRight=" + originRight);
        if (originLeft == 0 && originRight == 0) {
            postFinalizeCut();
            return;
        }
        animating = true;
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(250);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(animation -> {
            float correction = (float) animation.getAnimatedValue();
            if (originLeft != 0) {
                // Both offsets shrink linearly with the animated fraction. With originLeft 120,
                // originRight 300, availableWidth 1000 and paddingLeft 0, the pointers are at 60
                // and 850 halfway through.
                int x = Math.round((1 - correction) * originLeft);
                leftPointer.layout(x, leftPointer.getTop(), x + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
            }
            if (originRight != 0) {
                int y = paddingLeft + availableWidth - Math.round((1 - correction) * originRight);
                rightPointer.layout(y - rightPointer.getMeasuredWidth(), rightPointer.getTop(), y, rightPointer.getBottom());
            }
            // Here the cover spans the pointer edges without the coverInset used by the other
            // animations.
            coverLayout.layout(leftPointer.getLeft(), coverLayout.getTop(), rightPointer.getRight(), coverLayout.getBottom());
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Both pointers now sit at the ends, so the range is the whole clip.
                applyFinalPosition(0, 0);
            }
        });
        anim.start();
    }

    /**
     * 将当前布局位置保存到各视图的LayoutParams中
     */
    private void saveLayoutMargins() {
        // FrameLayout places children from their LayoutParams on the next layout pass, which would
        // undo positions set with layout(). This method copies the current pointer positions into
        // margins and mask widths so they survive later passes.
        if (leftPointer != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leftPointer.getLayoutParams();
            // The left margin takes the absolute value of getLeft, so it is never stored as a
            // negative number.
            layoutParams.leftMargin = Math.abs(leftPointer.getLeft());
            leftPointer.setLayoutParams(layoutParams);
        }

        if (rightPointer != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rightPointer.getLayoutParams();
            // The right pointer uses RIGHT gravity, so its position is stored as the gap between
            // its right edge and the track end.
            layoutParams.rightMargin = paddingLeft + availableWidth - rightPointer.getRight();
            LogUtils.debug("saveLayout2Margin ==> "+ hashCode()+ "   " + layoutParams.rightMargin + "    " + availableWidth + "   " + rightPointer.getRight());
            rightPointer.setLayoutParams(layoutParams);
        }

        if (coverLayout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverLayout.getLayoutParams();
            // The cover's margins are the pointer edge distances plus coverInset, the same layout
            // that trackTouchEvent keeps during drags.
            layoutParams.leftMargin = leftPointer.getLeft() + coverInset;
            layoutParams.rightMargin = paddingLeft + availableWidth - rightPointer.getRight() + coverInset;
            coverLayout.setLayoutParams(layoutParams);
        }

        if (leftMask != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leftMask.getLayoutParams();
            // The left mask covers everything left of the left pointer, and the right mask
            // everything right of the right pointer.
            layoutParams.width = leftPointer.getLeft();
            leftMask.setLayoutParams(layoutParams);
        }


        if (rightMask != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rightMask.getLayoutParams();
            layoutParams.width = paddingLeft + availableWidth - rightPointer.getRight();
            rightMask.setLayoutParams(layoutParams);
        }
    }

    /**
     * 开始跟踪拖动事件
     * @param event 触摸事件
     */
    private void startTrackTouch(MotionEvent event) {
        // beginTracking runs first so the listener sees onSeekBegin before any progress.
        // trackTouchEvent then applies the whole move since ACTION_DOWN, because lastTouchX still
        // holds the down position, so the slop distance is not lost.
        beginTracking();
        trackTouchEvent(event);
        disallowParentIntercept();
    }

    /**
     * 处理触摸移动事件，更新指针位置和时间
     * @param event 触摸事件
     */
    private void trackTouchEvent(MotionEvent event) {
        float currentX = event.getRawX();
        float diffX = currentX - lastTouchX;
        LogUtils.debug("trackTouchEvent ==> " + Math.round(diffX));
        // Moves under 1 px return before lastTouchX is updated. Slow drags therefore build up
        // until they reach a whole pixel.
        if (Math.abs(diffX) < 1f) {
            return;
        }
        switch (touchMode) {
            case MODE_RIGHT: {
                int newRight = rightPointer.getRight();
                float couldChangeX = newRight + diffX;
                if (diffX < 0) {
                    if (couldChangeX < leftPointer.getLeft() + minDistance) {
                        // The step shrinks exponentially with the distance past the limit. With
                        // elasticDistance 48 px and couldChangeX 48 px past the left pointer's
                        // limit, the factor is exp(-1), about 0.37, so a 10 px move becomes about
                        // 3.7 px.
                        diffX *= Math.exp((couldChangeX - leftPointer.getLeft() - minDistance) / elasticDistance);
                        if (Math.abs(diffX) <= 0.8) {
                            // This break leaves only the switch. lastTouchX still advances below,
                            // so a dropped step is discarded rather than carried into the next
                            // move.
                            break;
                        }
                    }
                } else {
                    if (couldChangeX > paddingLeft + availableWidth) {
                        diffX *= Math.exp((paddingLeft + availableWidth - couldChangeX) / elasticDistance);
                        if (Math.abs(diffX) <= 0.8) {
                            break;
                        }
                    }
                }
                // With paddingLeft 0, availableWidth 1000, the right edge at 1000 and diffX -30,
                // newRight is 970 and rightDistance below becomes 30.
                newRight += Math.round(diffX);

                int rightDistance = paddingLeft + availableWidth - newRight;
                LayoutParams layoutParams = (LayoutParams) rightPointer.getLayoutParams();
                layoutParams.rightMargin = rightDistance;
                rightPointer.setLayoutParams(layoutParams);

                int leftDistance = 0 + rightDistance + ((LayoutParams) leftPointer.getLayoutParams()).leftMargin;
                // The cover and mask only follow while the two pointer margins together fit within
                // the track. Beyond that only the pointer itself moves.
                if (leftDistance <= availableWidth) {
                    LayoutParams coverParams = (LayoutParams) coverLayout.getLayoutParams();
                    coverParams.rightMargin = rightDistance + coverInset;
                    // Keeps the cover from turning inside out. With availableWidth 1000, a left
                    // margin of 600 and a computed right margin of 450, the right margin is cut to
                    // 400 and the cover's width becomes zero.
                    if (coverParams.leftMargin >= availableWidth - coverParams.rightMargin) {
                        coverParams.rightMargin = availableWidth - coverParams.leftMargin;
                    }
                    coverLayout.setLayoutParams(coverParams);

                    LayoutParams rightMaskParams = (LayoutParams) rightMask.getLayoutParams();
                    rightMaskParams.width = rightDistance;
                    rightMask.setLayoutParams(rightMaskParams);
                }
                // The time conversion receives the damped step and the new right edge.
                updateTimeForTouch(touchMode, diffX, newRight);
            }
            break;
            case MODE_MIDDLE: {
                if (!isNeedMiddle()) {
                    break;
                }
                // Only the edge leading the move is checked against the track: the left pointer
                // when moving left, and the right pointer when moving right.
                if (diffX < 0) {
                    float newLeftX = leftPointer.getLeft();
                    float couldChangeX = newLeftX + diffX;
                    if (couldChangeX < paddingLeft) {
                        // The exponent here is couldChangeX divided by elasticDistance, so the
                        // damping is measured from x = 0.
                        diffX *= Math.exp(couldChangeX / elasticDistance);
                        if (Math.abs(diffX) <= 0.8) {
                            break;
                        }
                    }
                    // The time is updated before the views move, from the leading edge's new
                    // position.
                    updateTimeForTouch(touchMode, diffX, newLeftX + diffX);
                } else {
                    float newRightX = rightPointer.getRight();
                    float couldChangeX = newRightX + diffX;
                    if (couldChangeX > paddingLeft + availableWidth) {
                        diffX *= Math.exp((paddingLeft + availableWidth - couldChangeX) / elasticDistance);
                        if (Math.abs(diffX) <= 0.8) {
                            break;
                        }
                    }
                    updateTimeForTouch(touchMode, diffX, newRightX + diffX);
                }
                // One rounded step shifts both pointers, the cover and the margins. The mask
                // widths come from the cover margins minus coverInset, so the masks always meet
                // the cover.
                int diff = Math.round(diffX);
                LayoutParams layoutParams = (LayoutParams) leftPointer.getLayoutParams();
                layoutParams.leftMargin += diff;
                leftPointer.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) rightPointer.getLayoutParams();
                layoutParams.rightMargin -= diff;
                rightPointer.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) coverLayout.getLayoutParams();
                layoutParams.leftMargin += diff;
                layoutParams.rightMargin -= diff;
                coverLayout.setLayoutParams(layoutParams);
                int leftMaskWidth = layoutParams.leftMargin - coverInset;
                int rightMaskWidth = layoutParams.rightMargin - coverInset;

                layoutParams = (LayoutParams) leftMask.getLayoutParams();
                layoutParams.width = leftMaskWidth;
                leftMask.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) rightMask.getLayoutParams();
                layoutParams.width = rightMaskWidth;
                rightMask.setLayoutParams(layoutParams);
            }
            break;
            case MODE_LEFT: {

                // In this mode the position is read from leftMargin rather than from getLeft.
                LayoutParams layoutParams = (LayoutParams) leftPointer.getLayoutParams();
                int leftDistance = layoutParams.leftMargin;
                float couldChangeX = leftDistance + diffX;
                if (diffX < 0) {
                    if (couldChangeX < paddingLeft) {
                        diffX *= Math.exp(couldChangeX / elasticDistance);
                        if (Math.abs(diffX) <= 0.8) {
                            break;
                        }
                    }
                } else {
                    // Moving right, the limit is the right pointer's right edge minus minDistance,
                    // the same limit settleLeftPointer enforces on release.
                    if (couldChangeX > rightPointer.getRight() - minDistance) {
                        diffX *= Math.exp((rightPointer.getRight() - minDistance - couldChangeX) / elasticDistance);
                        if (Math.abs(diffX) <= 0.8) {
                            break;
                        }
                    }
                }
                LogUtils.debug("trackTouchEvent ==> " + Math.round(diffX));
                leftDistance += Math.round(diffX);
                layoutParams.leftMargin = leftDistance;
                leftPointer.setLayoutParams(layoutParams);
                int rightDistance = leftDistance + ((LayoutParams) rightPointer.getLayoutParams()).rightMargin;
                // The cover and left mask only follow while the left margin plus the right
                // pointer's right margin fits within the track.
                if (rightDistance <= availableWidth) {
                    LayoutParams coverParams = (LayoutParams) coverLayout.getLayoutParams();
                    coverParams.leftMargin = leftDistance + coverInset;
                    if (coverParams.leftMargin >= availableWidth - coverParams.rightMargin) {
                        coverParams.leftMargin = availableWidth - coverParams.rightMargin;
                    }
                    coverLayout.setLayoutParams(coverParams);
                    LogUtils.debug("mFramesCover_parms  ==> " + coverParams.leftMargin + "  " + coverParams.rightMargin + "   " + availableWidth);

                    LayoutParams leftMaskParams = (LayoutParams) leftMask.getLayoutParams();
                    leftMaskParams.width = leftDistance;
                    leftMask.setLayoutParams(leftMaskParams);
                }

                // The time is taken from the new leftDistance after the damped step.
                updateTimeForTouch(touchMode, diffX, leftDistance);
            }
            break;
        }
        // lastTouchX advances even when a damped step was dropped, so each move is measured from
        // the latest finger position.
        lastTouchX = currentX;
    }

    /**
     * Once a drag is tracking, the parent is asked not to intercept the rest of this gesture, so
     * an enclosing scrolling container does not take over the pointer drag.
     */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 创建三角形指针位图
     */
    private Bitmap createTrianglePointer(int width, int height, boolean left) {
        // Draws a stroke-wide bar along the outer edge over the full height, then a 16dp tall
        // triangle that points inward by two strokes. The bitmap is 16dp taller than the cover, so
        // the triangle hangs below it.
        int stroke = dp(4);
        int triHeight = dp(16);
        int totalHeight = height + triHeight;
        Bitmap bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint fillPaint = new Paint();
        fillPaint.setColor(pointerColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        canvas.drawRect(left ? 0 : width - stroke, 0, left ? stroke : width, totalHeight, fillPaint);

        Path triPath = new Path();
        triPath.moveTo(left ? stroke : width - stroke, height);
        triPath.lineTo(left ? stroke * 3 : width - stroke * 3, height + triHeight * 0.5f);
        triPath.lineTo(left ? stroke : width - stroke, totalHeight);
        canvas.drawPath(triPath, fillPaint);
        return bitmap;
    }

    /**
     * 创建圆形指针位图
     */
    private Bitmap createCirclePointer(int width, int height, boolean left) {
        int stroke = dp(4);
        int radius = dp(8);
        // The bar runs stroke/2 either side of a line radius from the outer edge, down to height +
        // radius. The circle is centred at height + stroke + radius, so the bitmap is height +
        // 20dp and the dot hangs below the cover.
        int circleY = height + stroke;
        int totalHeight = circleY + radius * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint fillPaint = new Paint();
        fillPaint.setColor(pointerColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        float circleCenter;
        if (left) {
            circleCenter = radius;
            canvas.drawRect(radius - stroke / 2, 0, radius + stroke / 2, height + radius, fillPaint);
        } else {
            circleCenter = width - radius;
            canvas.drawRect(circleCenter - stroke / 2, 0, circleCenter - stroke / 2 + stroke, height + radius, fillPaint);
        }

        canvas.drawCircle(circleCenter, circleY + radius, radius, fillPaint);

        return bitmap;
    }

    /**
     * A style value outside the six cases returns null, and the pointer ImageView then gets no
     * image.
     */
    private Bitmap createPointerBitmap(int style, int width, int height, boolean left) {
        switch (style) {
            case STYLE_TRIANGLE:
                return createTrianglePointer(width, height, left);
            case STYLE_CIRCLE:
                return createCirclePointer(width, height, left);
            case STYLE_RECT:
                return createRectPointer(width, height, left);
            case STYLE_BARS:
                return createBarsPointer(width, height, left);
            case STYLE_DOUBLE_LINE:
                return createDoubleLinePointer(width, height, left);
            case STYLE_ROUND:
                return createRoundPointer(width, height, left);
        }
        return null;
    }

    /**
     * 创建柱状条纹指针，带白色中间缝隙
     */
    private Bitmap createBarsPointer(int width, int height, boolean left) {
        // Draws a 12dp bar on the outer edge with two white slits over the middle quarter of its
        // height.
        int stroke = dp(12);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint fillPaint = new Paint();
        fillPaint.setColor(pointerColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        canvas.drawRect(left ? 0 : width - stroke, 0, left ? stroke : width, height, fillPaint);

        fillPaint.setColor(Color.WHITE);

        float startY = height * 3 / 8f, endY = height * 5 / 8f, l, t, r, b;
        // All four values are x positions. The first slit spans stroke/4 to 5*stroke/12 and the
        // second 7*stroke/12 to 3*stroke/4, both shifted by width - stroke for the right pointer.
        // With stroke 36 px the slits are 9 to 15 and 21 to 27 px.
        if (left) {
            t = stroke * 3 / 4f;
            l = stroke * 5 / 12f;
            r = stroke / 4f;
            b = stroke * 7 / 12f;
        } else {
            float offset = width - stroke;
            r = stroke / 4f + offset;
            t = offset + stroke * 3 / 4f;
            b = stroke * 7 / 12f + offset;
            l = stroke * 5 / 12f + offset;
        }

        canvas.drawRect(r, startY, l, endY, fillPaint);
        canvas.drawRect(b, startY, t, endY, fillPaint);
        return bitmap;
    }

    /**
     * 创建矩形指针位图
     */
    private Bitmap createRectPointer(int width, int height, boolean left) {
        int stroke = dp(4);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint fillPaint = new Paint();
        fillPaint.setColor(pointerColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        canvas.drawRect(left ? 0 : width - stroke, 0, left ? stroke : width, height, fillPaint);
        return bitmap;
    }

    /**
     * 创建双线指针 - 竖边加横条，横条上有两道白色竖线
     */
    private Bitmap createDoubleLinePointer(int availableWidth, int availableHeight, boolean left) {
        // Here availableWidth and availableHeight are the parameters, the pointer width and the
        // cover height, and they shadow the fields of the same names. width is the white line
        // thickness (2dp) and gap the edge line thickness (1dp).
        int width = dp(2);
        int gap = dp(1);

        // With this style verticalMargin is 8dp, so the bitmap is 16dp taller than the cover.
        int extraHeight = verticalMargin * 2;
        int totalHeight = availableHeight + extraHeight;

        Bitmap bitmap = Bitmap.createBitmap(availableWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint fillPaint = new Paint();
        fillPaint.setColor(pointerColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        int topOffset = extraHeight / 2;

        float whiteLeft1, whiteTop1, whiteRight1, whiteBottom1;
        float whiteLeft2, whiteTop2, whiteRight2, whiteBottom2;

        // The white lines are centred at 1.5 and 2.5 quarters of the width. With a 72 px pointer,
        // posX is 18 and the centres are at 27 and 45.
        int posX = availableWidth / 4;

        if (left) {

            // The left pointer gets a 1dp line along its outer edge beside the cover area, and a
            // full-width bar 2*verticalMargin tall across its top.
            canvas.drawRect(0, topOffset, gap, topOffset + availableHeight, fillPaint);

            canvas.drawRect(0, 0, availableWidth, extraHeight, fillPaint);

            int halfPos = posX / 2;
            int firstLineX = posX + halfPos;
            int halfWidth = width / 2;
            whiteTop1 = dp(2);
            whiteBottom1 = extraHeight - dp(2);
            int secondLineX = posX * 2 + halfPos;
            whiteLeft2 = secondLineX - halfWidth;
            whiteTop2 = dp(2);
            whiteRight2 = secondLineX + halfWidth;
            whiteBottom2 = extraHeight - dp(2);
            whiteRight1 = firstLineX + halfWidth;
            whiteLeft1 = firstLineX - halfWidth;

        } else {

            // The right pointer mirrors this: the edge line on its right side and the bar along
            // the bottom of the bitmap.
            canvas.drawRect(availableWidth - gap, topOffset, availableWidth, availableHeight + topOffset, fillPaint);

            canvas.drawRect(0, availableHeight, availableWidth, totalHeight, fillPaint);

            int halfPos = posX / 2;
            int firstLineX = posX + halfPos;
            int halfWidth = width / 2;
            whiteTop1 = dp(2) + availableHeight;
            whiteBottom1 = totalHeight - dp(2);
            int secondLineX = posX * 2 + halfPos;
            whiteLeft2 = secondLineX - halfWidth;
            whiteTop2 = availableHeight + dp(2);
            whiteRight2 = secondLineX + halfWidth;
            whiteBottom2 = totalHeight - dp(2);
            whiteRight1 = firstLineX + halfWidth;
            whiteLeft1 = firstLineX - halfWidth;

        }

        // Both white lines sit inside the bar, inset 2dp from its top and bottom.
        fillPaint.setColor(Color.WHITE);
        canvas.drawRect(whiteLeft1, whiteTop1, whiteRight1, whiteBottom1, fillPaint);

        canvas.drawRect(whiteLeft2, whiteTop2, whiteRight2, whiteBottom2, fillPaint);

        return bitmap;
    }

    /**
     * 创建竖线加圆点的指针位图
     * @param width 指针宽度
     * @param height 指针高度
     * @param left 是否为左指针
     * @return 指针Bitmap
     */
    public Bitmap createRoundPointer(int width, int height, boolean left) {
        // Draws a 2dp line radius from the outer edge over the full cover height, with an
        // 8dp-radius dot at the vertical middle. The bitmap is exactly as tall as the cover.
        int radius = dp(8);
        int stroke = dp(2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint fillPaint = new Paint();
        fillPaint.setColor(pointerColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        float cx;
        if (left) {
            canvas.drawRect(radius - stroke / 2, 0, stroke / 2 + radius, height, fillPaint);
            cx = radius;
        } else {
            int center = width - radius;
            int lineLeft = center - stroke / 2;
            canvas.drawRect(lineLeft, 0, stroke + lineLeft, height, fillPaint);
            cx = center;
        }
        canvas.drawCircle(cx, height / 2, radius, fillPaint);
        return bitmap;
    }

    /**
     * 最终确定裁剪边界
     * @param originLeft 左指针原始X位置
     * @param originRight 右指针原始距右边缘的距离
     */
    void applyFinalPosition(int originLeft, int originRight) {
        // startTime uses long division and truncates, while endTime rounds. With paddingLeft 0,
        // availableWidth 1000, duration 60000 and both arguments 0, startTime is originStartTime
        // and endTime is originStartTime + 60030 before the clamp below.
        startTime = originStartTime + originLeft * duration / availableWidth;
        endTime = originStartTime + Math.round(duration * (paddingLeft + availableWidth - originRight + 0.5) / availableWidth);
        // Clamped as in postFinalizeCut, because the +0.5 rounding can overshoot the end.
        if (endTime > originEndTime) {
            endTime = originEndTime;
        }
        Log.d(LOG_TAG, "final2: start time=" + startTime + ", end time=" + endTime + ", mDuration=" + duration + ", toLeft=" + rightPointer.getRight() + ", mPaddingLeft=" + paddingLeft + ", mAvailableWidth=" + availableWidth);
        // Margins are saved before listeners run, so any relayout they trigger keeps the settled
        // positions.
        saveLayoutMargins();
        // Without video info the times are stored, but the labels, onCutRangeChanged and onSeekEnd
        // are skipped.
        if (videoInfoSet) {
            setLeftTime(TimeUtils.formatMillis(startTime));
            setRightTime(TimeUtils.formatMillis(endTime));
            onCutRangeChanged(startTime, endTime);
            if (mSeekListener != null) mSeekListener.onSeekEnd();
        }
    }

    /**
     * 在指定起始位置动画播放指示器
     * @param from 起始时间（毫秒）
     */
    private void animateIndicator(long from) {
        if (indicatorView.getVisibility() != VISIBLE) {
            indicatorView.setVisibility(VISIBLE);
        }

        LayoutParams params = (LayoutParams) indicatorView.getLayoutParams();
        // With originStartTime 0, duration 60000, availableWidth 900 and paddingLeft 0, playing
        // from 10000 to an endTime of 30000 moves the margin from 150 to 450 - dp(2). The line
        // then stops with its right edge on the end position.
        int fromLeft = timeToX(from - originStartTime);
        int toLeft = timeToX(endTime - originStartTime) - dp(2);

        Log.d(LOG_TAG, "indicatorAnim: startMargin=" + fromLeft + ", endMargin=" + toLeft + ", mStartTime=" + from + ", mEndTime=" + endTime + ", mOriginStartTime=" + originStartTime);
        indicatorAnimator = ValueAnimator.ofInt(fromLeft, toLeft);
        // The animation lasts as long as the playback still has left before the cut end, and the
        // interpolator is linear, so the line keeps pace with playback in real time.
        indicatorAnimator.setDuration(endTime - from);
        indicatorAnimator.setInterpolator(new LinearInterpolator());
        indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (Integer) animation.getAnimatedValue();
                indicatorView.setLayoutParams(params);
            }
        });
        indicatorAnimator.start();
    }


    protected View createIndicatorView(int topMargin) {
        // The line is 2dp wide and cover-tall, and starts invisible. topMargin is applied on the
        // label side only when showTime is on, mirroring the cover's own margins.
        View view = new View(getContext());
        view.setBackgroundColor(indicatorColor);
        view.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(dp(2),
                coverHeight);
        if (timeOnTop) {
            params.topMargin = showTime ? topMargin : 0;
            params.bottomMargin = verticalMargin;
        } else {
            params.bottomMargin = showTime ? topMargin : 0;
            params.topMargin = verticalMargin;
        }
        detachFromParent(view);
        addView(view, params);
        return view;
    }


    /**
     * 隐藏指示器
     */
    public void hideIndicator() {
        // Hides the line and cancels a running animation, leaving its margin where it stopped.
        if (indicatorView.getVisibility() == VISIBLE) {
            indicatorView.setVisibility(INVISIBLE);
        }
        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
    }

    /**
     * 停止并隐藏指示器
     */
    public void stopIndicator() {
        // Runs the same steps as hideIndicator.
        if (indicatorView.getVisibility() == VISIBLE) {
            indicatorView.setVisibility(INVISIBLE);
        }
        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
    }

    /**
     * 播放进度到达裁剪结束时间时通知回调
     * @param position 当前进度（毫秒）
     */
    public void onPlayProgress(long position, long duration, int state) {
        // Only position is used, compared with the current cut end. The callback fires on every
        // call at or past endTime, not once.
        if (position >= endTime && mStatusCallback != null) {
            mStatusCallback.onEndReached();
        }
    }

    /**
     * 根据当前播放时间更新指示器位置
     * @param position 当前播放位置（毫秒）
     */
    public void updateIndicator(long position) {
        // indicatorView is null until generateCoverView has run, so early calls do nothing.
        if (indicatorView == null) {
            return;
        }

        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
        // At or past the cut end no new animation starts, and the line stays where the cancelled
        // one left it.
        if (position < endTime) {
            animateIndicator(position);
        }
    }

    /**
     * 开始追踪拖动
     */
    void beginTracking() {
        tracking = true;
        // Middle drags skip onSeekBegin. Left and right drags only fire it once video info is set.
        if (videoInfoSet && mSeekListener != null && touchMode != MODE_MIDDLE) {
            mSeekListener.onSeekBegin();
        }
    }

    /**
     * 结束追踪
     */
    void endTracking() {
        tracking = false;
        // finishDrag still sees the ended gesture's mode. The settle step it starts posts its
        // finalize work, which runs after touchMode has been reset here.
        finishDrag(touchMode);
        touchMode = INVALID_TOUCH;
    }

    /**
     * 根据指针位移更新时间
     * @param touchMode 当前触摸模式
     * @param diffX 位移 delta
     * @param x 指针X位置
     */
    synchronized void updateTimeForTouch(int touchMode, float diffX, float x) {
        // Steps under 1.5 px change no time and send no progress. The method is synchronized on
        // this view.
        if (Math.abs(diffX) < 1.5) {
            return;
        }
        long progress = 0;
        switch (touchMode) {
            case MODE_LEFT: {
                float left = x - paddingLeft;
                if (left < 0) {
                    left = 0;
                }
                // With originStartTime 0, duration 60000, availableWidth 1000, coverInset 0 and
                // paddingLeft 0, a left pointer at x 250 gives 15000 ms.
                progress = originStartTime + Math.round((float) duration * left / (availableWidth - coverInset * 2));
                startTime = progress;
                setLeftTime(TimeUtils.formatMillis(startTime));
            }
            break;
            case MODE_MIDDLE: {
                if (!isNeedMiddle()) {
                    break;
                }
                // With duration 60000 and availableWidth 1000, a 10 px move shifts both ends by
                // 600 ms. If endTime is already 59800 with originEndTime 60000, the offset is cut
                // to 200.
                long offset = Math.round((float) duration * diffX / availableWidth);
                boolean movedLeft = true;
                if (offset > 0) {
                    if (endTime + offset > originEndTime) {
                        offset = originEndTime - endTime;
                    }
                    movedLeft = false;
                } else {
                    if (startTime + offset < originStartTime) {
                        offset = originStartTime - startTime;
                    }
                }
                // A move fully blocked by the clip bounds returns here without calling the
                // listener.
                if (offset == 0) {
                    return;
                }
                endTime += offset;
                startTime += offset;
                // The progress reported is the edge leading the move.
                progress = movedLeft ? startTime : endTime;
                setLeftTime(TimeUtils.formatMillis(startTime));
                setRightTime(TimeUtils.formatMillis(endTime));
            }
            break;
            case MODE_RIGHT: {
                float right = x - paddingLeft;
                if (right < 0) {
                    right = 0;
                }
                // coverInset is removed from both x and the width. With availableWidth 1000,
                // coverInset 24 and duration 60000, a right edge at x 1000 maps to round(60000 *
                // 952 / 952) = 60000 ms.
                progress = originStartTime + Math.round((float) duration * (right - coverInset * 2) / (availableWidth - coverInset * 2));
                endTime = progress;
                setRightTime(TimeUtils.formatMillis(endTime));
                LogUtils.debug("onUpdateTrackingTouch ==> " + endTime);
            }
            break;
        }
        if (videoInfoSet && mSeekListener != null) {
            // progress is narrowed to int for the listener.
            mSeekListener.onSeekProgress((int) progress, touchMode);
        }
    }


    /**
     * 从父布局中分离子View
     */
    protected void detachFromParent(View view) {
        // Does nothing when the view has no parent. A parent is assumed to be a ViewGroup.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
    }


    /**
     * 重置所有视图和状态
     */
    public void resetViews() {
        // Returns the labels, indicator, pointers and cover to their empty layout and zeroes all
        // times. Clearing videoInfoSet makes onTouchEvent reject events until setVideoRange runs
        // again.
        leftTimeView.setText("");
        rightTimeView.setText("");

        if (indicatorView != null) {
            LayoutParams params = (LayoutParams) indicatorView.getLayoutParams();
            params.leftMargin = 0;
            indicatorView.setLayoutParams(params);
            indicatorView.setVisibility(INVISIBLE);
        }

        if (leftPointer != null) {
            leftPointer.layout(0, leftPointer.getTop(), leftPointer.getMeasuredWidth(), leftPointer.getBottom());
            LayoutParams layoutParams = (LayoutParams) leftPointer.getLayoutParams();
            layoutParams.leftMargin = 0;
            leftPointer.setLayoutParams(layoutParams);
        }

        if (rightPointer != null) {
            // The right pointer's left edge is placed at the track end, and its right margin is
            // reset to zero.
            rightPointer.layout(paddingLeft + availableWidth, rightPointer.getTop(), paddingLeft + availableWidth + rightPointer.getMeasuredWidth(), rightPointer.getBottom());
            LayoutParams layoutParams = (LayoutParams) rightPointer.getLayoutParams();
            layoutParams.rightMargin = 0;
            rightPointer.setLayoutParams(layoutParams);
        }

        if (coverLayout != null) {
            coverLayout.layout(0, coverLayout.getTop(), rightPointer.getRight(), coverLayout.getBottom());
            LayoutParams layoutParams = (LayoutParams) coverLayout.getLayoutParams();
            layoutParams.leftMargin = layoutParams.rightMargin = coverInset;
            coverLayout.setLayoutParams(layoutParams);
        }

        startTime = endTime = originStartTime = originEndTime = duration = 0;
        minDistance = 0;
        videoInfoSet = false;
    }

    /**
     * 设置视频裁剪区间
     * @param startTime 起始时间（毫秒）
     * @param endTime 结束时间（毫秒）
     */
    public void setCutRange(long startTime, long endTime) {
        // Before setVideoRange this call has no effect and does not store the range as pending.
        if (!videoInfoSet) {
            return;
        }
        // The range is stored before the view checks, so generateCoverView can replay it once the
        // pointers and cover exist.
        pendingStartTime = startTime;
        pendingEndTime = endTime;
        if (leftPointer == null || rightPointer == null || coverLayout == null) {
            return;
        }
        this.startTime = startTime;
        this.endTime = endTime;
        if (duration == 0) {
            return;
        }

        // With originStartTime 0, duration 60000, availableWidth 1000 and coverInset 0, a range of
        // 15000 to 45000 puts x1 at 250 and x2 at 750. x2 also adds 2*coverInset.
        int x1 = Math.round((startTime - originStartTime) * (availableWidth - coverInset * 2) / duration);
        int x2 = Math.round((endTime - originStartTime) * (availableWidth - coverInset * 2) / duration + coverInset * 2);
        leftPointer.layout(x1, leftPointer.getTop(), x1 + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
        rightPointer.layout(x2 - rightPointer.getMeasuredWidth(), rightPointer.getTop(), x2, rightPointer.getBottom());
        coverLayout.layout(x1, coverLayout.getTop(), x2, coverLayout.getBottom());

        setLeftTime(TimeUtils.formatMillis(this.startTime));
        setRightTime(TimeUtils.formatMillis(this.endTime));
        LogUtils.debug("setInterval ==> " + hashCode() + "   " + x1 + "   " + x2 + "   " + rightPointer.getRight());
        // The positions set through layout() above are stored as margins so they survive the next
        // layout pass.
        saveLayoutMargins();
    }

    /**
     * 设置视频的起始与结束毫秒
     * @param start 起始毫秒
     * @param end   结束毫秒
     */
    protected void setVideoRange(long start, long end) {
        startTime = start;
        endTime = end;
        originStartTime = start;
        originEndTime = end;
        duration = end - start;

        // One step of minimum selection is 1000 ms per full 10 seconds of clip, and at least 1000
        // ms. A 60000 ms clip gives stepMs 6000, and an 8000 ms clip gives 1000.
        int step = (int) (duration / 10000);
        stepMs = (step == 0 ? 1 : step) * 1000f;

        // Before layout availableWidth is 0, so minDistance is 0 here. generateCoverView
        // recomputes it once the width is known.
        updateMinDistance();

        Log.d(LOG_TAG, "setVideoInfo: video=" + ", start=" + start + ", end=" + end + ", duration=" + duration + ", Min Distance=" + minDistance);
        setLeftTime(TimeUtils.formatMillis(startTime));
        setRightTime(TimeUtils.formatMillis(endTime));
        // Set last, so touches and listener calls only begin once times, duration and minDistance
        // are all in place.
        videoInfoSet = true;
    }


    /**
     * 获取当前裁剪区间
     * @return [startTime, endTime]
     */
    public long[] getCutInterval() {
        // Returns a new two-element array on each call, with the current start and end in ms.
        return new long[]{startTime, endTime};
    }

    /**
     * 获取背景View
     */
    protected abstract View getBackView();

    /**
     * 裁剪区间改变时调用
     */
    protected abstract void onCutRangeChanged(long startTime, long endTime);

    protected void updateMinDistance() {
        // minDistance is the px width of stepMs. With availableWidth 1000, duration 60000 and
        // stepMs 6000 it is 100 px. When the clip is no longer than one step, the whole track is
        // required.
        minDistance = duration <= stepMs ? availableWidth : Math.round(availableWidth * stepMs / duration);
    }

    protected int getPointerWidth() {
        return dp(24);
    }

    protected int timeToX(long timeMs) {
        if (duration <= 0) {
            return 0;
        }
        // The division is done in long arithmetic before paddingLeft is added. With availableWidth
        // 1000, duration 60000 and paddingLeft 12, 15000 ms maps to 262. Without a duration the
        // method returns 0, not paddingLeft.
        return (int) (Math.floor(timeMs * availableWidth / duration) + paddingLeft);
    }


    protected int getTimeTxtSize() {
        return 12;
    }

    /**
     * 是否允许拖动中间区域整体移动裁剪框，默认true
     */
    protected boolean isNeedMiddle() {
        return needMiddle;
    }

    public void setRightTime(String time) {
        if (showTime && rightTimeView != null) {
            rightTimeView.setText(time);
        }
    }


    public void setLeftTime(String time) {
        if (showTime && leftTimeView != null) {
            leftTimeView.setText(time);
        }
    }

    protected int dp(float value) {
        // Converts dp to px with the display metrics saved in init, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mDisplayMetrics));
    }

    public void setPointerColor(int color) {
        this.pointerColor = color;
        if (leftPointer != null) {
            // A new colour needs new bitmaps, so both pointers are redrawn in the current style.
            // Before generateCoverView the colour is only stored and used at creation.
            leftPointer.setImageBitmap(createPointerBitmap(pointerStyle, getPointerWidth(), coverHeight, true));
        }
        if (rightPointer != null) {
            rightPointer.setImageBitmap(createPointerBitmap(pointerStyle, getPointerWidth(), coverHeight, false));
        }
    }


    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        if (indicatorView != null) {
            indicatorView.setBackgroundColor(indicatorColor);
        }
    }


    public void setCoverColor(int color) {
        this.coverColor = color;
        if (coverLayout != null) {
            coverLayout.setBackgroundColor(coverColor);
        }
    }

    public void setCoverBack(GradientDrawable drawable) {
        // If the cover does not exist yet, the drawable is only used at creation, and only when no
        // cover resource was set through attributes.
        this.coverBackgroundDrawable = drawable;
        if (coverLayout != null) {
            coverLayout.setBackground(drawable);
        }
    }

    public void setCoverBack(int res) {
        this.coverBackRes = res;
        if (coverLayout != null) {
            coverLayout.setBackgroundResource(coverBackRes);
        }
    }

    public void setIsCutLeftRight(boolean isCut) {
        // The flag is only read in the settle methods on release. It adds 2*coverInset to the
        // push-back when the pointers come too close.
        this.cutLeftRight = isCut;
    }

    public void setOnVideoSeekListener(OnVideoSeekListener l) {
        mSeekListener = l;
    }

    public void setVideoStatusCallback(VideoStatusCallback callback) {
        mStatusCallback = callback;
    }

    public void refreshTimes() {
        // A step of 2 passes the 1.5 px threshold in updateTimeForTouch, so both times are
        // recomputed from the pointer positions. With video info and a listener set, this also
        // sends two onSeekProgress calls.
        LayoutParams params = (LayoutParams) leftPointer.getLayoutParams();
        updateTimeForTouch(MODE_LEFT, 2, params.leftMargin);
        updateTimeForTouch(MODE_RIGHT, 2, rightPointer.getRight());
    }

    public void setNeadMiddle(boolean isNeadMiddle) {
        // Read through isNeedMiddle during drags and in postFinalizeCut.
        needMiddle = isNeadMiddle;
    }

    /**
     * 生成所有覆盖层、指针视图并添加到容器中
     */
    @SuppressLint("RtlHardcoded")
    protected void generateCoverView() {
        paddingLeft = getPaddingLeft();
        int rightPadding = getPaddingRight();
        // With a width of 1080 and padding of 24 on each side, the track is 1032 px wide starting
        // at x 24.
        this.availableWidth = getWidth() - rightPadding - paddingLeft;
        Log.d(LOG_TAG, "generateCoverView: AvailableWidth=" + availableWidth + ", PaddingLeft=" + paddingLeft + ", PaddingRight=" + rightPadding);

        updateMinDistance();
        int mainHeight = dp(20);
        // Each view is created only once, in this order: indicator, cover, masks, pointers. Later
        // children draw over earlier ones, so the pointers sit on top and the indicator under the
        // cover.
        if (indicatorView == null) {
            indicatorView = createIndicatorView(mainHeight);
        }
        if (coverLayout == null) {
            coverLayout = new RelativeLayout(getContext());
            // Background priority is the resource first, then the GradientDrawable, then the plain
            // colour.
            if (coverBackRes == 0) {
                if (coverBackgroundDrawable != null) {
                    coverLayout.setBackground(coverBackgroundDrawable);
                } else {
                    coverLayout.setBackgroundColor(coverColor);
                }
            } else {
                coverLayout.setBackgroundResource(coverBackRes);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
            if (timeOnTop) {
                params.topMargin = showTime ? mainHeight : 0;
                params.bottomMargin = verticalMargin;
            } else {
                params.bottomMargin = showTime ? mainHeight : 0;
                params.topMargin = verticalMargin;
            }
            params.rightMargin = params.leftMargin = coverInset;
            detachFromParent(coverLayout);
            addView(coverLayout, params);
        }


        // Both masks start with zero width and only gain width as the pointers move. RIGHT gravity
        // makes the right mask grow inward from the right edge.
        if (leftMask == null) {

            leftMask = new RelativeLayout(getContext());
            if (maskBackRes != 0) {
                leftMask.setBackgroundResource(maskBackRes);
            } else {
                leftMask.setBackgroundColor(maskColor);
            }
            LayoutParams params = new LayoutParams(0, coverHeight);
            if (timeOnTop) {
                params.topMargin = showTime ? mainHeight : 0;
                params.bottomMargin = verticalMargin;
            } else {
                params.bottomMargin = showTime ? mainHeight : 0;
                params.topMargin = verticalMargin;
            }
            params.rightMargin = params.leftMargin = coverInset;
            detachFromParent(leftMask);
            addView(leftMask, params);

        }

        if (rightMask == null) {
            rightMask = new RelativeLayout(getContext());
            if (maskBackRes != 0) {
                rightMask.setBackgroundResource(maskBackRes);
            } else {
                rightMask.setBackgroundColor(maskColor);
            }
            LayoutParams params = new LayoutParams(0, coverHeight);
            if (timeOnTop) {
                params.topMargin = showTime ? mainHeight : 0;
                params.bottomMargin = verticalMargin;
            } else {
                params.bottomMargin = showTime ? mainHeight : 0;
                params.topMargin = verticalMargin;
            }
            params.rightMargin = params.leftMargin = coverInset;
            params.gravity = Gravity.RIGHT;
            detachFromParent(rightMask);
            addView(rightMask, params);
        }

        // Pointer height is WRAP_CONTENT, so bitmaps taller than the cover (triangle, circle,
        // double-line) extend past it.
        if (leftPointer == null) {
            leftPointer = new ImageView(getContext());
            leftPointer.setImageBitmap(createPointerBitmap(pointerStyle, getPointerWidth(), coverHeight, true));
            // Only the circle style has a nonzero pointerPadding, so only it gets this negative
            // outer padding.
            leftPointer.setPadding(-pointerPadding, 0, 0, 0);
            LayoutParams params = new LayoutParams(getPointerWidth(), LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            if (timeOnTop) {
                params.topMargin = showTime ? mainHeight : 0;
                params.bottomMargin = verticalMargin;
            } else {
                params.bottomMargin = showTime ? mainHeight : 0;
                params.topMargin = verticalMargin;
            }
            detachFromParent(leftPointer);
            addView(leftPointer, params);
        }

        if (rightPointer == null) {
            rightPointer = new ImageView(getContext());
            rightPointer.setImageBitmap(createPointerBitmap(pointerStyle, getPointerWidth(), coverHeight, false));
            rightPointer.setPadding(0, 0, -pointerPadding, 0);
            LayoutParams params = new LayoutParams(getPointerWidth(), LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            if (timeOnTop) {
                params.topMargin = showTime ? mainHeight : 0;
                params.bottomMargin = verticalMargin;
            } else {
                params.bottomMargin = showTime ? mainHeight : 0;
                params.topMargin = verticalMargin;
            }
            detachFromParent(rightPointer);
            addView(rightPointer, params);
        }

        // From here onTouchEvent accepts events, provided video info is also set and no animation
        // is running.
        layoutReady = true;

        // A pending range is replayed once one was set (both start at -1); a start of zero counts.
        if (pendingStartTime >= 0 && pendingEndTime > 0) {
            // A replay only happens if video info was already set, since setCutRange stores no
            // pending range before that.
            setCutRange(pendingStartTime, pendingEndTime);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves ACTION_DOWN unconsumed, so the rest of that gesture is not
        // delivered to this view.
        if (animating || !videoInfoSet || !layoutReady) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float rawX = event.getRawX(), rawY = event.getRawY();

                // 指针重叠且起点靠后时，优先选中左指针
                Rect lrect = new Rect();
                Rect rrect = new Rect();
                leftPointer.getGlobalVisibleRect(lrect);
                rightPointer.getGlobalVisibleRect(rrect);
                // By default a touch on overlapping pointers picks the right pointer. When the
                // range starts past two thirds of the duration, counted from originStartTime (for
                // example, past 40000 ms into a 60000 ms duration), the left pointer is tried
                // first, so both pointers can still be pulled back toward the start.
                if (lrect.right > rrect.left && startTime - originStartTime > duration * 2 / 3) {
                    if (isTouchInView(leftPointer, rawX, rawY, true)) {
                        lastTouchX = rawX;
                        touchMode = MODE_LEFT;
                        return true;
                    } else if (isTouchInView(rightPointer, rawX, rawY, true)) {
                        lastTouchX = rawX;
                        touchMode = MODE_RIGHT;
                        return true;
                    }
                }


                // By default a hit on the right pointer wins, then the left pointer, then the
                // cover. Pointer hits use the square box from isTouchInView, while the cover uses
                // its real bounds.
                if (isTouchInView(rightPointer, rawX, rawY, true)) {
                    lastTouchX = rawX;
                    touchMode = MODE_RIGHT;
                } else if (isTouchInView(leftPointer, rawX, rawY, true)) {
                    lastTouchX = rawX;
                    touchMode = MODE_LEFT;
                } else if (isTouchInView(coverLayout, rawX, rawY, false)) {
                    lastTouchX = rawX;
                    touchMode = MODE_MIDDLE;
                } else {
                    // A miss still returns true below, so the gesture is consumed with no mode and
                    // later events change nothing.
                    lastTouchX = INVALID_TOUCH;
                    touchMode = INVALID_TOUCH;
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                Log.d("SPA", "ACTION_CANCEL");
                // A cancel settles the pointers like a release, but only if tracking had started.
                if (touchMode != INVALID_TOUCH && tracking) {
                    endTracking();
                    lastTouchX = INVALID_TOUCH;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (touchMode != INVALID_TOUCH) {
                    if (this.tracking) {
                        trackTouchEvent(event);
                    } else {
                        // The slop is measured from the down position, because lastTouchX is not
                        // updated until tracking begins.
                        if (Math.abs(event.getRawX() - lastTouchX) > touchSlop) {
                            startTrackTouch(event);
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                Log.d("SPA", "ACTION_UP");
                if (touchMode != INVALID_TOUCH) {
                    if (this.tracking) {
                        // The final move is applied before settling, so the last finger position
                        // counts.
                        trackTouchEvent(event);
                        endTracking();
                        lastTouchX = INVALID_TOUCH;
                    } else {
                        // A tap or a move within slop still runs the begin, track and end
                        // sequence. This fires onSeekBegin and settles the pointers even though
                        // nothing was dragged.
                        beginTracking();
                        trackTouchEvent(event);
                        endTracking();
                    }
                }
                break;
        }
        return true;
    }

    void postFinalizeCut() {
        // Posting defers the work until after the current message, so it reads pointer positions
        // after any pending layout changes. touchMode is read when the runnable runs, after
        // endTracking has reset it.
        post(new Runnable() {
            @Override
            public void run() {
                // startTime truncates through long division, and endTime rounds with a half-pixel
                // bias. With originStartTime 0, duration 60000, availableWidth 1000, coverInset 0
                // and paddingLeft 0, pointers at 250 and 750 give 15000 and 45030 ms.
                startTime = originStartTime + duration * (leftPointer.getLeft() - paddingLeft) / (availableWidth - coverInset * 2);
                endTime = originStartTime + Math.round(duration * (rightPointer.getRight() - paddingLeft + 0.5 - coverInset * 2) / (availableWidth - coverInset * 2));
                if (endTime > originEndTime) {
                    endTime = originEndTime;
                }

                if (startTime < originStartTime) {
                    startTime = originStartTime;
                }
                Log.d(LOG_TAG, "final: start time=" + startTime + ", end time=" + endTime + ", mDuration=" + duration + ", toLeft=" + rightPointer.getRight() + ", mPaddingLeft=" + paddingLeft + ", mAvailableWidth=" + availableWidth);
                // Only applyFinalPosition calls onCutRangeChanged. This path saves the margins,
                // updates the labels and sends onSeekEnd.
                saveLayoutMargins();
                setLeftTime(TimeUtils.formatMillis(startTime));
                setRightTime(TimeUtils.formatMillis(endTime));
                if (videoInfoSet && mSeekListener != null) {
                    if (isNeedMiddle() || touchMode != MODE_MIDDLE) {
                        mSeekListener.onSeekEnd();
                    }
                }
            }
        });
    }

}
