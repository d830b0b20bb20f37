// Stand-in for the support library's ColorUtils (android.support.v4.graphics; not served by any registry):
// sRGB colour to CIE L*a*b* (D65) and the Euclidean distance between two L*a*b* colours.
package android.support.v4.graphics;

import android.graphics.Color;

public final class ColorUtils {

    private static final double WHITE_X = 95.047;
    private static final double WHITE_Y = 100.0;
    private static final double WHITE_Z = 108.883;
    private static final double EPSILON = 216.0 / 24389.0;
    private static final double KAPPA = 24389.0 / 27.0;

    private ColorUtils() {
    }

    public static void colorToLAB(int color, double[] outLab) {
        if (outLab.length != 3) {
            throw new IllegalArgumentException("outLab must have a length of 3.");
        }
        double r = linear(Color.red(color));
        double g = linear(Color.green(color));
        double b = linear(Color.blue(color));
        double x = 100 * (r * 0.4124 + g * 0.3576 + b * 0.1805);
        double y = 100 * (r * 0.2126 + g * 0.7152 + b * 0.0722);
        double z = 100 * (r * 0.0193 + g * 0.1192 + b * 0.9505);

        double fx = pivot(x / WHITE_X);
        double fy = pivot(y / WHITE_Y);
        double fz = pivot(z / WHITE_Z);
        outLab[0] = Math.max(0, 116 * fy - 16);
        outLab[1] = 500 * (fx - fy);
        outLab[2] = 200 * (fy - fz);
    }

    public static double distanceEuclidean(double[] labX, double[] labY) {
        double d0 = labX[0] - labY[0];
        double d1 = labX[1] - labY[1];
        double d2 = labX[2] - labY[2];
        return Math.sqrt(d0 * d0 + d1 * d1 + d2 * d2);
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c < 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double pivot(double c) {
        return c > EPSILON ? Math.cbrt(c) : (KAPPA * c + 16) / 116;
    }
}
