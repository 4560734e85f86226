/*
 * Keeps per-language interest keywords and a per-language "already submitted" flag, reading both
 * from shared preferences into in-memory maps keyed by the language name. Read and share counters
 * set bits in pendingFlags, and shouldShowPrompt consumes one bit per call, prompting only when
 * nothing was submitted and keywords exist. fetchInterestKeywords sends the stored version to the
 * server and asynchronously writes back version, keywords and submitted state. It updates
 * submittedCache but not keywordCache. reset clears every field and drops the singleton.
 */
package com.module.news.interest;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.news.interest.model.InterestKeyword;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestKeywordsManager {

    /**
     * reset sets this back to null, so the next getInstance builds a fresh manager.
     */
    private static InterestKeywordsManager instance;

    public static InterestKeywordsManager getInstance() {
        if (instance == null) {
            instance = new InterestKeywordsManager();
        }
        return instance;
    }

    /**
     * Filled only when stored JSON parses, so a language with no stored data is read from storage
     * again on every call.
     */
    private Map<String, List<InterestKeyword>> keywordCache = new HashMap<>();
    private Map<String, Boolean> submittedCache = new HashMap<>();
    private int readCount;
    private int shareCount;
    /**
     * Bit 0x1 is set on the second read and bit 0x4 on the tenth share; shouldShowPrompt clears
     * each bit as it consumes it.
     */
    private int pendingFlags;
    /**
     * Once true, shouldShowPrompt returns false without reading storage, until reset.
     */
    private boolean feedbackSubmitted;

    private InterestKeywordsManager() {

    }

    /**
     * 指定上下文是否有兴趣数据
     */
    public boolean hasKeywords(@NonNull Context context) {
        return getKeywords(context).size() > 0;
    }

    @NonNull
    public List<InterestKeyword> getKeywords(@NonNull Context context) {
        // A null context yields a new empty list that is not cached.
        if (context == null) {
            return new ArrayList<>();
        }
        String languageName = LanguageSetting.getLanguageName(context);
        if (keywordCache.containsKey(languageName)) {
            // Returns the cached list itself, so every caller for the same language shares one
            // instance.
            return keywordCache.get(languageName);
        }
        List<InterestKeyword> keywords = new ArrayList<>();
        String key = "interest_data_" + languageName;
        String dataStr = SharedPreferenceStorage.getString(context, key);
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                JSONArray dataJsonArray = new JSONArray(dataStr);
                keywords.addAll(InterestKeyword.parseKeywords(dataJsonArray));
                // Any array that parses is cached, even one that yields no keywords. A parse
                // failure caches nothing and returns an empty list.
                keywordCache.put(languageName, keywords);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return keywords;
    }

    /**
     * 指定上下文是否上传过兴趣标签
     */
    public boolean isFeedbackSubmitted(@NonNull Context context) {
        if (context == null) {
            return false;
        }
        String languageName = LanguageSetting.getLanguageName(context);
        if (submittedCache.containsKey(languageName)) {
            // The Boolean is unboxed; it is only ever stored from a primitive, so it is never
            // null.
            return submittedCache.get(languageName);
        }
        String key = "interest_feedback_submitted_" + languageName;
        boolean tmp = SharedPreferenceStorage.getBoolean(context, key);
        submittedCache.put(languageName, tmp);
        return tmp;
    }

    public void onNewsRead() {
        readCount++;
        // Only the exact second read sets the bit, so the prompt trigger fires once per counter
        // run until reset.
        if (readCount == 2) {
            pendingFlags |= 0x1;
        }
    }

    public void onNewsShared() {
        shareCount++;
        // Same pattern for shares: only the tenth share sets bit 0x4.
        if (shareCount == 10) {
            pendingFlags |= 0x4;
        }
    }

    /**
     * 标记用户已经提交过兴趣标签
     */
    public void markFeedbackSubmitted() {
        // The memory flag changes at once, while the storage write is asynchronous.
        feedbackSubmitted = true;
        String languageName = LanguageSetting.getLanguageName(BaseMainApplication.getInstance());
        String key = "interest_feedback_submitted_" + languageName;
        SharedPreferenceStorage.putBooleanAsync(BaseMainApplication.getInstance(), key, true);
        submittedCache.put(languageName, true);
    }

    /**
     * 指定上下文是否需要提示选择兴趣标签
     * @param context 决定获取该语言环境的兴趣标签
     */
    public boolean shouldShowPrompt(@NonNull Context context) {
        if (feedbackSubmitted || context == null) {
            return false;
        }
        feedbackSubmitted = isFeedbackSubmitted(context);
        if(feedbackSubmitted) {
            // 已经提交过，不需要提示
            return false;
        }
        // When both bits are pending, 0x1 is consumed first and 0x4 waits for a later call. For
        // example, flags 0x5 answer this call and leave 0x4 behind.
        if((pendingFlags & 0x1) == 0x1) {
            pendingFlags &= ~0x1;
            // 有数据才提示
            return hasKeywords(context);
        } else if((pendingFlags & 0x4) == 0x4) {
            pendingFlags &= ~0x4;
            // 有数据才提示
            return hasKeywords(context);
        }

        return false;
    }

    public void fetchInterestKeywords() {
        final String languageName = LanguageSetting.getLanguageName(BaseMainApplication.getInstance());
        String ver = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(),
                "interest_ver_" + languageName);
        // A missing stored version is sent as "0".
        XZDataAgent.loadInterestConfig(TextUtils.isEmpty(ver) ? "0" : ver, new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                JSONObject response = (JSONObject) result.getData();
                if (response == null) {
                    return;
                }
                int code = response.optInt("code");
                // optInt returns 0 when "code" is absent, so such a response is ignored like any
                // other non-200 code.
                if (code != 200) {
                    return;
                }
                // {"code":200, "isSubmit":1/0}
                if (response.has("isSubmit")) {
                    int isSubmitted = response.optInt("isSubmit");
                    // Only 1 marks the language as submitted, and it does not touch the
                    // feedbackSubmitted field; 0 leaves earlier state as it was.
                    if (isSubmitted == 1) {
                        String key = "interest_feedback_submitted_" + languageName;
                        SharedPreferenceStorage.putBooleanAsync(
                                BaseMainApplication.getInstance(), key, true);
                        submittedCache.put(languageName, true);
                    }
                }
                if (response.has("ver")) {
                    String version = response.optString("ver");
                    // Keywords are saved only alongside a non-empty version. A missing or empty
                    // "data" array still lets the version advance and keeps the older keywords.
                    if (!TextUtils.isEmpty(version)) {
                        SharedPreferenceStorage.putStringAsync(
                                BaseMainApplication.getInstance(), "interest_ver_" + languageName,
                                version);
                        if (response.has("data")) {
                            JSONArray data = response.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                // keywordCache is not refreshed, so getKeywords sees this data
                                // only for a language it has not cached yet.
                                SharedPreferenceStorage.putStringAsync(
                                        BaseMainApplication.getInstance(),
                                        "interest_data_" + languageName, data.toString());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int code, JSONObject response, String msg) {
                LogFactory.createLog().e("获取兴趣失败：" + msg);
            }

            @Override
            public Object parseResponse(JSONObject response) {
                // The raw JSON object is returned, and onResult casts result.getData() back to
                // JSONObject.
                return response;
            }
        });
    }

    public void reset() {
        readCount = 0;
        shareCount = 0;
        pendingFlags = 0;
        keywordCache.clear();
        submittedCache.clear();
        feedbackSubmitted = false;
        // Other references to the old object still see it with all state cleared.
        instance = null;
    }

}
