// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): the view that shows a native ad's icon.
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdIconView extends RelativeLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
