/*
 * Models a post push message as a BaseMessageObj with item_type fixed at 205, carrying author
 * details and comment text. The nested Parser fills it from JSON.
 */
package com.module.base.push.gcm.model;

import com.module.base.message2.model.BaseMessageObj;

import org.json.JSONObject;

public class PushPost extends BaseMessageObj {
    public String postId;
    public String userName;
    public String userIcon;
    public int isSystem;
    public int isApp;
    public String commContent;


    public PushPost() {
        super();
        this.item_type = 205;
    }

    public static final class Parser{
        /**
         * Same scheme as PushCircle: missing strings become empty, missing ints become 0, and
         * messageTime is taken from the pushTime key.
         */
        public static PushPost parse(JSONObject jsonObject){
            if(jsonObject == null) return null;
            PushPost pushPost = new PushPost();
            try {
                pushPost.postId = jsonObject.optString("postId");
                pushPost.userName = jsonObject.optString("userName");
                pushPost.userIcon = jsonObject.optString("userIcon");
                pushPost.isSystem = jsonObject.optInt("isSystem");
                pushPost.isApp = jsonObject.optInt("isApp");
                pushPost.commContent = jsonObject.optString("commContent");
                pushPost.messageTime = jsonObject.optLong("pushTime");
            } catch (Exception e) {
            }

            return pushPost;
        }
    }
}
