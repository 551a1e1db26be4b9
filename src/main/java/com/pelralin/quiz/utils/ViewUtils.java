/*
 * Android view helpers that pick the right resource call for the running API level when fetching
 * colors and drawables, set backgrounds, images and text colors, and load asset pictures into an
 * ImageView either through BitmapScaler or at original size.
 */
package com.pelralin.quiz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.quiz.database.entities.Category;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * From M on, the two-argument form is used with a null theme; older releases fall back to the
     * single-argument call.
     */
    public static int getColor(Context context, int resource) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.getResources().getColor(resource, null)
                : context.getResources().getColor(resource);
    }

    /**
     * Delegates to loadAssetPicture and drops its success result.
     */
    public static void setImageHint(Context context, ImageView v, String name) {
        loadAssetPicture(context, name, v);
    }

    /**
     * Resource 0 is treated as no image and leaves the view unchanged.
     */
    public static void setImageDrawable(Context context, ImageView v, int resource) {
        if (resource != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.setImageDrawable(context.getResources().getDrawable(resource, null));
            } else {
                v.setImageDrawable(context.getResources().getDrawable(resource));
            }
        }
    }

    public static void setImageDrawable(ImageView v, Drawable drawable) {
        v.setImageDrawable(drawable);
    }

    /**
     * Looks up a drawable by name in this app's package; getIdentifier returns 0 when none is
     * found.
     */
    private static int getResourceForName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Joins the category name, "_test" and the index, so index 2 gives the name followed by
     * "_test2".
     */
    private static String getImageName(Category category, int i) {
        return category.getName() + "_test" + Integer.toString(i);
    }

    public static void setBackgroundColor(Context context, View v, int resource) {
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.getResources().getColor(resource, null)
                : context.getResources().getColor(resource);
        v.setBackgroundColor(color);
    }

    public static void setTextColor(Context context, TextView v, int resource) {
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.getResources().getColor(resource, null)
                : context.getResources().getColor(resource);
        v.setTextColor(color);
    }

    /**
     * Below Jelly Bean setBackgroundDrawable is used, since setBackground does not exist there.
     */
    public static void setBackground(Context context, View v, int resource) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(getDrawable(context, resource));
        } else {
            v.setBackgroundDrawable(getDrawable(context, resource));
        }
    }

    public static void setBackground(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Context.getDrawable is used from LOLLIPOP_MR1 on; earlier levels use Resources.getDrawable
     * without a theme.
     */
    public static Drawable getDrawable(Context context, int resource) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                ? context.getDrawable(resource) : context.getResources().getDrawable(resource);
    }

    /**
     * A null name or a failed load sets a null bitmap, clearing the view, and returns false; the
     * boolean tells the caller whether a picture is shown.
     */
    public static boolean loadAssetPicture(Context ctx, String picFileName, ImageView targetImg) {
        Bitmap bitmap = null;

        if (picFileName != null) {
            bitmap = BitmapScaler.scaleAsset(ctx, picFileName);
        }
        targetImg.setImageBitmap(bitmap);
        return bitmap != null;
    }

    /**
     * Same contract as loadAssetPicture but decodes at full size; an IOException is printed and
     * the view is cleared.
     */
    public static boolean loadUnscaledAssetPicture(Context ctx, String picFileName, ImageView targetImg) {
        Bitmap bitmap = null;

        if (picFileName != null) {
            try {
                InputStream picInput = ctx.getAssets().open(picFileName);
                bitmap = BitmapFactory.decodeStream(picInput);
                picInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        targetImg.setImageBitmap(bitmap);
        return bitmap != null;
    }
}
