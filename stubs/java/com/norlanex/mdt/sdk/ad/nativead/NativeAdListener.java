// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): native ad events.
package com.norlanex.mdt.sdk.ad.nativead;

import com.norlanex.mdt.sdk.bean.AdInfo;

public interface NativeAdListener {
    void onAdReady(AdInfo info);

    void onAdClicked();

    void onAdFailed(int errorCode);
}
