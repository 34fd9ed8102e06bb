/*
 * Helpers for the four-corner crop quads kept with notes: turning a quad a quarter turn along with
 * its image, building the full-image quad, and parsing the text Arrays.toString writes for a Point
 * array. getFullImgCropPoints orders the corners top-left, top-right, bottom-right, bottom-left.
 */
package vi.pdfscanner.utils;

import android.graphics.Point;

import java.util.Arrays;

public class SizeUtils {


    /**
     * One branch maps each (x, y) to (y, w - x), the other to (h - y, x), each shifting the source
     * index so corner 0 stays top-left. With w=100, h=50 and the quad
     * (0,0),(100,0),(100,50),(0,50), both give (0,0),(50,0),(50,100),(0,100).
     */
    public static Point[] rotatePoints(boolean clockwise, Point[] pointArray, int h, int w) {
        Point[] backPList = new Point[4];

        Point p0 = pointArray[0];
        Point p1 = pointArray[1];
        Point p2 = pointArray[2];
        Point p3 = pointArray[3];

        Point backP0;
        Point backP1;
        Point backP2;
        Point backP3;

        if (clockwise) {
            backP0 = new Point(p1.y, w - p1.x);
            backP1 = new Point(p2.y, w - p2.x);
            backP2 = new Point(p3.y, w - p3.x);
            backP3 = new Point(p0.y, w - p0.x);
        } else {
            backP0 = new Point(h - p3.y, p3.x);
            backP1 = new Point(h - p0.y, p0.x);
            backP2 = new Point(h - p1.y, p1.x);
            backP3 = new Point(h - p2.y, p2.x);
        }

        backPList[0] = new Point(backP0);
        backPList[1] = new Point(backP1);
        backPList[2] = new Point(backP2);
        backPList[3] = new Point(backP3);

        return backPList;
    }

    /**
     * Same mapping as rotatePoints, with isPos in place of clockwise, returned as text that
     * getPoints can parse.
     */
    public static String customRotatePoint(Point[] pointArray, int h, int w, boolean isPos) {
        Point[] backPList = new Point[4];

        Point p0 = pointArray[0];
        Point p1 = pointArray[1];
        Point p2 = pointArray[2];
        Point p3 = pointArray[3];
        Point backP0, backP1, backP2, backP3;

        if (isPos) {
            backP0 = new Point(p1.y, w - p1.x);
            backP1 = new Point(p2.y, w - p2.x);
            backP2 = new Point(p3.y, w - p3.x);
            backP3 = new Point(p0.y, w - p0.x);
        } else {
            backP0 = new Point(h - p3.y, p3.x);
            backP1 = new Point(h - p0.y, p0.x);
            backP2 = new Point(h - p1.y, p1.x);
            backP3 = new Point(h - p2.y, p2.x);
        }

        backPList[0] = new Point(backP0);
        backPList[1] = new Point(backP1);
        backPList[2] = new Point(backP2);
        backPList[3] = new Point(backP3);

        return Arrays.toString(backPList);
    }

    /**
     * Null or the text null, which Arrays.toString gives for a null array, yields null. Otherwise
     * the brackets are cut and every other char but digits, minus and question mark becomes a
     * comma, so each number splits to a fixed index: Point( gives six empty tokens, putting x1 at
     * 6 and y1 at 8, and each later point sits 11 tokens on.
     */
    public static Point[] getPoints(String point) {
        Point[] points = null;
        if (point != null && !point.equalsIgnoreCase("null")) {
            String[] data = point.substring(1, point.length() - 1).replaceAll("[^-?0-9]", ",").split(",");
            Point p1 = new Point(Integer.parseInt(data[6]), Integer.parseInt(data[8]));
            Point p2 = new Point(Integer.parseInt(data[17]), Integer.parseInt(data[19]));
            Point p3 = new Point(Integer.parseInt(data[28]), Integer.parseInt(data[30]));
            Point p4 = new Point(Integer.parseInt(data[39]), Integer.parseInt(data[41]));
            points = new Point[]{p1, p2, p3, p4};
        }
        return points;
    }

    public static Point[] getFullImgCropPoints(int width, int height) {
        Point[] points = new Point[4];
        Point p1 = new Point(0, 0);
        Point p2 = new Point(width, 0);
        Point p3 = new Point(width, height);
        Point p4 = new Point(0, height);

        points[0] = p1;
        points[1] = p2;
        points[2] = p3;
        points[3] = p4;

        return points;
    }
}
