// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): the view that shows a native ad's media.
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
