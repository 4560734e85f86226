package com.module.news.detail.webcache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads url into target. Subclasses open the stream; transfer copies it.
 */
public abstract class Downloader {

    protected URL url;

    protected File target;

    public abstract void download() throws IOException, InterruptedException;

    public abstract InputStream openStream() throws IOException;

    public abstract int getContentLength();

    /**
     * Copies the stream to target, stopping with InterruptedException when the thread is
     * interrupted.
     */
    protected void transfer() throws IOException, InterruptedException {
        InputStream in = openStream();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }
}
