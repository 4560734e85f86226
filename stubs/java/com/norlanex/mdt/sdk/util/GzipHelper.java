// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): gzip decompression.
package com.norlanex.mdt.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipHelper {
    private GzipHelper() {
    }

    /** Inflates gzip data; an empty array when the data is not valid gzip. */
    public static byte[] unCompress(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            IOUtil.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            AdLogger.d("unCompress error", e);
            return new byte[0];
        } finally {
            IOUtil.close(in);
        }
    }
}
