package com.jaldelin.library.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** Helpers of the player module. */
public class Utils {

    /** The screen's size in pixels. */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** The thumbnail resizer's URL for an image path at the given size, crop and platform. */
    public static String GetRealImageUrl(String base, String image, String width, String height, String crop, String platform) {
        return base + "?src=" + image + "&w=" + width + "&h=" + height + "&crop=" + crop + "&platform=" + platform;
    }
}
