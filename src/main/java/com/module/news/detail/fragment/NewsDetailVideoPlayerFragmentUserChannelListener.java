/*
 * Adds the user's own channel list, when not null, to the owning video player fragment's
 * subscribedInterests; the fragment field must be set before the callback arrives.
 */
package com.module.news.detail.fragment;

import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;

import java.util.ArrayList;

class NewsDetailVideoPlayerFragmentUserChannelListener extends InterestTools.IGetChannelListenerAdapter {

    NewsDetailVideoPlayerFragment fragment;

    @Override
    public void onUserChannels(ArrayList<UserInterest> userInterests) {
        if (userInterests != null) {
            fragment.subscribedInterests.addAll(userInterests);
        }
    }
}
