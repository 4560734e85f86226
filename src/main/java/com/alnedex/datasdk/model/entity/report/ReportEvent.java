/*
 * Models analytics report events and turns each one into a JSONObject whose fields are mostly
 * strings. The abstract base holds a numeric event id, an event time and an optional string map.
 * Its toJson writes event_id, event_time (eventTime divided by 1000) and an extra_msg object. Each
 * subclass calls super.toJson and then adds its own keys; for list and item events, InfoEvent adds
 * a scenario key in between. Builders gather timing and progress values over time and create the
 * immutable events at the end. Subclass serialisers return null when a put throws, while the base
 * and InfoEvent steps log the error and keep the object.
 */
package com.alnedex.datasdk.model.entity.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ysj.log.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each concrete subclass passes a fixed id to this constructor: 1 list, 2 item show, 3 item click,
 * 4 reading duration, 5 reading proportion, 6 page, 7 custom, 8 background alive.
 */
public abstract class ReportEvent {


    /**
     * Event id 1; it writes the base fields, then scenario, then dwelltime computed from the enter
     * and exit marks.
     */
    public static class ListEvent extends InfoEvent{

        /**
         * Only the difference between enterTime and exitTime is used, through toStaySeconds.
         */
        final long enterTime;
        final long exitTime;


        ListEvent(String scenario, long eventTime, long enterTime, long exitTime, Map<String, String> extra) {
            super(1, eventTime, scenario, extra);
            this.enterTime = enterTime;
            this.exitTime = exitTime;
        }


        @Override
        public JSONObject toJson() {
            // super.toJson is InfoEvent's, so the object already holds event_id, event_time,
            // scenario and, when extra is not null, extra_msg.
            JSONObject object = super.toJson();
            try {
                object.put("dwelltime", toStaySeconds(exitTime, enterTime));
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed put discards the whole object, so callers of toJson must handle a null
                // result.
                object = null;
            }
            return object;
        }

    }

    /**
     * Lets the exit mark be supplied after the other fields through setExitTime; the second
     * constructor takes every value at once.
     */
    public static class ListEventBuilder{
        private String scenario;
        private long eventTime;
        private long enterTime;
        private long exitTime;
        private Map<String, String> extra;

        /**
         * exitTime stays 0 until setExitTime is called; if build runs first, the difference is
         * negative and dwelltime comes out as "1".
         */
        public ListEventBuilder(String scenario, long eventTime, long enterTime, Map<String, String> extra) {
            this.eventTime = eventTime;
            this.scenario = scenario;
            this.enterTime = enterTime;
            this.extra = extra;
        }

        public ListEventBuilder setExitTime(long exitTime) {
            this.exitTime = exitTime;
            return this;
        }

        public ListEventBuilder(String scenario, long eventTime, long enterTime, long exitTime,
                                Map<String, String> extra) {
            this.scenario = scenario;
            this.eventTime = eventTime;
            this.enterTime = enterTime;
            this.exitTime = exitTime;
            this.extra = extra;
        }

        /**
         * Each call creates a new event from the current fields, so the builder can build again
         * after its exit time changes.
         */
        public ListEvent build(){
            return new ListEvent(scenario, eventTime, enterTime, exitTime, extra);
        }
    }


    /**
     * Event id 6; it extends ReportEvent directly rather than InfoEvent, so its JSON has no
     * scenario key.
     */
    public static class PageEvent extends ReportEvent{

        final String pageName;
        final long enterTime;
        final long exitTime;


        PageEvent(String pageName, long eventTime, long enterTime, long exitTime, Map<String, String> extra) {
            super(6, eventTime, extra);
            this.pageName = pageName;
            this.enterTime = enterTime;
            this.exitTime = exitTime;
        }


        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();
            try {
                object.put("page_name", pageName);
                // stay_time uses the same truncating division and minimum of 1 as dwelltime in
                // ListEvent.
                object.put("stay_time", toStaySeconds(exitTime, enterTime));
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }


    }


