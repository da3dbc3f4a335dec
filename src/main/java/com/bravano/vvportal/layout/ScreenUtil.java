/*
 * Static helpers that read screen size, density and device flags from the application's Resources.
 * Status bar height is looked up by reflection, and a fixed pixel value is returned if that lookup
 * fails. The real display size also comes from a reflective call to the display's real-metrics
 * method.
 */
package com.bravano.vvportal.layout;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bravano.vvportal.VVPApplication;
import com.milavan.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtil {
    /**
     * Returns the longer side over the shorter between the height left after subtracting the given
     * height and the screen width, so the result is at least 1. E.g. 2000 - 200 = 1800 against
     * 1080 gives 1.667.
     */
    public static float getRatioAgainstWidth(int height) {
        float ratio;
        int remainingHeight = ScreenUtil.getScreenHeight() - height;
        int w = ScreenUtil.getScreenWidth();
        if (remainingHeight > w) {
            ratio = remainingHeight * 1.0f / w;
        } else {
            ratio = w * 1.0f / remainingHeight;
        }
        return ratio;
    }

    public static int getStatusBarHeight() {
        try {
            // Reads the resource id from the platform's internal dimen class, then resolves it to
            // pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return VVPApplication.instance.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Fallback used when any step of the reflective lookup throws.
        return 75;
    }

    public static Point getRealScreenSize(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point outSize = new Point();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // Fills the metrics with the display's full size; if the call fails, the returned
            // point keeps its default of 0,0.
            method.invoke(display, displayMetrics);
            outSize.x = displayMetrics.widthPixels;
            outSize.y = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outSize;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static float getScreenAspectRatio() {
        float r;
        int h = getScreenHeight();
        int w = getScreenWidth();

        if (h > w) {
            r = h * 1.0f / w;
        } else {
            r = w * 1.0f / h;
        }

        return r;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Depends on the reflective status bar lookup, so it uses the fallback height when that lookup
     * fails.
     */
    public static int getContentHeight() {
        return getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    public static boolean isPad() {
        return VVPApplication.instance.getResources().getBoolean(R.bool.is_pad);
    }

    public static boolean isLandscape() {
        return VVPApplication.instance.getResources().getBoolean(R.bool.is_land);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return VVPApplication.instance.getResources().getDisplayMetrics();
    }

    //获取屏幕英寸
    public static double getScreenDiagonalInches() {
        final DisplayMetrics displayMetrics = getDisplayMetrics();
        // Divides pixels by dpi on each axis and takes the hypotenuse. E.g. 1080 / 420 and 1920 /
        // 420 give about 5.25 inches.
        return Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2) +
                Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2));
    }
}
