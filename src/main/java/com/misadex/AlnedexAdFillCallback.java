/*
 * Receives the result of an ad fill request: either a list of loaded AdModel objects or a failure.
 */
package com.misadex;

import java.util.ArrayList;

//广告填充回调
public interface AlnedexAdFillCallback {
    void onAdsLoaded(ArrayList<AdModel> result);
    void onAdFailed();
}
