/*
 * Decides when a paging container takes touches from its children. Every event is first offered,
 * in screen coordinates, to an optional TouchDispatcher; if it consumes the event, the pager
 * cancels its own gesture. Otherwise onInterceptTouchEvent passes DOWN to onTouchEvent. On MOVE it
 * claims the gesture only for mostly horizontal motion that is past the touch slop or fast enough,
 * unless the touch is inside a registered interceptor view that can still scroll. mLastMotionEvent
 * holds the gesture state: it is set when onTouchEvent accepts an event and cleared on UP or
 * CANCEL.
 */
package com.priravan.usercenter.sdk.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.priravan.usercenter.sdk.BaseActivity;

import java.util.LinkedList;
import java.util.List;

public class MarketViewPager extends ViewPager
{
    private BaseActivity mActivity;

    /**
     * Views that keep horizontal drags while they can still scroll; addInterceptorView ignores
     * duplicates.
     */
    private List<View> mInterceptorViews;

    private int mTouchSlop;

    /**
     * The last event the pager's own onTouchEvent accepted; null means the pager has not taken
     * part in the current gesture.
     */
    private MotionEvent mLastMotionEvent = null;

    private TouchDispatcher mTouchDispatcher;

    public interface TouchDispatcher
    {
        /**
         * @param event 以屏幕坐标表示的事件
         * @return 如果外部处理了该事件，则返回true，ViewPager将取消自身的Touch
         */
        boolean dispatchTouchEvent(MotionEvent event);
    }

