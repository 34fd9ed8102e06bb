/*
 * Limits a float to the range min to max; when min exceeds max, min is returned.
 */
package util;

public class MathUtils {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
