package com.solvenor.faceaging.processing;

import android.graphics.Point;

/**
 * Integer-pixel geometry on android.graphics.Point; results are truncated toward zero.
 */
public class GeometryUtils {

    /*
    angle in degrees of the vector from point1 to point2, measured from the x-axis
     */
    public static int angleBetween( Point point1,  Point point2 )
    {
        return (int)(Math.atan2( point2.y - point1.y, point2.x - point1.x ) *
                (180/Math.PI));
    }

    /*
    quick function just to get the distance between two points
     */
    public static int distance( Point point1, Point point2 )
    {
        int xs = Math.abs(point1.x - point2.x);
        int ys = Math.abs(point1.y - point2.y);
        return (int)Math.sqrt((xs * xs) + (ys * ys));
    }


    /*
    projects origin onto the line through original and point
     */
    public static Point rotatePointAround(
            Point original, Point point, Point origin )
    {
        int angle = angleBetween(original,point);
        int revAngle = -angle;
        Point temp=rotatePointBy(original, original, revAngle);
        rotatePointBy(original, point,revAngle);
        Point rotatedOrigin=rotatePointBy(original, origin, revAngle);
        Point newAxisPoint = new Point(rotatedOrigin.x, temp.y);
        return rotatePointBy( original, newAxisPoint, angle );
    }
    /*
    rotates a given point around axisPoint by a given amount of rotation, where angle is in degrees
     */
    public static Point rotatePointBy(
            Point axisPoint, Point pntPt, int angle){
        double ca = Math.cos( toRadians(angle));
        double sa = Math.sin( toRadians(angle));
        //translate back to origin
        double newX=(pntPt.x-axisPoint.x)*ca-(pntPt.y-axisPoint.y)*sa;
        double newY=(pntPt.x-axisPoint.x)*sa+(pntPt.y-axisPoint.y)*ca;
        return new Point( (int)newX + axisPoint.x, (int)newY + axisPoint.y );
    }
    /*
    simple conversion function
     */
    public static float toRadians( int angle ){
        // The float result limits precision, so cos of 90 degrees is tiny but not exactly 0.
        return (float)((angle * 1.0f) * Math.PI / 180.0);
    }
}
