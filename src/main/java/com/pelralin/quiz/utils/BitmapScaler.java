/*
 * Loads images from the app's assets and resizes them for the hint view. scaleAsset fits the
 * shorter side to image_hint_size; the two fit methods hand over to each other when the other side
 * would exceed image_hint_max_size, fitting that side to the maximum instead.
 */
package com.pelralin.quiz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelralin.quiz.R;

import java.io.IOException;
import java.io.InputStream;

public class BitmapScaler {

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Bitmap scaleAsset(Context context, String assetName) {
        Bitmap bitmap = null;

        try {
            InputStream is = context.getAssets().open(assetName);
            Bitmap original = BitmapFactory.decodeStream(is);
            is.close();
            if (original != null) {

                // scale the image to the hint size along its shorter side
                if (original.getWidth() > original.getHeight()) {
                    bitmap = scaleToFitHeight(context, original,
                            context.getResources().getDimensionPixelSize(R.dimen.image_hint_size));
                } else {
                    bitmap = scaleToFitWidth(context, original,
                            context.getResources().getDimensionPixelSize(R.dimen.image_hint_size));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap scaleToFitWidth(Context context, Bitmap b, int width) {
        float factor = width / (float) b.getWidth();
        if ((int)(b.getHeight() * factor) > context.getResources().getDimensionPixelSize(
                R.dimen.image_hint_max_size)) {
            return scaleToFitHeight(context, b, context.getResources().getDimensionPixelSize(
                    R.dimen.image_hint_max_size));
        } else {
            return Bitmap.createScaledBitmap(b, width, (int)(b.getHeight() * factor), true);
        }
    }

    public static Bitmap scaleToFitHeight(Context context, Bitmap b, int height) {
        float factor = height / (float) b.getHeight();
        // Example with max 300: an 800x400 image fitted to height 200 would be 400 wide, so it is
        // refitted to width 300 at factor 0.375, giving 300x150. A refit at the maximum ends on
        // the next call because the other side then fits.
        if ((int)(b.getWidth() * factor) > context.getResources().getDimensionPixelSize(
                R.dimen.image_hint_max_size)) {
            return scaleToFitWidth(context, b, context.getResources().getDimensionPixelSize(
                    R.dimen.image_hint_max_size));
        } else {
            return Bitmap.createScaledBitmap(b, (int)(b.getWidth() * factor), height, true);
        }
    }
}
