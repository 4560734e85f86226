/*
 * Loads, saves and uploads lists of UserInterest channels for three sets: the user's own channels,
 * video channels and all channels. Each load method tries the JSON saved in
 * SharedPreferenceStorage first, then a language-specific bundled asset, then an empty list, and
 * passes the result to an optional listener. Saved data lives under keys built from the current
 * language code, so each language has its own stored lists, upload flag and red point count. The
 * upload path records success or failure in a flag that uploadLocalChannelsIfNeeded checks later.
 */
package com.module.base.channel.interest;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestTools {

    public static boolean userChannelEnabled = true;
    public static boolean videoChannelEnabled = true;
    public static boolean allChannelEnabled = true;


    /**
     * Never returns null: a missing or unreadable saved list falls back to the asset, and a
     * missing asset falls back to a new empty list. The listener is called synchronously with the
     * same list that is returned.
     */
    public static ArrayList<UserInterest> loadUserChannels(Context context, IGetChannelListener listener) {
        ArrayList<UserInterest> chs = null;
        LogFactory.createLog().i("getUserChannel --------------");
        // Stored data first, bundled asset as fallback
        chs = loadUserChannelsFromLocal(context);
        // The parser returns null for an empty "data" array as well as for bad JSON, so an empty
        // saved list also falls back to the asset.
        if (chs == null)
            chs = loadUserChannelsFromAsset(context);
        if (chs == null) {
            chs = new ArrayList<>();
        }
        if (listener != null) {
            listener.onUserChannels(chs);
        }
        return chs;
    }

    /**
     * Opens "<language code>_user_channel.json" from the app assets, for example
     * "en_user_channel.json", and parses it as an object holding a "data" array. Any I/O or JSON
     * error is printed and yields null, and the finally block closes the stream either way.
     */
    public static ArrayList<UserInterest> loadUserChannelsFromAsset(Context context) {
        LogFactory.createLog().i("getUserChannel from Asset");
        ArrayList<UserInterest> chs = null;
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        try {
            in = assetManager.open(LanguageSetting.getLanguageCode(context.getApplicationContext()) + "_user_channel.json");
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            chs = UserInterest.Parser.parseFromJsonObject(new JSONObject(new String(bytes, "utf-8")));
            return chs;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Reads the string written by saveUserChannels or saveUserChannelResponse under this
     * language's user data key. An empty or missing string, malformed JSON, or a "data" array with
     * no named entries gives null.
     */
    public static ArrayList<UserInterest> loadUserChannelsFromLocal(Context context) {
        LogFactory.createLog().i("getUserChannel from Local");
        String jsonStr = SharedPreferenceStorage.getString(context, getUserChannelDataKey(context));
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return UserInterest.Parser.parseFromJsonObject(new JSONObject(jsonStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Saves a server response only when its "code" is 200 and it carries "ch_ver". optInt gives 0
     * when "code" is absent, so such a response is ignored. The version and the full response
     * string go into two separate preference entries, and the data is later read back through its
     * "data" array.
     */
    public static void saveUserChannelResponse(Context context, JSONObject json) {
        try {
            if (json == null || json.optInt("code") != 200)
                return;
            if (json.has("ch_ver")) {
                String ver = json.optString("ch_ver");
                SharedPreferenceStorage.putString(context, getUserChannelVersionKey(context), ver);
                SharedPreferenceStorage.putString(context, getUserChannelDataKey(context), json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the saved user list in the same {"data": [...]} shape a server response has, so
     * loadUserChannelsFromLocal can parse either one. A null or empty list returns without writing
     * and leaves the previous data in place; the version key is not touched.
     */
    public static void saveUserChannels(Context context, List<UserInterest> chs) {
        try {
            if (chs == null || chs.size() <= 0)
                return;
            JSONArray jsonArray = new JSONArray();
            int seq = 0;
            for (int i = 0; i < chs.size(); ++i) {
                UserInterest ui = chs.get(i);
                // Null entries and entries with an empty name are dropped. seq counts only the
                // kept entries, so [A, null, B] is saved as A with seq 0 and B with seq 1, and
                // list order becomes the saved order.
                if (ui == null)
                    continue;
                JSONObject json = new JSONObject();
                if (TextUtils.isEmpty(ui.name))
                    continue;
                json.put("name", ui.name);
                json.put("id", ui.id);
                json.put("seq", seq++);
                json.put("scenario", ui.scenario);
                json.put("flag", ui.flag);
                // Empty optional icon and ad fields are left out rather than written as empty
                // strings, so the parser leaves them null on reload.
                if (!TextUtils.isEmpty(ui.sicon)) {
                    json.put("sicon", ui.sicon);
                }
                if (!TextUtils.isEmpty(ui.unsicon)) {
                    json.put("unsicon", ui.unsicon);
                }
                if (!TextUtils.isEmpty(ui.adUnitId)) {
                    json.put("adUnitId", ui.adUnitId);
                }
                jsonArray.put(json);
            }

            JSONObject response = new JSONObject();
            response.put("data", jsonArray);
            SharedPreferenceStorage.putString(context, getUserChannelDataKey(context), response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same local, then asset, then empty-list chain as loadUserChannels, for the video
     * set, and reports through onVideoChannels.
     */
    public static ArrayList<UserInterest> loadVideoChannels(Context context, IGetChannelListener listener) {
        ArrayList<UserInterest> chs = null;
        LogFactory.createLog().i("getVideoChannel --------------");
        // Stored data first, bundled asset as fallback
        chs = loadVideoChannelsFromLocal(context);
        if (chs == null)
            chs = loadVideoChannelsFromAsset(context);
        if (chs == null) {
            chs = new ArrayList<>();
        }
        if (listener != null) {
            listener.onVideoChannels(chs);
        }
        return chs;
    }

    /**
     * Reads "<language code>_video_channel.json" with the same single-read, UTF-8 and
     * null-on-error handling as the user asset loader.
     */
    public static ArrayList<UserInterest> loadVideoChannelsFromAsset(Context context) {
        LogFactory.createLog().i("getVideoChannel from Asset");
        ArrayList<UserInterest> chs = null;
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        try {

            in = assetManager.open(LanguageSetting.getLanguageCode(context.getApplicationContext()) + "_video_channel.json");
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            chs = UserInterest.Parser.parseFromJsonObject(new JSONObject(new String(bytes, "utf-8")));
            return chs;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Parses the saved video list from the video data key. It returns null on an empty string, bad
     * JSON or no named entries.
     */
    public static ArrayList<UserInterest> loadVideoChannelsFromLocal(Context context) {
        LogFactory.createLog().i("getVideoChannel from Local");
        String jsonStr = SharedPreferenceStorage.getString(context, getVideoChannelDataKey(context));
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return UserInterest.Parser.parseFromJsonObject(new JSONObject(jsonStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the same fallback chain for the full channel set and reports through onAllChannels.
     */
    public static ArrayList<UserInterest> loadAllChannels(Context context, IGetChannelListener listener) {
        ArrayList<UserInterest> chs = null;
        LogFactory.createLog().i("getAllChannel --------------");
        // Stored data first, bundled asset as fallback
        chs = loadAllChannelsFromLocal(context);
        if (chs == null)
            chs = loadAllChannelsFromAsset(context);
        if (chs == null) {
            chs = new ArrayList<>();
        }
        if (listener != null) {
            listener.onAllChannels(chs);
        }
        return chs;
    }

    /**
     * Reads "<language code>_all_channel.json"; errors are printed and give null.
     */
    public static ArrayList<UserInterest> loadAllChannelsFromAsset(Context context) {
        LogFactory.createLog().i("getAllChannel from Asset");
        ArrayList<UserInterest> chs = null;
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        try {
            in = assetManager.open(LanguageSetting.getLanguageCode(context.getApplicationContext()) + "_all_channel.json");
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            chs = UserInterest.Parser.parseFromJsonObject(new JSONObject(new String(bytes, "utf-8")));
            return chs;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Parses the saved full list. A null result sends loadAllChannels on to the asset.
     */
    public static ArrayList<UserInterest> loadAllChannelsFromLocal(Context context) {
        LogFactory.createLog().i("getAllChannel from Local");
        String jsonStr = SharedPreferenceStorage.getString(context, getAllChannelDataKey(context));
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return UserInterest.Parser.parseFromJsonObject(new JSONObject(jsonStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Works like saveUserChannelResponse but for the full set. Because it uses has plus getInt, a
     * non-numeric "code" throws and the catch block drops the response.
     */
    public static void saveAllChannelResponse(Context context, JSONObject json) {
        try {
            if (json == null || !json.has("code") || json.getInt("code") != 200)
                return;
            if (json.has("ch_ver")) {
                String ver = json.optString("ch_ver");
                SharedPreferenceStorage.putString(context, getAllChannelVersionKey(context), ver);
                SharedPreferenceStorage.putString(context, getAllChannelDataKey(context), json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the channels in the full set that match no user channel, where a match means an
     * equal scenario or an equal name. Both lists come from the load methods with a null listener,
     * so only onNewChannels fires. Example: a full set [news, sport, tech] against a user set
     * holding news plus an entry with sport's scenario under another name gives [tech].
     */
    public static ArrayList<UserInterest> loadNewChannels(Context context, IGetChannelListener callback) {
        ArrayList<UserInterest> newChannels = new ArrayList<>();
        ArrayList<UserInterest> channels = loadAllChannels(context, null);
        ArrayList<UserInterest> userChs = loadUserChannels(context, null);
        for (UserInterest uch : channels) {
            boolean isNew = true;
            // Null user entries are skipped, and the first match stops the inner loop.
            for (UserInterest vch : userChs) {
                if (vch == null)
                    continue;
                if (vch.scenario.equals(uch.scenario)
                        || vch.name.equals(uch.name)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                newChannels.add(uch);
            }
        }
        if (callback != null) {
            callback.onNewChannels(newChannels);
        }
        return newChannels;
    }

    /**
     * Counts red points and stores the total under the red point key, replacing the previous
     * value. A full-set channel matched in userChs (same scenario or name) adds one for each
     * matching user entry where either side has flag 2. An unmatched channel adds one when its
     * flag is above 0. Example: X unmatched with flag 1, plus Y with flag 0 matched by a user
     * entry with flag 2, gives 2.
     */
    public static void updateRedPointCount(Context context, ArrayList<UserInterest> channels, ArrayList<UserInterest> userChs) {
        //0:不显示红点，1:只显示频道红点，2:显示频道+增加了新资讯源的频道红点
        int redPointCount = 0;
        for (UserInterest uch : channels) {
            boolean isNew = true;
            for (UserInterest vch : userChs) {
                if (vch == null)
                    continue;
                // There is no break here, so a channel that matches two user entries can count
                // twice.
                if (vch.scenario.equals(uch.scenario)
                        || vch.name.equals(uch.name)) {
                    if (uch.flag == 2 || vch.flag == 2) {
                        redPointCount++;
                        LogFactory.createLog().i("redPointCount flag 2: " + uch.name + uch.flag);
                    }
                    isNew = false;
                }
            }
            if (isNew && uch.flag > 0) {
                redPointCount++;
                LogFactory.createLog().i("redPointCount flag > 0: " + uch.name + uch.flag);
            }
        }
        SharedPreferenceStorage.putInt(context, getRedPointCountKey(context), redPointCount);
    }

    /**
     * Lowers the stored count by one but never below 0. A count of 0 is left as is, with no write.
     */
    public static void decrementRedPointCount(Context context) {
        String key = getRedPointCountKey(context);
        int redPointCount = SharedPreferenceStorage.getInt(context, key);
        if (redPointCount > 0) {
            redPointCount--;
            SharedPreferenceStorage.putInt(context, key, redPointCount);
        }
    }

    /**
     * Encodes the list with toChannelJson and sends it. A null or empty list is sent as a null
     * string.
     */
    public static void uploadUserChannels(Context context, List<UserInterest> userChannels) {
        postChannelJson(context, toChannelJson(userChannels));
    }

    /**
     * Sends the encoded list through XZDataAgent.updateUserChannels. The callbacks record success
     * or failure in the upload flag using the application context, and they do nothing if context
     * is null. parseResponse hands back the raw JSON unchanged.
     */
    public static void postChannelJson(final Context context, String json) {
        XZDataAgent.updateUserChannels(json, new IRequestCallback() {
            @Override
            public void onResult(Result l) {
                if (context == null)
                    return;
                InterestTools.setChannelUploaded(context.getApplicationContext(), true);
            }

            @Override
            public void onError(int code, JSONObject requestBody, String error) {
                if (context == null)
                    return;
                InterestTools.setChannelUploaded(context.getApplicationContext(), false);
            }

            @Override
            public Object parseResponse(JSONObject o) {
                return o;
            }
        });
    }

    /**
     * Resends the saved user list when the last upload was recorded as failed. isChannelUploaded
     * defaults to true, so this does nothing until an onError has written false. A later onResult
     * sets the flag back to true.
     */
    public static void uploadLocalChannelsIfNeeded(Context context) {
        if (!isChannelUploaded(context)) {
            ArrayList<UserInterest> localChannels = loadUserChannelsFromLocal(context);
            if (localChannels != null) {
                uploadUserChannels(context.getApplicationContext(), localChannels);
            }
        }
    }

    /**
     * Defaults to true when no upload result has been recorded for this language.
     */
    public static boolean isChannelUploaded(Context context) {
        return SharedPreferenceStorage.getBoolean(context, getUpdateResultKey(context), true);
    }

    public static void setChannelUploaded(Context context, boolean channelUploaded) {
        SharedPreferenceStorage.putBoolean(context, getUpdateResultKey(context), channelUploaded);
    }


    /**
     * Builds the upload payload: a bare JSON array, not wrapped in "data". It uses the same
     * per-entry rules as saveUserChannels but leaves out flag, then Base64-encodes the string. It
     * returns null for a null or empty list or on an exception. A list of only nameless entries
     * gives the encoded "[]".
     */
    public static String toChannelJson(List<UserInterest> chs) {
        try {
            if (chs == null || chs.size() <= 0)
                return null;
            JSONArray jsonArray = new JSONArray();
            int seq = 0;
            for (int i = 0; i < chs.size(); ++i) {
                UserInterest ui = chs.get(i);
                if (ui == null)
                    continue;
                JSONObject json = new JSONObject();
                if (TextUtils.isEmpty(ui.name))
                    continue;
                json.put("name", ui.name);
                json.put("id", ui.id);
                json.put("seq", seq++);
                json.put("scenario", ui.scenario);
                if (!TextUtils.isEmpty(ui.sicon)) {
                    json.put("sicon", ui.sicon);
                }
                if (!TextUtils.isEmpty(ui.unsicon)) {
                    json.put("unsicon", ui.unsicon);
                }
                if (!TextUtils.isEmpty(ui.adUnitId)) {
                    json.put("adUnitId", ui.adUnitId);
                }
                jsonArray.put(json);
            }

            String channelJson = jsonArray.toString();
            return Base64Code.encode(channelJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to "en" when no language code is set. The asset loaders call LanguageSetting
     * directly, so only the preference keys use this fallback.
     */
    private static String getLanguage(Context context) {
        String language = LanguageSetting.getLanguageCode(context.getApplicationContext());
        return TextUtils.isEmpty(language) ? "en" : language;
    }


    /**
     * Joins the language and the tags with no separator and skips null tags, so "en" with
     * "_user_channel" and "data" gives "en_user_channeldata". The capacity is summed first so the
     * builder does not need to grow.
     */
    private static String buildKey(Context context, String... tags) {
        String language = getLanguage(context);
        int expectedCapacity = language.length();
        for (int i = 0; i < tags.length; ++i) {
            if (tags[i] != null) {
                expectedCapacity += tags[i].length();
            }
        }

        StringBuilder s = new StringBuilder(expectedCapacity);
        s.append(language);
        for (int i = 0; i < tags.length; ++i) {
            if (tags[i] != null) {
                s.append(tags[i]);
            }
        }
        return s.toString();
    }


    public static String getRedPointCountKey(Context context) {
        return buildKey(context, "_red_point_count");
    }

    public static String getUserChannelTimeKey(Context context) {
        return buildKey(context, "_user_channel", "time");
    }

    public static String getAllChannelTimeKey(Context context) {
        return buildKey(context, "_all_channel", "time");
    }

    public static String getUserChannelVersionKey(Context context) {
        return buildKey(context, "_user_channel", "ch_ver");
    }

    public static String getAllChannelVersionKey(Context context) {
        return buildKey(context, "_all_channel", "ch_ver");
    }

    public static String getUserChannelDataKey(Context context) {
        return buildKey(context, "_user_channel", "data");
    }

    public static String getVideoChannelDataKey(Context context) {
        return buildKey(context, "_video_channel", "data");
    }

    public static String getAllChannelDataKey(Context context) {
        return buildKey(context, "_all_channel", "data");
    }

    private static String getUpdateResultKey(Context context) {
        return buildKey(context, "_update_result");
    }


    /**
     * Gives every callback an empty body, so a listener only overrides the ones it needs.
     */
    public static abstract class IGetChannelListenerAdapter implements IGetChannelListener {
        @Override
        public void onUserChannels(ArrayList<UserInterest> channels) {
        }

        @Override
        public void onVideoChannels(ArrayList<UserInterest> channels) {
        }

        @Override
        public void onAllChannels(ArrayList<UserInterest> channels) {
        }

        @Override
        public void onNewChannels(ArrayList<UserInterest> channels) {
        }
    }

    /**
     * Holds the callbacks for the load methods. Each one is called synchronously on the caller's
     * thread with a non-null list.
     */
    public interface IGetChannelListener {
        void onUserChannels(ArrayList<UserInterest> channels);

        void onVideoChannels(ArrayList<UserInterest> channels);

        void onAllChannels(ArrayList<UserInterest> channels);

        void onNewChannels(ArrayList<UserInterest> channels);
    }
}
