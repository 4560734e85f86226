/*
 * Picks one of 18 bundled avatar drawables, either at random or always the same one for a given
 * number or string.
 */
package com.module.base.common;

import android.text.TextUtils;

import com.module.base.R;

import java.util.Random;

/**
 * 随机头像
 */
public class RandomImage {
    private static int[] avatarIds = new int[]{
            R.drawable.touxiang_1,
            R.drawable.touxiang_2,
            R.drawable.touxiang_3,
            R.drawable.touxiang_4,
            R.drawable.touxiang_5,
            R.drawable.touxiang_6,
            R.drawable.touxiang_7,
            R.drawable.touxiang_8,
            R.drawable.touxiang_9,
            R.drawable.touxiang_10,
            R.drawable.touxiang_11,
            R.drawable.touxiang_12,
            R.drawable.touxiang_13,
            R.drawable.touxiang_14,
            R.drawable.touxiang_15,
            R.drawable.touxiang_16,
            R.drawable.touxiang_17,
            R.drawable.touxiang_18
    };

    /**
     * 随机头像
     */
    public static int randomAvatar() {
        // Uniform over all 18 avatars, with a new Random on each call.
        return avatarIds[new Random().nextInt(avatarIds.length)];
    }

    /**
     * 根据随机数头像
     */
    public static int avatarAt(int random) {
        // Math.abs plus modulo maps any number onto the array; for example, -20 gives index 2.
        return avatarIds[Math.abs(random) % avatarIds.length];
    }

    /**
     * The same string always gets the same avatar, because the last character's code picks it;
     * "ab" (code 98) maps to index 8, while null or empty maps to index 0.
     */
    public static int avatarForString(String text) {
        int offset = 0;
        if (!TextUtils.isEmpty(text)) {
            char last = text.charAt(text.length() - 1);
            offset = (int) last;
        }
        return avatarAt(offset);
    }
}
