package com.misadex.ad;

/**
 * 广告配置
 */
public class AlnedexAdConfig {

}
