/*
 * Collects the full channel list from the interest-channel callback into the owning video player
 * fragment's allInterests, skipping a null delivery; fragment must be set first.
 */
package com.module.news.detail.fragment;

import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;

import java.util.ArrayList;

class NewsDetailVideoPlayerFragmentAllChannelListener extends InterestTools.IGetChannelListenerAdapter {

    NewsDetailVideoPlayerFragment fragment;

    @Override
    public void onAllChannels(ArrayList<UserInterest> interests) {
        if (interests != null) {
            fragment.allInterests.addAll(interests);
        }
    }
}
