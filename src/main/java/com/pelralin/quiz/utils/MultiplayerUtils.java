/*
 * Packs game type, category id and difficulty into one integer variant as decimal fields and
 * unpacks them again, and matches a variant's game type against this app's configured type and
 * package list.
 */
package com.pelralin.quiz.utils;

import android.content.Context;

import com.pelralin.quiz.R;

public class MultiplayerUtils {

    private static final int CATEGORY_ORDER = 10;
    private static final int GAME_TYPE_ORDER = 1000;

    public static int getVariant(Context context) {
        return getVariant(context, 1, 1);
    }

    /**
     * Example: type 2, category 3, difficulty 1 gives 2031, which getGameType, getCategory and
     * getDifficulty read back as 2, 3 and 1; a difficulty above 9 or a category above 99 spills
     * into the next field.
     */
    public static int getVariant(Context context, int difficulty, int categoryId) {
        int gameType = context.getResources().getInteger(R.integer.game_variant_type);
        return gameType * GAME_TYPE_ORDER + categoryId * CATEGORY_ORDER + difficulty;
    }

    public static int getGameType(int variant) {
        return variant / GAME_TYPE_ORDER;
    }

    public static int getCategory(int variant) {
        int sortOrderRemoved = variant % GAME_TYPE_ORDER;
        return sortOrderRemoved / CATEGORY_ORDER;
    }

    public static int getDifficulty(int variant) {
        return variant % CATEGORY_ORDER;
    }

    public static boolean isSameApp(Context context, int variant) {
        int gameType = variant / GAME_TYPE_ORDER;
        return gameType == context.getResources().getInteger(R.integer.game_variant_type);
    }

    public static String getPackageFromVariant(Context context, int variant) {
        int gameType = variant / GAME_TYPE_ORDER;
        String[] packages = context.getResources().getStringArray(R.array.packages);
        // The game type indexes the packages array; an index past its end yields null.
        return gameType < packages.length ? packages[gameType] : null;
    }

    public static String variantToString(int variant) {
        return "Variant of type " + getGameType(variant) +
                ", playing category with id " + getCategory(variant) +
                " at difficulty " + getDifficulty(variant);
    }
}
