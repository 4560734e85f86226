package com.misadex.malacca.Ad;

/**
 * description: 各种形态的广告的基础接口
 */

public interface AlnedexAd {
}
