/*
 * Tests whether a point lies in a triangle from the signs of three cross products.
 */
package team.uptech.motionviews.utils;

import android.graphics.PointF;

public class MathUtils {

    /**
     * Whether a point lies inside a triangle.
     */
    public static boolean pointInTriangle(PointF point, PointF a, PointF b, PointF c) {
        float d1 = crossProduct(point, a, b);
        boolean neg1 = d1 < 0;
        float d2 = crossProduct(point, b, c);
        boolean neg2 = d2 < 0;
        float d3 = crossProduct(point, c, a);
        boolean neg3 = d3 < 0;
        // The point is inside when it lies on the same side of all three edges, so either winding
        // works. A zero counts as non-negative, so an edge point passes only if the other two are
        // non-negative.
        return neg1 == neg2 && neg2 == neg3;
    }

    private static float crossProduct(PointF point, PointF a, PointF b) {
        return crossProduct(point.x, point.y, a.x, a.y, b.x, b.y);
    }

    private static float crossProduct(float x1, float y1, float x2, float y2, float x3, float y3) {
        return (x1 - x3) * (y2 - y3) - (x2 - x3) * (y1 - y3);
    }
}
