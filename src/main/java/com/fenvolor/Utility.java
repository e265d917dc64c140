/*
 * Static helpers with no state of their own: logging at debug and error level under one tag,
 * showing and hiding the soft keyboard, checking whether a package is installed, making
 * directories, naming the device, building a dial intent and releasing the drawables of views that
 * are being torn down. Cache uses Error to report failed saves, and the share helpers use the
 * package check and directory creation.
 */
package com.fenvolor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.io.File;

/**
 * Static helpers: logging, keyboard, packages, files and drawables.
 */
public class Utility {
    private static final String TAG = "Pellavik";

    public static void Log(String msg) {
        Log(TAG, msg);
    }

    public static void Log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", because android.util.Log
        // rejects a null message.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void Error(String msg) {
        Error(TAG, msg);
    }

    public static void Error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in the window will do; flag 0 hides
        // the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The view may be a layout holding the focused field; the keyboard is shown for that field.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = view.findFocus();
        // SHOW_IMPLICIT is a request the system may turn down, for example when a hardware
        // keyboard is attached.
        imm.showSoftInput(focused != null ? focused : view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void createDirectoryIfNotExist(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories, for example a/b/c when only a
            // exists.
            dir.mkdirs();
        }
    }

    /**
     * For example "samsung SM-G900F", or just the model when it already starts with the maker.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Example: maker "Google" with model "Google Pixel" gives
        // "Google Pixel".
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static Intent getPhoneCallIntent(String phone) {
        // The number is put after "tel:" exactly as given. ACTION_DIAL needs no call permission,
        // unlike ACTION_CALL.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }

    /**
     * Detaches the drawables of the view and all its children, so they no longer hold the views.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback breaks the drawable's link back to the view, so a drawable
            // kept elsewhere no longer holds the view and its activity.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).getDrawable().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth-first through every child; the views themselves stay attached.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    /**
     * Takes the bitmap off the view and frees it. Only for bitmaps no other view shows.
     */
    public static void recycleDrawable(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The drawable is removed before the bitmap is recycled, so the view never draws a
            // recycled bitmap.
            imageView.setImageDrawable(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
