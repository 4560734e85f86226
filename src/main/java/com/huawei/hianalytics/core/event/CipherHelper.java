/*
 * Package-private contract for encrypting a string and verifying bytes against two strings.
 */
package com.huawei.hianalytics.core.event;

interface CipherHelper {
    String encrypt(String str);

    boolean verify(byte[] bArr, String str, String str2);
}