    /**
     * ViewPager基类，实现了根据滑动，返回是否拦截事件，防止嵌套使用时，出现事件冲突现象
     * 
     * @param activity
     */
    public MarketViewPager(BaseActivity activity)
    {
        super(activity);
        setShowEdge(activity, true);
        this.mActivity = activity;
        mInterceptorViews = new LinkedList<View>();
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public BaseActivity getActivity()
    {
        return this.mActivity;
    }

    /**
     * 为ViewPager设置外部的事件传递
     * 
     * @param touchDispatcher
     */
    public void setTouchDispatcher(TouchDispatcher touchDispatcher)
    {
        mTouchDispatcher = touchDispatcher;
    }

    /**
     * 添加交互视图，将会参照该View的状态
     * 
     * @param v
     */
    public void addInterceptorView(View v)
    {
        if (!mInterceptorViews.contains(v))
        {
            mInterceptorViews.add(v);
        }
    }

    public void clearInterceptorViews()
    {
        if (mInterceptorViews != null)
        {
            mInterceptorViews.clear();
        }
    }

    /**
     * 移除交互视图
     * 
     * @param v
     */
    public void removeInterceptorView(View v)
    {
        mInterceptorViews.remove(v);
    }

    protected List<View> getInterceptorView()
    {
        return this.mInterceptorViews;
    }

    /**
     * @param event
     * @return 如果触摸点在某个交互View内且该View未滑动到边，则返回true
     */
    protected boolean isTouchInterceptedByOtherView(MotionEvent event)
    {
        // The first registered view that contains the touch and is not at its scroll end keeps the
        // gesture.
        boolean result = false;
        for (View v : mInterceptorViews)
        {
            if (isTouchInView(event, v))
            {
                if (!isScrollEnd(event, v))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @param ev
     * @param root
     * @return 该View当前显示的内容是否滑动到底，利用root和root的第一个child的测量宽度比较
     */
    private boolean isScrollEnd(MotionEvent ev, View root)
    {
        // Returns true when the content fits, with the root wider than its first child, or when
        // the finger moves left while the view is scrolled exactly to its right end. Example: root
        // 300, child 500 and no padding give a right end of 200. At scrollX 200 the pager takes
        // over; at 120 the inner view keeps the touch. Moving right at scrollX 0 never counts as
        // an end.
        boolean result = false;
        if (root == null || mLastMotionEvent == null)
        {
            return result;
        }

        View subView = null;
        if (root instanceof ViewGroup)
        {
            subView = ((ViewGroup)root).getChildAt(0);
        }
        if (subView != null)
        {
            // Positive when the finger has moved left since the last accepted event.
            boolean isLeftMoved = mLastMotionEvent.getX() - ev.getX() > 0;

            int rootWidth = root.getMeasuredWidth();
            int childWidth = subView.getMeasuredWidth();
            int rootScrollX = root.getScrollX();
            int rootPaddingWidth = root.getPaddingLeft() + root.getPaddingRight();
            boolean isRootWiderThanChild = (rootWidth > childWidth);
            boolean isScrollToRightEnd = isLeftMoved && (rootScrollX > 0)
                    && (childWidth - rootWidth + rootPaddingWidth == rootScrollX);

            // 只要满足2个条件中的任意一个，则判断已经滑出了拦截交互的View
            result = isRootWiderThanChild || isScrollToRightEnd;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (mTouchDispatcher != null)
        {
            // The copy is offset because offsetLocation changes the event in place, and the
            // untouched ev still has to reach super.
            final MotionEvent absoluteEvent = MotionEvent.obtain(ev);
            int[] outlocation = new int[2];
            this.getLocationOnScreen(outlocation);
            absoluteEvent.offsetLocation(outlocation[0], outlocation[1]);
            boolean intercepted = mTouchDispatcher.dispatchTouchEvent(absoluteEvent);
            if (intercepted)
            {
                // The cancel resets the pager's own drag. Both copies made with obtain are
                // recycled before returning.
                MotionEvent localEvent = MotionEvent.obtain(ev);
                localEvent.setAction(MotionEvent.ACTION_CANCEL);
                onTouchEvent(localEvent);
                absoluteEvent.recycle();
                localEvent.recycle();
                return true;
            }
            absoluteEvent.recycle();
        }
        
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * 根据滑动方向、距离和速度判断是否拦截事件
     * 
     * @param ev
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = false;
        // DOWN still goes to onTouchEvent so the pager can stop an earlier scroll, but it returns
        // false so children receive the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // 在ACTION_DOWN时且用户处于内部View操作时，ViewPager需要产生Touch交互来终止之前的操作，而Intercept返回false，此处return false 是不拦截的意思
            // 在ACTION_DOWN时且不在内部View操作时，ViewPager需要进来产生自身的Touch交互，而Intercept同样返回false
            if (onTouchEvent(ev))
            {
                mLastMotionEvent = MotionEvent.obtain(ev);
            }
            result = false;
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE)
        {
            // An inner view that can still scroll keeps the drag, and any drag the pager had
            // started is cancelled.
            if (isTouchInterceptedByOtherView(ev))
            {
                result = false;
                if (mLastMotionEvent != null)
                {
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    onTouchEvent(cancelEvent);
                }
            }
            else
            {
                if (mLastMotionEvent != null)
                {
                    float x = ev.getX() - mLastMotionEvent.getX();
                    float y = ev.getY() - mLastMotionEvent.getY();
                    float offsetX = Math.abs(x);
                    float offsetY = Math.abs(y);
                    if (offsetX > offsetY)
                    {
                        // The slop applies only right after DOWN; once the pager has accepted a
                        // MOVE, any horizontal change counts. Example: with slop 16, a move of 10
                        // px after DOWN falls through to the speed check.
                        if (offsetX > (mLastMotionEvent.getAction() != MotionEvent.ACTION_DOWN ? 0 : mTouchSlop))
                        {
                            if (onTouchEvent(ev))
                            {
                                mLastMotionEvent = MotionEvent.obtain(ev);
                                result = true;
                            }
                            else
                            {
                                result = false;
                            }
                        }
                        else
                        {
                            // Speed is in pixels per millisecond and this branch is reached only
                            // right after DOWN. Example: 10 px in 20 ms is 0.5, well under 100, so
                            // the pager does not intercept.
                            float speed = mLastMotionEvent.getAction() != MotionEvent.ACTION_DOWN ? 0 : 100;
                            float v = offsetX / (ev.getEventTime() - mLastMotionEvent.getEventTime());
                            if (v > speed)
                            {
                                if (onTouchEvent(ev))
                                {
                                    mLastMotionEvent = MotionEvent.obtain(ev);
                                    result = true;
                                }
                                else
                                {
                                    result = false;
                                }
                            }
                            else
                            {
                                result = false;
                            }
                        }
                    }
                    else
                    {
                        // Mostly vertical motion is left to the children, and any drag the pager
                        // had started is cancelled.
                        result = false;
                        if (mLastMotionEvent != null)
                        {
                            MotionEvent cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            onTouchEvent(cancelEvent);
                        }
                    }
                }
            }
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            // The pager finishes its own gesture and its state resets, but only if it accepted an
            // event during this gesture.
            if (mLastMotionEvent != null)
            {
                onTouchEvent(ev);
                mLastMotionEvent = null;
                result = false;
            }
        }
        else if (ev.getAction() == MotionEvent.ACTION_CANCEL)
        {
            if (mLastMotionEvent != null)
            {
                onTouchEvent(ev);
                mLastMotionEvent = null;
                result = false;
            }
        }
        return result;
    }

    /**
     * @param event
     * @param v
     * @return 点是否在View内
     */
    public static boolean isTouchInView(MotionEvent event, View v)
    {
        // Compares raw screen coordinates with the view's on-screen bounds, edges included.
        // Example: a 100×50 view placed at (0, 200) contains raw y 250 but not 251.
        int[] outlocation = new int[2];
        v.getLocationOnScreen(outlocation);
        final float x = event.getRawX();
        final float y = event.getRawY();

        return x >= outlocation[0] && x <= outlocation[0] + v.getWidth() && y >= outlocation[1] && y <= outlocation[1] + v.getHeight();
    }
}
