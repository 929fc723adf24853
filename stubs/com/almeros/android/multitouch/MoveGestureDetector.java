// Stand-in for the almeros MoveGestureDetector (com.almeros.android.multitouch): a drag with one
// or more fingers, reported as the movement of the touch focus (the mean of the pointers).
// Written from the project's callers.
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        /**
         * Returns true when the move is taken; the next focusDelta then counts from here, else
         * it keeps adding up.
         */
        boolean onMove(MoveGestureDetector detector);

        /**
         * Returns false to ignore the gesture until the next first finger down.
         */
        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener listener;

    private MotionEvent currentEvent;

    private final PointF previousFocus = new PointF();

    private final PointF focusDelta = new PointF();

    private boolean inProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    /**
     * The gesture runs from the first finger down to the last finger up. A finger added or lifted
     * moves the focus without moving anything, so the focus is taken afresh then.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setCurrentEvent(event);
                focus(event, -1, previousFocus);
                focusDelta.set(0f, 0f);
                inProgress = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                focus(event, -1, previousFocus);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                focus(event, event.getActionIndex(), previousFocus);
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    setCurrentEvent(event);
                    PointF focus = new PointF();
                    focus(event, -1, focus);
                    focusDelta.set(focus.x - previousFocus.x, focus.y - previousFocus.y);
                    if (listener.onMove(this)) {
                        previousFocus.set(focus);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    setCurrentEvent(event);
                    listener.onMoveEnd(this);
                    inProgress = false;
                }
                break;
        }
        return true;
    }

    /**
     * The event being handled, or null before the first one.
     */
    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }

    /**
     * How far the focus moved since the last move taken.
     */
    public PointF getFocusDelta() {
        return focusDelta;
    }

    private void setCurrentEvent(MotionEvent event) {
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(event);
    }

    /**
     * The mean position of the event's pointers, leaving out the one at skipIndex (-1 for none).
     */
    private static void focus(MotionEvent event, int skipIndex, PointF out) {
        float x = 0f;
        float y = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        out.set(x / count, y / count);
    }
}
