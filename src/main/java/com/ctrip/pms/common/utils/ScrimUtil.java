/*
 * Creates a rectangle drawable whose colour fades along a cubic curve, from fully transparent to
 * the base colour, with its direction set by gravity. The stop colours are computed once. A shader
 * factory then rebuilds the LinearGradient from those stops at the drawable's current width and
 * height whenever it is resized.
 */
package com.ctrip.pms.common.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class ScrimUtil {
    private ScrimUtil() {
    }

    /**
     * Makes a {@link Drawable} which draws a gradient from a base colour to transparent at the
     * given gravity.
     *
     * @param baseColor The base colour of the scrim
     * @param numStops  The number of stops/colours in the gradient
     * @param gravity   The gravity for the scrim.
     */
    public static Drawable makeCubicGradientScrimDrawable(int baseColor,
                                                          int numStops, int gravity) {
        // At least two stops are needed so that numStops - 1 in the loop below is never zero.
        numStops = Math.max(numStops, 2);

        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());

        final int[] stopColors = new int[numStops];

        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        int alpha = Color.alpha(baseColor);

        for (int i = 0; i < numStops; i++) {
            // x runs evenly from 0 to 1 and opacity is x cubed. Example: with 3 stops and base
            // alpha 255, the alphas are 0, 31 and 255, so the fade stays faint until near the far
            // end.
            float x = i * 1.f / (numStops - 1);
            float opacity = constrain(0, 1, (float) Math.pow(x, 3));
            stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
        }

        float x0 = 0;
        float x1 = 0;
        float y0 = 0;
        float y1 = 0;

        // Endpoints are fractions of the bounds, and the opaque end sits on the gravity side:
        // RIGHT runs x from 0 to 1, and TOP runs y from 1 to 0. An axis with no matching gravity
        // keeps 0 at both ends.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                x0 = 0;
                x1 = 1;
                break;
            case Gravity.LEFT:
                x0 = 1;
                x1 = 0;
                break;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y0 = 1;
                y1 = 0;
                break;
            case Gravity.BOTTOM:
                y0 = 0;
                y1 = 1;
                break;
        }

        final float capturedX0 = x0;
        final float capturedX1 = x1;
        final float capturedY0 = y0;
        final float capturedY1 = y1;

        // Null positions spread the stops evenly along the line, and CLAMP extends the end colours
        // past the endpoints.
        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(width * capturedX0, height * capturedY0,
                        width * capturedX1, height * capturedY1, stopColors,
                        null, Shader.TileMode.CLAMP);
            }
        });
        return paintDrawable;
    }

    private static float constrain(float min, float max, float v) {
        return Math.max(min, Math.min(max, v));
    }
}