    /**
     * Follows the ListEventBuilder pattern but has only the constructor that leaves the exit time
     * to setExitTime.
     */
    public static class PageEventBuilder{

        private String pageName;
        private long eventTime;
        private long enterTime;
        private long exitTime;
        private Map<String, String> extra;

        public PageEventBuilder(String pageName, long eventTime, long enterTime, Map<String, String> extra) {
            this.pageName = pageName;
            this.eventTime = eventTime;
            this.enterTime = enterTime;
            this.extra = extra;
        }

        public PageEventBuilder setExitTime(long exitTime) {
            this.exitTime = exitTime;
            return this;
        }

        public PageEvent build(){
            return new PageEvent(pageName, eventTime, enterTime, exitTime, extra);
        }
    }


    /**
     * Event id 7; action_value is written either as a nested object or as a plain string,
     * depending on actionType.
     */
    public static class CustomEvent extends ReportEvent{

        final String actionName;
        final String actionValue;
        final JSONObject jsonActionValue;
        final int actionType;   //类型，为 2 时使用 jsonActionValue
        /**
         * Holds the same value as the base eventTime field; the base toJson reads its own field
         * through getEventTime, so the two must stay equal.
         */
        final long eventTime;

        public CustomEvent(String actionName, String actionValue, JSONObject jsonActionValue,
                           @ActionType int actionType, long eventTime, Map<String, String> extra) {
            super(7, eventTime, extra);
            this.actionName = actionName;
            this.actionValue = actionValue;
            this.jsonActionValue = jsonActionValue;
            this.actionType = actionType;
            this.eventTime = eventTime;
        }

        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();
            try {
                object.put("action_name", actionName);
                // Only type 2 selects jsonActionValue; any other type writes the string even when
                // jsonActionValue is set. If the chosen value is null, JSONObject.put removes the
                // key, so action_value is then absent.
                if (actionType == 2)
                    object.put("action_value", jsonActionValue);
                else
                object.put("action_value", actionValue);
                // The type is written as a decimal string, for example 2 becomes "2", in the same
                // style as event_id.
                object.put("action_type", String.valueOf(actionType));

            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }


        /**
         * Wraps this single event in a one-element JSONArray and returns its text, shaped like
         * [{"event_id":"7",...}].
         */
        public String toJsonString(){
            JSONArray array = new JSONArray();
            array.put(toJson());
            return array.toString();
        }

        @Override
        public String toString() {
            return "CustomEvent{" +
                    "actionName='" + actionName + '\'' +
                    ", actionValue='" + actionValue + '\'' +
                    ", jsonActionValue=" + jsonActionValue +
                    ", actionType=" + actionType +
                    ", eventTime=" + eventTime +
                    '}';
        }

        /**
         * Source retention means the annotation only marks the int parameter for tools and is gone
         * at runtime; it declares no allowed values itself.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ActionType{
        }
    }


    /**
     * Event id 8; its payload is held as text and parsed only when serialised.
     */
    public static class BackgroundAliveEvent extends ReportEvent{

        final long eventTime;
        final String value; //value格式JSONObject


        public BackgroundAliveEvent(String value, long eventTime, Map<String, String> extra) {
            super(8, eventTime, extra);
            this.value = value ;
            this.eventTime = eventTime;
        }

        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();
            try {
                // Text that does not parse makes the JSONObject constructor throw, and toJson then
                // returns null instead of an object without event_value.
                object.put("event_value", new JSONObject(value));
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

    }

    /**
     * Package-private middle layer that adds the scenario key for ListEvent and for every item
     * event.
     */
    abstract static class InfoEvent extends ReportEvent{

        final String scenario;

        InfoEvent(int eventId,long eventTime, String scenario, Map<String, String> extra) {
            super(eventId, eventTime, extra);
            this.scenario = scenario;
        }


