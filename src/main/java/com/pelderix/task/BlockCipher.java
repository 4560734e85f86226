// Placeholder: exists only so that its caller (CryptoHelper) compiles. It decodes nothing: the block is left as it is.
package com.pelderix.task;

/**
 * Block step of CryptoHelper's string scrambling; deliberately a no-op here.
 */
public final class BlockCipher {
    private BlockCipher() {
    }

    public static void decrypt(char[] block, char d, char c, char b, char e) {
    }
}
