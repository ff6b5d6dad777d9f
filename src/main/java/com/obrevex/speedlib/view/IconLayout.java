/*
 * A LinearLayout that takes every touch gesture on itself and sorts it into a tap or a drag. On
 * down it resets mIsMove and stores the raw screen point. Movement is ignored until it exceeds the
 * system touch slop; from then on, every move's raw position goes to the listener's onMove. On up,
 * onClick fires only if no drag began.
 */
package com.obrevex.speedlib.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class IconLayout extends LinearLayout {

    public interface OnIconMoveListener {
        void onClick();
        void onMove(float x, float y);
    }

    private PointF mPointDown = new PointF();
    private PointF mPointMove = new PointF();
    private OnIconMoveListener mOnIconMoveListener;
    private boolean mIsMove;

    public IconLayout(Context context) {
        super(context);
    }

    /**
     * Each delta is truncated to int before squaring, so (0,0) and (3.9,4.9) give deltas 3 and 4
     * and a distance of 5.
     */
    public static int distance(PointF pointFA, PointF pointFB) {
        int deltaX = (int) Math.abs(pointFA.x - pointFB.x);
        int deltaY = (int) Math.abs(pointFA.y - pointFB.y);
        return (int) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
    }

    private void onFloatingIconMove(MotionEvent event) {
        if (mOnIconMoveListener != null) {
            mOnIconMoveListener.onMove(event.getRawX(), event.getRawY());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsMove = false;
                mPointDown.x = event.getRawX();
                mPointDown.y = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                mPointMove.x = event.getRawX();
                mPointMove.y = event.getRawY();
                if (!mIsMove) {
                    // Once mIsMove is set, this comparison is skipped until the next down, so
                    // later small moves still report positions.
                    if (distance(mPointDown, mPointMove) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        mIsMove = true;
                        onFloatingIconMove(event);
                    }
                } else {
                    onFloatingIconMove(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap; a drag ends with no
                // callback.
                if (!mIsMove && mOnIconMoveListener != null) {
                    mOnIconMoveListener.onClick();
                }
                break;
        }
        return true;
    }

    public void setOnIconMoveListener(OnIconMoveListener onIconMoveListener) {
        mOnIconMoveListener = onIconMoveListener;
    }
}