        @Override
        public JSONObject toJson() {
            // The base toJson has already added event_id, event_time and extra_msg; scenario is
            // added on top of that.
            JSONObject object = super.toJson();
            putExtra(object);
            return object;
        }

        /**
         * This is separate from the private putExtra in ReportEvent, because private methods are
         * not overridden, so both run. A failure here is only logged, and the object is still
         * returned.
         */
        private JSONObject putExtra(@NonNull JSONObject object) {
            try {
                object.put("scenario", scenario);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }


    /**
     * Shared fields for item events 2 to 5; each subclass writes content_id, cpack and the
     * optional refer object itself.
     */
    public static abstract class ItemEvent extends InfoEvent{
        final String contentId;
        final String cpack;
        final String fromContentId;
        final String fromContentType;

        ItemEvent(int eventId, long eventTime, String scenario, String contentId, String cpack, String fromContentId, String fromContentType, Map<String, String> extra) {
            super(eventId, eventTime, scenario, extra);
            this.contentId = contentId;
            this.cpack = cpack;
            this.fromContentId = fromContentId;
            this.fromContentType = fromContentType;
        }

        /**
         * Same one-element array wrapping as CustomEvent.toJsonString, but the array is also
         * logged under the tag "DataSDK" before its text is returned.
         */
        public String toJsonString(){
            JSONArray array = new JSONArray();
            array.put(toJson());
            L.debug("DataSDK", array);
            return array.toString();
        }
    }


    /**
     * Event id 2, for an item being shown.
     */
    public static class ItemShowEvent extends ItemEvent{

        /**
         * Written as a decimal string without dividing by 1000, unlike event_time.
         */
        private final long serverTime;

        public ItemShowEvent(String scenario, String contentId, String cpack,
                             long eventTime, long serverTime, String fromContentId, String fromContentType, Map<String, String> extra) {
            super(2, eventTime, scenario, contentId, cpack, fromContentId, fromContentType, extra);
            this.serverTime = serverTime;
        }

        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();

            try {
                object.put("content_id",this.contentId);
                // A null cpack is written as "" so the key is always present; the reading events
                // pass cpack directly, so there a null drops the key.
                object.put("cpack",null == cpack? "": cpack);
                object.put("server_time",String.valueOf(serverTime));
                // refer is added only when fromContentType is non-empty; fromContentId is copied
                // as it is, so a null id leaves refer without content_id.
                if(!TextUtils.isEmpty(fromContentType)) {
                    JSONObject refer = new JSONObject();
                    refer.put("content_id", fromContentId);
                    refer.put("content_type", fromContentType);
                    object.put("refer", refer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }
    }





    /**
     * Event id 3, for an item click.
     */
    public static class ItemClickEvent extends ItemEvent{

        private final String clickType;

        public ItemClickEvent(String scenario, String contentId, String cpack,
                              long eventTime, String clickType, String fromContentId, String fromContentType, Map<String, String> extra) {
            super(3, eventTime, scenario, contentId, cpack, fromContentId, fromContentType, extra);
            this.clickType = clickType;
        }

        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();

            try {
                object.put("content_id",this.contentId);
                object.put("cpack", null == cpack ? "" : cpack);
                // clickType is written as given; a null value removes the key.
                object.put("click_type",clickType);
                if(!TextUtils.isEmpty(fromContentType)) {
                    JSONObject refer = new JSONObject();
                    refer.put("content_id", fromContentId);
                    refer.put("content_type", fromContentType);
                    object.put("refer", refer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }


            return object;
        }
    }


    /**
     * Event id 4; it reports how long an item was played and how long it was stayed on.
     */
    public static class ItemReadingDurationEvent extends ItemEvent{

        final int position;
        final long enterTime;
        final long exitTime;
        final long playDuration;

        ItemReadingDurationEvent(String scenario, String contentId, String cpack,
                                 long eventTime, long enterTime, long exitTime,
                                 long playDuration, @Position int position, String fromContentId, String fromContentType, Map<String, String> extra) {
            super(4, eventTime, scenario, contentId, cpack, fromContentId, fromContentType, extra);

            this.enterTime = enterTime;
            this.exitTime = exitTime;
            this.playDuration = playDuration;
            this.position = position;
        }


        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();

            try {
                object.put("content_id",this.contentId);
                object.put("cpack",cpack);
                object.put("play_time",toPlaySeconds(playDuration));
                // Position 0 forces stay_time to "0"; any other position computes it from the exit
                // and enter marks, with a minimum of "1".
                object.put("stay_time",position == 0? "0": toStaySeconds(exitTime, enterTime));
                if(!TextUtils.isEmpty(fromContentType)) {
                    JSONObject refer = new JSONObject();
                    refer.put("content_id", fromContentId);
                    refer.put("content_type", fromContentType);
                    object.put("refer", refer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }


        /**
         * Rounds half up: 1499 becomes 1999/1000 = 1, and 1500 becomes 2000/1000 = 2. Values from
         * 0 to 499, and negatives, give 0 or less and are raised to 1, so play_time is never below
         * "1".
         */
        private static String toPlaySeconds(long playTime){
            long sec = (playTime + 500 ) / 1000; //四舍五入
            return String.valueOf(sec <= 0? 1: sec);
        }


    }


    /**
     * Event id 5; it reports how far into an item the user got, as an int.
     */
    public static class ItemReadingProportionEvent extends ItemEvent{

        final int proportion;
        final long enterTime;

        ItemReadingProportionEvent(String scenario, String contentId, String cpack,
                                   long eventTime, long enterTime, int proportion, String fromContentId, String fromContentType, Map<String, String> extra) {
            super(5, eventTime, scenario, contentId, cpack, fromContentId, fromContentType, extra);
            this.enterTime = enterTime;
            this.proportion = proportion;
        }


        @Override
        public JSONObject toJson() {
            JSONObject object = super.toJson();

            try {
                object.put("content_id",this.contentId);
                object.put("cpack",cpack);
                // The builder has already made the proportion 0 or more and kept only its largest
                // value.
                object.put("proportion",String.valueOf(proportion));
                if(!TextUtils.isEmpty(fromContentType)) {
                    JSONObject refer = new JSONObject();
                    refer.put("content_id", fromContentId);
                    refer.put("content_type", fromContentType);
                    object.put("refer", refer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }
    }



    /**
     * Gathers reading progress for one item, and can produce both a duration event and a
     * proportion event from the same gathered state.
     */
    public static class ItemReadingBuilder{

        private String scenario;
        private String contentId;
        private String cpack;
        private long enterTime;
        private long exitTime;
        private long playDuration;
        private int proportion;
        /**
         * Fixed at construction; it decides whether the duration event reports stay_time as "0".
         */
        final int position;
        private String fromContentId;
        private String fromContentType;
        private Map<String, String> extra;
        private long eventTime;

        public ItemReadingBuilder(String scenario, String contentId, long eventTime, long enterTime, int position, Map<String, String> extra) {
            this.scenario = scenario;
            this.contentId = contentId;
            this.eventTime = eventTime;
            this.enterTime = enterTime;
            this.position = position;
            this.extra = extra;
        }

        public ItemReadingBuilder setCpack(String cpack) {
            this.cpack = cpack;
            return this;
        }

        public ItemReadingBuilder setExitTime(long exitTime) {
            this.exitTime = exitTime;
            return this;
        }

        /**
         * Keeps the largest duration seen: calls with 3000, 1200 and 5000 leave 5000. The field
         * starts at 0, so negative values never replace it.
         */
        public ItemReadingBuilder setPlayDuration(long playDuration) {
            if(this.playDuration < playDuration) {
                this.playDuration = playDuration;
            }
            return this;
        }

        /**
         * Negative input becomes 0, then only larger values replace the field: calls with 40, -5
         * and 25 leave 40.
         */
        public ItemReadingBuilder setProportion(int proportion) {
            if(proportion < 0) {proportion = 0;}
            if(this.proportion < proportion) {
                this.proportion = proportion;
            }
            return this;
        }

        public ItemReadingBuilder setFromContentId(String fromContentId) {
            this.fromContentId = fromContentId;
            return this;
        }

        public ItemReadingBuilder setFromContentType(String fromContentType) {
            this.fromContentType = fromContentType;
            return this;
        }

        /**
         * If setExitTime was never called, exitTime is 0 and stay_time comes out as "1", unless
         * position is 0.
         */
        public ItemReadingDurationEvent buildDuration(){
            return new ItemReadingDurationEvent(scenario, contentId, cpack, eventTime, enterTime, exitTime,
                    playDuration, position, fromContentId, fromContentType,extra);
        }

        /**
         * Uses the same gathered state as buildDuration, so both events can be built from one
         * builder.
         */
        public ItemReadingProportionEvent buildProportion(){
            return new ItemReadingProportionEvent(scenario, contentId, cpack, eventTime, enterTime, proportion, fromContentId, fromContentType,extra);
        }

        /**
         * eventTime and extra are not included in this text.
         */
        @Override
        public String toString() {
            return "ItemReadingBuilder{" +
                    "scenario='" + scenario + '\'' +
                    ", contentId='" + contentId + '\'' +
                    ", cpack='" + cpack + '\'' +
                    ", enterTime=" + enterTime +
                    ", exitTime=" + exitTime +
                    ", playDuration=" + playDuration +
                    ", proportion=" + proportion +
                    ", position=" + position +
                    ", fromContentId='" + fromContentId + '\'' +
                    ", fromContentType='" + fromContentType + '\'' +
                    '}';
        }
    }


    final int eventId;
    final long eventTime;
    /**
     * When this is null, no extra_msg key is written at all.
     */
    final Map<String, String> extra;


    ReportEvent(int eventId, long eventTime, Map<String, String> extra) {
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.extra = extra;
    }


    /**
     * Never returns null: if putting the id or time fails, the error is logged and extra_msg is
     * still attempted.
     */
    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        try {
            // The id is written as a string, for example 4 becomes "4".
            object.put("event_id",String.valueOf(eventId));
            object.put("event_time", getEventTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putExtra(object);
        return object;
    }

    private JSONObject putExtra(@NonNull JSONObject object){

        // A null map skips extra_msg entirely, while an empty map writes extra_msg as {}.
        if(null == extra){
            return object;
        }
        JSONObject extraJson = new JSONObject();
        Iterator<Map.Entry<String, String>> iterator = extra.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            // Entries with a null or empty key are skipped. An entry with a null value makes put
            // remove that key, so it is left out too.
            if(TextUtils.isEmpty(key)) continue;
            try {
                extraJson.put(key, entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            object.put("extra_msg", extraJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Integer division drops the remainder: 12345 gives "12", and 999 gives "0".
     */
    String getEventTime() {
        return String.valueOf(eventTime / 1000);
    }

    /**
     * Adds 999, then divides by 1000 three times, truncating each time. A difference of
     * 2,500,000,000 becomes 2,500,000,999, then 2,500,000, then 2,500, then 2. Any result of 0 or
     * less, for example from a difference of 400,000,000 or a negative one, becomes "1".
     */
    private static String toStaySeconds(long exitTime, long enterTime) {
        long stay = (exitTime -  enterTime + 999) / 1000 / 1000 / 1000;
        return String.valueOf(stay <= 0? 1: stay);
    }

    /**
     * Source-retained marker for the position parameter of ItemReadingDurationEvent; it declares
     * no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
    }


    /**
     * Source-retained marker with no declared values; it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClickType{
    }


}
