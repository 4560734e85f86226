/*
 * Contract for recording a named analytics event against a Context.
 */
package com.open.appwall.webview;

import android.content.Context;

public interface IEventAnalysis {

    void recordEvent(Context context, String key);

}
