/*
 * Appends the full channel list, when not null, to the candidateInterests of the owning iframe
 * YouTube fragment; the fragment field must be set before the callback fires.
 */
package com.module.news.detail.fragment;

import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;

import java.util.ArrayList;

class NewsDetailVideoPlayerIFrameYoutubeFragmentAllChannelListener extends InterestTools.IGetChannelListenerAdapter {

    NewsDetailVideoPlayerIFrameYoutubeFragment fragment;

    @Override
    public void onAllChannels(ArrayList<UserInterest> interests) {
        if (interests != null) {
            fragment.candidateInterests.addAll(interests);
        }
    }
}
