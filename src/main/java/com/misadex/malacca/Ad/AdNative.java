/*
 * Loads native ads through XZADRequest, binds a view so that a click navigates and pings the ad's
 * click trackers, and reports a show after a per-ad delay. A caller sets an OnAdLisener, calls
 * start to fetch, and receives the parsed Ads list in onAdLoaded. It then calls registerView and
 * showDelayed for each ad it displays, and unregisterView or cancelPendingShow when it stops. Show
 * and click both walk the ad's EventTrack list and ping each matching report URL, appending
 * scenario and a trimmed time when the track's eventSource is "1". Every path goes through the
 * shared listener: without one, load results are dropped and clicks do nothing.
 */
package com.misadex.malacca.Ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.malacca.Ad.model.Ads;
import com.misadex.malacca.Ad.model.EventTrack;
import com.misadex.malacca.XZADRequest;
import com.misadex.malacca.XZADSDKManager;
import com.misadex.malacca.net.BaseRsp;
import com.misadex.malacca.net.IAdRequestListener;
import com.alnedex.core.log.LogFactory;

import java.util.List;

import org.json.JSONObject;

/**
 * description: Ad模块Native广告的实现类
 */

public class AdNative implements AlnedexAd {
    /**
     * Request parameters; start refuses to fetch unless this is non-null and isValid returns true.
     */
    private AdParm adParm;
    private OnAdLisener listener;
    /**
     * Context used for the ad request, the pings and openUri; openInWebView uses the context
     * passed to it instead.
     */
    private Context context;
    private boolean showing = false;
    /**
     * Created without a Looper argument, so posted shows run on the thread that built this object,
     * which must have a Looper; cancelPendingShow clears everything queued here.
     */
    private Handler handler = new Handler();
    /**
     * Set by reportShow to the scenario of the most recent show; the click handler uses its own
     * scenario parameter instead.
     */
    private String scenario;

    /**
     * Leaves adParm null, so a later start reports "AdParm is Empty" to the listener.
     */
    public AdNative() {
    }

    public AdNative(Context context, AdParm adParm) {
        this.adParm = adParm;
        this.context = context;
    }

    public void setAdListener(OnAdLisener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any click listener already on view; serverTime is a millisecond count in text, and
     * its last three characters are dropped to form event_time.
     */
    public void registerView(View view,final Ads ads,final String scenario,final String serverTime) {
        if(view == null){
            LogFactory.createLog().e("registerView view is null");
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a listener and an ad are required; otherwise a click performs no navigation
                // and no tracking, only a log line.
                if (listener != null && ads != null) {

                    listener.onAdClicked(ads);

                    // 跳转
                    if (ads.linkTypeObj != null) {
                        // linkType is matched against two exact strings: one opens the URL in the
                        // in-app web activity, the other hands it to the system with a VIEW
                        // intent; any other value navigates nowhere.
                        if ("0x00000002".equals(ads.linkType)) {
                            openInWebView(v.getContext(), ads.linkTypeObj.url);
                        } else if ("0x00000004".equals(ads.linkType)) {
                            openUri(ads.linkTypeObj.url);
                        }
                    }

                    List<EventTrack> eventTrack = ads.eventTrack;
                    if (eventTrack != null && eventTrack.size() > 0) {
                        for (int i = 0; i < eventTrack.size(); i++) {
                            EventTrack track = eventTrack.get(i);
                            // Only tracks of type "2" are pinged on click; every other track,
                            // including the show tracks handled by reportShow, logs an error line.
                            if ("2".equals(track.eventType)) {
                                // XZADSDKManager.appContext serves only as a gate here; the ping
                                // itself uses this object's context.
                                if (XZADSDKManager.appContext != null) {
                                    LogFactory.createLog().i("click type : 2");
                                    StringBuilder stringBuilder = new StringBuilder(track.reportUrl);
                                    String showTime = "";
                                    // Example: "123456789" becomes "123456", turning milliseconds
                                    // into seconds; a value of three characters or fewer leaves
                                    // event_time empty.
                                    if (!TextUtils.isEmpty(serverTime) && serverTime.length() > 3) {
                                        showTime = serverTime.substring(0,serverTime.length() - 3);
                                    }

                                    // scenario and event_time are appended only for tracks whose
                                    // eventSource is "1"; other URLs are pinged unchanged.
                                    if ("1".equals(track.eventSource)){
                                        stringBuilder.append("&scenario=");
                                        stringBuilder.append(scenario);
                                        stringBuilder.append("&event_time=");
                                        stringBuilder.append(showTime);
                                    }

                                    XZADRequest.getInstance(context).pingUrl(stringBuilder.toString());
                                } else {
                                    LogFactory.createLog().i("click type context is null ");
                                }
                            } else {
                                LogFactory.createLog().i("click type error");
                            }
                        }
                    }
                    LogFactory.createLog().i("Malacca click");
                }else{
                    LogFactory.createLog().i("Malacca click is error");
                }
            }
        });

