package com.module.news.detail.model;

/**
 * 对ViewPager页面模块的各种内容的生命周期控制
 */
public interface NewsDetailViewPagerLifeCycle {
}
