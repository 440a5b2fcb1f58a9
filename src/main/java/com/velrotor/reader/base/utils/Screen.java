/*
 * Chooses image variants from the display's longer side in pixels, read again on each call through
 * ContextHolder, so rotating the device does not change the answer.
 */
package com.velrotor.reader.base.utils;

import android.util.DisplayMetrics;

import com.velrotor.reader.base.ContextHolder;

/**
 * Which image sizes suit the display: an image is worth its size when the display's long side
 * is at least that wide.
 */
public final class Screen {

    private static int longSide() {
        DisplayMetrics metrics = ContextHolder.getInstance().getContext().getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * For a 1080 by 1920 display the long side is 1920, so large JPG and WebP are used but large
     * WebP is not.
     */
    public static boolean useLargeJpg() {
        return longSide() >= 1536;
    }

    public static boolean useWebP() {
        return longSide() >= 1024;
    }

    public static boolean useLargeWebP() {
        return longSide() >= 2048;
    }
}