        // 子节点都设置为不可点击，以便触发父视图的点击监听
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setClickableTree(viewGroup.getChildAt(i), false);
            }
        }
    }

    /**
     * Sets view to b and every descendant to false regardless of b, recursing depth-first;
     * registerView passes false for each direct child, so the whole subtree stops taking clicks.
     */
    private void setClickableTree(View view, boolean b) {
        view.setClickable(b);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setClickableTree(viewGroup.getChildAt(i), false);
            }
        }
    }

    /**
     * Only removes the click listener: children stay non-clickable and a show queued by
     * showDelayed still fires unless cancelPendingShow is also called.
     */
    public void unregisterView(View view) {
        LogFactory.createLog().i("Malacca unregister");
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    /**
     * 延迟上报曝光
     * @param adModel
     * @param ads
     */
    public void showDelayed(final AdModel adModel, final Ads ads){
        // ads.edmms is the delay in milliseconds, so the show counts only if the ad stays up long
        // enough that cancelPendingShow does not remove it; ads must be non-null here because
        // edmms is read at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportShow(ads,adModel);
            }
        },ads.edmms);
    }

    public void cancelPendingShow(){
        // Passing null removes every callback and message on this handler, so all pending shows of
        // this instance are dropped, not just those of one ad.
        handler.removeCallbacksAndMessages(null);
        LogFactory.createLog().i("unMalaccaShow");
    }


    /**
     * Pings every show track, calls onAdShown with the full millisecond serverTime from adModel,
     * then marks the ad shown; adModel must be non-null because its scenario is read first.
     */
    private void reportShow(Ads ads,AdModel adModel) {
        LogFactory.createLog().i("onMalaccaShow");
        scenario = adModel.scenario;
        if (ads != null) {

            List<EventTrack> eventTrack = ads.eventTrack;
            if (eventTrack != null && eventTrack.size() > 0) {
                for (int i = 0; i < eventTrack.size(); i++) {
                    EventTrack track = eventTrack.get(i);
                    // Type "1" tracks are show trackers.
                    if ("1".equals(track.eventType)) {
                        if (XZADSDKManager.appContext != null) {
                            StringBuilder stringBuilder = new StringBuilder(track.reportUrl);
                            // The time comes from adModel, not from the ad, and is trimmed as on
                            // click: 123456789 gives 123456.
                            String serverTime = ""+adModel.serverTime;
                            String showTime = "";
                            if (!TextUtils.isEmpty(serverTime) && serverTime.length() > 3) {
                                showTime = serverTime.substring(0,serverTime.length() - 3);
                            }

                            if ("1".equals(track.eventSource)){
                                stringBuilder.append("&scenario=");
                                stringBuilder.append(adModel.scenario);
                                stringBuilder.append("&event_time=");
                                stringBuilder.append(showTime);
                            }
                            XZADRequest.getInstance(context).pingUrl(stringBuilder.toString());
                            LogFactory.createLog().i("show type : 1");
                            LogFactory.createLog().i("show url : " + stringBuilder.toString());
                        } else {
                            LogFactory.createLog().i("show type context is null ");
                        }
                    } else if(!"8".equals(track.eventType)){
                        LogFactory.createLog().i("show type error");
                    }
                }
            }
            LogFactory.createLog().i("Malacca show");
            if (listener != null) {
                listener.onAdShown(adModel.scenario,""+adModel.serverTime,ads.adId);
            }
            // isShow is set only on this path, after the listener returns.
            ads.isShow = true;
        }else{
            LogFactory.createLog().i("Malacca show is error");
        }
    }

    public void testShow() {
    }

    /**
     * Invalid parameters are reported to the listener synchronously inside this call; valid ones
     * start a single request whose callbacks report later.
     */
    public void start() {
        if(adParm == null || !adParm.isValid()){
            if (listener != null) {
                listener.onAdFailed("AdParm is Empty");
            }
            LogFactory.createLog().i("AdNative AdParm is null or this param is null");
        }else{
            XZADRequest.getInstance(context).requestAd(context, adParm, new IAdRequestListener() {
                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    // Takes the "ads" field as a string; parseList returns an empty list when that
                    // string is not a valid JSON array.
                    return Ads.parseList(jsonObject.optString("ads"));
                }

                @Override
                public void onSuccess(BaseRsp baseRsp) {
                    // Casts the response data back to the list type built by parseResponse; an
                    // empty list is reported as the "no fill" failure.
                    List<Ads> ads = (List<Ads>) baseRsp.getData();
                    if (listener != null) {
                        if (ads.size() > 0) {
                            listener.onAdLoaded(ads);
                        } else {
                            listener.onAdFailed("no fill");
                        }
                    }
                }

                @Override
                public void onFailure(int erroCode, JSONObject jsonObject, String responseString) {
                    LogFactory.createLog().i("response onFail : " + responseString);
                    if(listener != null){
                        // The raw response text becomes the failure reason; erroCode is not passed
                        // on.
                        listener.onAdFailed(responseString);
                    }
                }
            });
        }
    }

    /**
     * Empty input is logged and ignored; only ActivityNotFoundException is caught, and NEW_TASK is
     * added because the stored context may not be an Activity.
     */
    public void openUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            LogFactory.createLog().i("uri is null");
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Targets a web activity resolved by class name at runtime and passes the URL with a true
     * isFromLock extra; a failed class lookup is only logged.
     */
    public void openInWebView(final Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            LogFactory.createLog().i("uri is null");
            return;
        }
        try {
            final Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("isFromLock",true);
            try {
                intent.setClass(context, Class.forName("com.alnedex.xiaozhi.setting.CommonWebActivity"));
            } catch (Exception e) {
                e.printStackTrace();
                LogFactory.createLog().e("start com.alnedex.xiaozhi.setting.CommonWebActivity exception");
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogFactory.createLog().e(e.toString());
        }
    }
}
