/*
 * Works out pixel sizes for news-list images and keeps them in public static fields shared by
 * every caller in the process. Each init method fills its fields only while they still hold their
 * default (null or zero), so the first call fixes the values and later calls do nothing. Callers
 * must run the matching init method before reading a field, or they get 0 or null.
 */
package com.module.news.list.adapter;

import android.content.Context;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.module.news.R;

public class AttsInitHelper {

    public static String imageSizeParam;
    public static int deviceWidth;
    public static int deviceWidthScaledHeight;
    public static int threeImgWidth;
    public static int threeImgHeight;
    public static int channelColumnWidth;
    public static int channelColumnHeight;
    public static int fullWidthChannelWidth;

    public static void initImageSizeParam(Context context) {
        if (imageSizeParam == null) {
            int shareImgWidth = (int) context.getResources().getDimension(R.dimen.width_onelarge);
            int shareImgHeight = (int) context.getResources().getDimension(
                    R.dimen.height_onelarge);

            // The same factor scales width and height, so the query string keeps the aspect ratio
            // of the width_onelarge/height_onelarge dimensions; both products are truncated to
            // int.
            double scale = ImageUtils.Geometric(200, shareImgWidth);

            imageSizeParam = new StringBuilder(35).append("&width=").append(
                    (int) (shareImgWidth * scale)).append("&height=")
                    .append((int) (shareImgHeight * scale)).toString();
        }
    }

    public static void initDeviceWidth(Context context) {
        if (deviceWidth == 0) {
            deviceWidth = DeviceConfig.getDeviceWidth();
            // Height is about 0.562 of the width, and the +0.5 rounds to nearest: width 1080 gives
            // 606.96 + 0.5 = 607.46, which becomes 607.
            deviceWidthScaledHeight = (int) (deviceWidth * 0.562f + 0.5f);
        }
    }
    public static void initThreeImgSize(Context context) {
        if (threeImgWidth == 0) {
            // Three images share the width left after two side margins: with 1080 px and a 30 px
            // margin, (1080 - 60) / 3 = 340 wide and 255 high.
            threeImgWidth = (DeviceConfig.getDeviceWidth()
                    - (int) context.getResources().getDimension(R.dimen.channel_list_margin_three_img)*2)/3;
            threeImgHeight = (int) (threeImgWidth * 0.75);
            
        }
    }

    public static void initChannelColumnSize(Context context) {
        if (channelColumnWidth == 0) {
            channelColumnWidth = (DeviceConfig.getDeviceWidth()
                    - (int) context.getResources().getDimension(R.dimen.channel_list_padding_left_right)*2
                    - DensityUtils.dp2px(context, 3.0f)*2)/3;

            // Widens each column by about a ninth of a column spread over three: width 330 gives
            // (990 + 36) / 3 = 342, then height 256.
            channelColumnWidth = (channelColumnWidth*3 + channelColumnWidth/9)/3;
            channelColumnHeight = (int) (channelColumnWidth * 0.75);

        }
    }

    public static void initFullWidthChannelSize(Context context) {
        if (fullWidthChannelWidth == 0) {
            fullWidthChannelWidth = DeviceConfig.getDeviceWidth()
                    - (int) context.getResources().getDimension(R.dimen.channel_list_padding_left_right)*2;

        }
    }

}
