package com.misadex.setting;

/**
 * Line counts that place ads inside the news detail text (placement "14"): a = lines before the
 * first ad, b = lines between ads, c = lines kept free at the end, d = lines for a default image.
 */
public class AdDetailCenterConfig {
    public int a;
    public int b;
    public int c;
    public int d;

    public AdDetailCenterConfig(int beginLineCount, int normalLineCount, int endLineCount, int defImgLineCount) {
        this.a = beginLineCount;
        this.b = normalLineCount;
        this.c = endLineCount;
        this.d = defImgLineCount;
    }
}
