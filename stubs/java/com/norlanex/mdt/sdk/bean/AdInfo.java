// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): the texts of a loaded native ad.
package com.norlanex.mdt.sdk.bean;

public class AdInfo {
    private String title;
    private String desc;
    private String callToActionText;

    public AdInfo(String title, String desc, String callToActionText) {
        this.title = title;
        this.desc = desc;
        this.callToActionText = callToActionText;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }
}
