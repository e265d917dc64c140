/*
 * Copies the bitmap's pixels into an int array and runs four in-place box-blur passes: rows,
 * columns, rows, columns. It then builds a new ARGB_8888 bitmap from the array, which
 * returnBlurredImage hands out. Each channel, alpha included, is averaged separately. A sliding
 * sum makes each pass cost the same for any radius.
 */
package com.pellavik.util.blur;

import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap; the original is left as it is. Two box blurs of half the radius, each
 * along the rows and then the columns, give the triangle-weighted blur of the full radius.
 */
public class StackBlurManager {
    private final Bitmap mImage;
    private Bitmap mResult;

    public StackBlurManager(Bitmap image) {
        mImage = image;
    }

    public void process(int radius) {
        int width = mImage.getWidth();
        int height = mImage.getHeight();
        int[] pixels = new int[width * height];
        mImage.getPixels(pixels, 0, width, 0, 0, width, height);

        // Radius 10 gives a box radius of 5, a window of 11 pixels. Radii 0 to 3 all give 1, so
        // some blur is always applied.
        int boxRadius = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, width, height, boxRadius, true);
            boxBlur(pixels, width, height, boxRadius, false);
        }
        // The pixels are copied into a new bitmap, so mImage is never written.
        mResult = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The result of the last process call, or null before the first.
     */
    public Bitmap returnBlurredImage() {
        return mResult;
    }

    /**
     * Running-sum box blur over every row (horizontal) or every column, in place. Pixels past the
     * edge repeat the edge pixel.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // Window width. Each sum is divided by it and rounded down.
        int div = 2 * radius + 1;
        // Results go to a separate buffer so the sums keep reading this line's unblurred pixels.
        int[] out = new int[length];

        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the sums with the window around index 0. For i below 0, clamp repeats the
            // first pixel.
            for (int i = -radius; i <= radius; i++) {
                int c = pixels[start + clamp(i, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates, so a red sum of 1000 over a div of 11 gives 90.
                out[i] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one step by adding the pixel that enters at i+radius+1 and
                // removing the one at i-radius, both clamped to the line.
                int in = pixels[start + clamp(i + radius + 1, length) * step];
                int outgoing = pixels[start + clamp(i - radius, length) * step];
                a += (in >>> 24) - (outgoing >>> 24);
                r += ((in >> 16) & 0xff) - ((outgoing >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((outgoing >> 8) & 0xff);
                b += (in & 0xff) - (outgoing & 0xff);
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = out[i];
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
