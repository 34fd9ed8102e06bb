package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

// Stand-in for the SmartCropper fork (me.pqpo.smartcropperlib, not served; its native corner
// detector is not here). Corners are in bitmap pixels, ordered top-left, top-right, bottom-right,
// bottom-left.
public class SmartCropper {
    private static final int SAMPLE_SIZE = 256;

    // The page: the largest bright region (Otsu threshold of the luminance) of a downsampled copy,
    // and its extreme points as corners. A picture with no such region gives its own corners.
    public static Point[] scan(Bitmap bitmap) {
        // A null bitmap throws NullPointerException here, where SmartCropper throws
        // IllegalArgumentException.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, (float) SAMPLE_SIZE / Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] histogram = new int[256];
        int[] luma = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luma[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            histogram[luma[i]]++;
        }
        int threshold = otsu(histogram, luma.length);
        boolean[] mask = new boolean[w * h];
        for (int i = 0; i < luma.length; i++) {
            mask[i] = luma[i] > threshold;
        }
        return corners(mask, w, h, width, height);
    }

    // The same from an edge map of the bitmap (a square map of edge probabilities 0..1): the
    // largest region of strong edges, scaled to width x height.
    public static Point[] getHedPoints(float[] edges, int width, int height) {
        int side = (int) Math.sqrt(edges.length);
        boolean[] mask = new boolean[side * side];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = edges[i] > 0.5f;
        }
        return corners(mask, side, side, width, height);
    }

    // The quad mapped onto an upright rectangle as wide as its longer top/bottom edge and as high as
    // its longer side edge.
    public static Bitmap crop(Bitmap bitmap, Point[] points) {
        // Null points or fewer than four throw NullPointerException or
        // ArrayIndexOutOfBoundsException here, and points past the fourth are ignored;
        // SmartCropper checks both and throws IllegalArgumentException.
        int width = Math.round(Math.max(distance(points[0], points[1]), distance(points[3], points[2])));
        int height = Math.round(Math.max(distance(points[0], points[3]), distance(points[1], points[2])));
        float[] src = {points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y, points[3].x, points[3].y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return result;
    }

    // Four corners that make a convex quad with some area, turning the same way at every corner.
    public static boolean canRightCrop(Point[] points) {
        if (points == null || points.length != 4) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = points[i];
            Point b = points[(i + 1) % 4];
            Point c = points[(i + 2) % 4];
            if (a == null || b == null || c == null) {
                return false;
            }
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    private static float distance(Point a, Point b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static int otsu(int[] histogram, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * histogram[i];
        }
        long sumBelow = 0;
        int countBelow = 0;
        double best = -1;
        int threshold = 127;
        for (int t = 0; t < 255; t++) {
            countBelow += histogram[t];
            sumBelow += (long) t * histogram[t];
            int countAbove = total - countBelow;
            if (countBelow == 0 || countAbove == 0) {
                continue;
            }
            double meanBelow = (double) sumBelow / countBelow;
            double meanAbove = (double) (sum - sumBelow) / countAbove;
            double between = (double) countBelow * countAbove * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    // Extreme points of the largest 4-connected region of the mask (w x h), scaled to width x height:
    // smallest and largest x + y, largest and smallest x - y.
    private static Point[] corners(boolean[] mask, int w, int h, int width, int height) {
        int[] region = new int[mask.length];
        int[] queue = new int[mask.length];
        int best = 0;
        int bestSize = 0;
        int label = 0;
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start] || region[start] != 0) {
                continue;
            }
            label++;
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            region[start] = label;
            while (head < tail) {
                int i = queue[head++];
                int x = i % w;
                int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w};
                for (int n : next) {
                    if (n >= 0 && n < mask.length && mask[n] && region[n] == 0) {
                        region[n] = label;
                        queue[tail++] = n;
                    }
                }
            }
            if (tail > bestSize) {
                bestSize = tail;
                best = label;
            }
        }
        if (bestSize < 4) {
            return new Point[]{new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)};
        }
        int[] corner = new int[4];
        int[] score = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE};
        for (int i = 0; i < mask.length; i++) {
            if (region[i] != best) {
                continue;
            }
            int x = i % w;
            int y = i / w;
            int[] value = {x + y, x - y, x + y, x - y};
            for (int k = 0; k < 4; k++) {
                if (k == 0 || k == 3 ? value[k] < score[k] : value[k] > score[k]) {
                    score[k] = value[k];
                    corner[k] = i;
                }
            }
        }
        Point[] points = new Point[4];
        for (int k = 0; k < 4; k++) {
            int x = corner[k] % w;
            int y = corner[k] / w;
            // A corner pixel's outer edge, so a region up to the border gives the picture's corner.
            int px = x + (k == 1 || k == 2 ? 1 : 0);
            int py = y + (k >= 2 ? 1 : 0);
            points[k] = new Point(Math.round((float) px * width / w), Math.round((float) py * height / h));
        }
        return points;
    }
}
