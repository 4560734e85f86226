package com.module.news.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Hot search words from gateweb/info/getHotWord, kept in memory. The search bars rotate through
 * them a page at a time and the hot-word cards of the feed show them by page index.
 */
public class SearchCache {

    /** Words shown on one hot-word card. */
    public static int defaultCount = 6;

    /** Words shown at once in a search bar. */
    private static final int BAR_COUNT = 3;

    private static SearchCache instance;

    private HotWordResult hotWordResult;
    private String updateTime = "";
    private int allCursor;
    private int videoCursor;

    public static synchronized SearchCache getInstance() {
        if (instance == null) {
            instance = new SearchCache();
        }
        return instance;
    }

    public HotWordResult getHotWordResult() {
        return hotWordResult;
    }

    public String getHotWordId() {
        return hotWordResult != null ? hotWordResult.hotWordId : "";
    }

    public String getCpack() {
        return hotWordResult != null ? hotWordResult.cpack : "";
    }

    /**
     * Requests the words; a successful answer replaces the cache and is passed on, otherwise the
     * cache is kept and onError is called.
     */
    public void loadHotWords(final OnDataLoadCallBack<HotWordResult> callback) {
        XZDataAgent.loadHotWords(updateTime, new IRequestCallback.SimpleRequestCallback<HotWordResult>(callback) {
            @Override
            public Object parseResponse(JSONObject response) {
                HotWordResult result = HotWordResult.parse(response);
                synchronized (SearchCache.this) {
                    hotWordResult = result;
                    allCursor = 0;
                    videoCursor = 0;
                    String time = response.optString("updateTime");
                    if (time.length() > 0) {
                        updateTime = time;
                    }
                }
                return result;
            }
        });
    }

    public synchronized ArrayList<String> nextAllKeywords() {
        ArrayList<HotWord> words = hotWordResult != null ? hotWordResult.allWords : null;
        ArrayList<String> page = page(words, allCursor, BAR_COUNT);
        allCursor += BAR_COUNT;
        return page;
    }

    public synchronized ArrayList<String> nextVideoKeywords() {
        ArrayList<HotWord> words = hotWordResult != null ? hotWordResult.videoWords : null;
        ArrayList<String> page = page(words, videoCursor, BAR_COUNT);
        videoCursor += BAR_COUNT;
        return page;
    }

    public synchronized ArrayList<String> getAllKeywordsPage(int index) {
        return page(hotWordResult != null ? hotWordResult.allWords : null, index * defaultCount, defaultCount);
    }

    public synchronized ArrayList<String> getVideoKeywordsPage(int index) {
        return page(hotWordResult != null ? hotWordResult.videoWords : null, index * defaultCount, defaultCount);
    }

    /**
     * count words starting at start, wrapping round the list; null when there are no words.
     */
    private static ArrayList<String> page(ArrayList<HotWord> words, int start, int count) {
        if (words == null || words.isEmpty()) {
            return null;
        }
        ArrayList<String> page = new ArrayList<>();
        int n = Math.min(count, words.size());
        for (int i = 0; i < n; i++) {
            page.add(words.get((start + i) % words.size()).text);
        }
        return page;
    }

    public static class HotWordResult {
        public int code;
        public String hotWordId = "";
        public String cpack = "";
        public ArrayList<HotWord> allWords = new ArrayList<>();
        public ArrayList<HotWord> videoWords = new ArrayList<>();

        /**
         * data[0] holds the words for all channels, data[1] (when sent) those for video.
         */
        static HotWordResult parse(JSONObject json) {
            HotWordResult result = new HotWordResult();
            result.code = json.optInt("code");
            JSONArray data = json.optJSONArray("data");
            if (data != null && data.length() > 0) {
                JSONObject all = data.optJSONObject(0);
                if (all != null) {
                    result.hotWordId = all.optString("hotWordId");
                    result.cpack = all.optString("cpack");
                    result.allWords = HotWord.parseList(all.optJSONArray("words"));
                }
                JSONObject video = data.length() > 1 ? data.optJSONObject(1) : null;
                result.videoWords = video != null ? HotWord.parseList(video.optJSONArray("words")) : result.allWords;
            }
            return result;
        }
    }

    public static class HotWord implements Parcelable {
        public String text;
        /** 1 hot, 2 new, otherwise no badge. */
        public int flagId;

        public HotWord() {
        }

        protected HotWord(Parcel in) {
            text = in.readString();
            flagId = in.readInt();
        }

        static ArrayList<HotWord> parseList(JSONArray array) {
            ArrayList<HotWord> words = new ArrayList<>();
            if (array == null) {
                return words;
            }
            for (int i = 0; i < array.length(); i++) {
                HotWord word = new HotWord();
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    word.text = obj.optString("text", obj.optString("word"));
                    word.flagId = obj.optInt("flagId");
                } else {
                    word.text = array.optString(i);
                }
                if (word.text != null && word.text.length() > 0) {
                    words.add(word);
                }
            }
            return words;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeInt(flagId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<HotWord> CREATOR = new Creator<HotWord>() {
            @Override
            public HotWord createFromParcel(Parcel in) {
                return new HotWord(in);
            }

            @Override
            public HotWord[] newArray(int size) {
                return new HotWord[size];
            }
        };
    }
}
