/*
 * Classifies a single code point by range tests only, without looking at neighboring characters.
 * Any value from 0x10000 up counts, as does every surrogate from 0xD800 to 0xDFFF, so both whole
 * code points and single UTF-16 chars are accepted.
 */
package com.module.base.application;

public class Emoji {
    
    // true when the code point lies in one of the symbol, surrogate or private-use ranges below
    public static boolean isEmoji(int codePoint) {
        // Example: 'A' (0x41) fails every test and returns false; 0x2605 matches the first range;
        // 0x1F600 passes only the last test.
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) ||
                (codePoint == 0x303D) ||
                (codePoint == 0x2049) ||
                (codePoint == 0x203C) ||
                (codePoint >= 0x2000 && codePoint <= 0x200F) ||
                (codePoint >= 0x2028 && codePoint <= 0x202F) ||
                (codePoint == 0x205F) ||
                (codePoint >= 0x2065 && codePoint <= 0x206F) ||
                (codePoint >= 0x2100 && codePoint <= 0x214F) ||
                (codePoint >= 0x2300 && codePoint <= 0x23FF) ||
                (codePoint >= 0x2B00 && codePoint <= 0x2BFF) ||
                (codePoint >= 0x2900 && codePoint <= 0x297F) ||
                (codePoint >= 0x3200 && codePoint <= 0x32FF) ||
                (codePoint >= 0xD800 && codePoint <= 0xDFFF) ||
                (codePoint >= 0xE000 && codePoint <= 0xF8FF) ||
                (codePoint >= 0xFE00 && codePoint <= 0xFE0F) ||
                (codePoint >= 0x10000);
    }
}
