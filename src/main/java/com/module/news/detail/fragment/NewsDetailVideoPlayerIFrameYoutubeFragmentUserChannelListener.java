/*
 * Adds the user's channel list, unless null, to the userInterests of the owning iframe YouTube
 * fragment, which must be assigned to the fragment field beforehand.
 */
package com.module.news.detail.fragment;

import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;

import java.util.ArrayList;

class NewsDetailVideoPlayerIFrameYoutubeFragmentUserChannelListener extends InterestTools.IGetChannelListenerAdapter {

    NewsDetailVideoPlayerIFrameYoutubeFragment fragment;

    @Override
    public void onUserChannels(ArrayList<UserInterest> userInterests) {
        if (userInterests != null) {
            fragment.userInterests.addAll(userInterests);
        }
    }
}
