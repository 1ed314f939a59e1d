/*
 * Turns flings into swipe events. onFling keeps only long, fast upward flings, turns their start
 * and end points into an angle, maps that angle to a Direction, and passes it to onSwipe.
 * Subclasses override onSwipe; the base version returns false.
 */
package com.alrerel.doubletap.new2019.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    private static float DISTANCE_THRESHOLD = 300.0f;
    private static float VELOCITY_THRESHOLD = 100.0f;

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Screen y grows downward, so a positive value means the finger moved up.
        float distanceY = event1.getY() - event2.getY();
        // Only an upward fling that is long and fast enough counts as a swipe
        if (distanceY > DISTANCE_THRESHOLD && Math.abs(velocityY) > VELOCITY_THRESHOLD) {
            return onSwipe(getDirection(event1.getX(), event1.getY(), event2.getX(), event2.getY()));
        }
        return false;
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.get(angle);
    }

    public double getAngle(float x1, float y1, float x2, float y2) {
        // Reversing the y difference makes upward positive. Adding PI and then 180 degrees is one
        // full turn, so mod 360 leaves the plain atan2 angle in [0, 360). Example: straight up by
        // 400 px gives atan2(400, 0) = 90°, then +180 = 270, +180 = 450, and 450 mod 360 = 90,
        // which get maps to up.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }

    public enum Direction {
        up,
        down,
        left,
        right;

        /**
         * The ranges are half-open. onFling only accepts upward movement, so its angles lie
         * between 0 and 180 and yield only right, up or left.
         */
        public static Direction get(double angle) {
            if (inRange(angle, 45, 135)) {
                return Direction.up;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return Direction.right;
            } else if (inRange(angle, 225, 315)) {
                return Direction.down;
            } else {
                return Direction.left;
            }

        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

}
