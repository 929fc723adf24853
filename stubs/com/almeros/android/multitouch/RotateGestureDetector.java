// Stand-in for the almeros RotateGestureDetector (com.almeros.android.multitouch): a turn of two
// fingers, reported as the change of the angle of the line between them. Written from the
// project's callers.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        /**
         * Returns true when the turn is taken; the next rotationDegreesDelta then counts from
         * here, else it keeps adding up.
         */
        boolean onRotate(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final OnRotateGestureListener listener;

    private double previousAngle;

    private float rotationDegreesDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Measures between the first two pointers while at least two are down. A finger added or
     * lifted changes the pair, so the angle is taken afresh then.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                previousAngle = angle(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() > 2) {
                    previousAngle = angle(event, event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    double angle = angle(event, -1);
                    double delta = Math.toDegrees(previousAngle - angle);
                    // The shorter way round, e.g. 350 degrees is -10.
                    rotationDegreesDelta = (float) (delta - 360.0 * Math.round(delta / 360.0));
                    if (listener.onRotate(this)) {
                        previousAngle = angle;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The change of the angle between the two fingers since the last turn taken, in degrees;
     * positive when the fingers turn anticlockwise on the screen.
     */
    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }

    /**
     * The angle, in radians in screen coordinates, of the line from the first to the second
     * pointer, leaving out the one at skipIndex (-1 for none).
     */
    private static double angle(MotionEvent event, int skipIndex) {
        int first = skipIndex == 0 ? 1 : 0;
        int second = skipIndex <= 1 && skipIndex >= 0 ? 2 : 1;
        return Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first));
    }
}
