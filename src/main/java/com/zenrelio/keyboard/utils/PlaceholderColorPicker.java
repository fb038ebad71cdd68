/*
 * Picks one color at random from the placeholderColors resource array, using a single shared
 * Random; an empty array makes nextInt throw.
 */
package com.zenrelio.keyboard.utils;

import android.content.Context;

import com.zenrelio.keyboard.R;

import java.util.Random;

public class PlaceholderColorPicker {

    private static final Random random = new Random();

    public static int pickRandomColor(Context context) {

        int[] palette = context.getResources().getIntArray(R.array.placeholderColors);
        return palette[random.nextInt(palette.length)];
    }

}
