/*
 * Instant chat push payload. Parser builds it from a JSON object that wraps the fields in a "chat"
 * object, with the message body nested under "msg". It is sent between Android components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, because Parcel values have no names.
 */
package com.module.base.circle.chat.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushInstantMessage implements Parcelable {

    public PushInstantMessage(){

    }

    public int isSystem;
    public MsgBean msg;
    public int isApp;
    public int pushTime;
    public String userIcon;
    public String userName;
    public String userId;
    public String chatId;

    public static class Parser{
        public static PushInstantMessage parse(JSONObject jsonObject){
            if(jsonObject == null) return null;
            PushInstantMessage message = null;
            try {
                JSONObject joMessage = jsonObject.optJSONObject("chat");
                // A payload without a "chat" object gives null, not an empty message.
                if(joMessage == null) return null;
                message = new PushInstantMessage();

                message.chatId = joMessage.optString("chatId");
                message.userId = joMessage.optString("userId");
                message.userName = joMessage.optString("userName");
                message.userIcon = joMessage.optString("userIcon");
                // optInt yields 0 for a missing key, so absent flags read as 0.
                message.isApp = joMessage.optInt("isApp");
                message.isSystem = joMessage.optInt("isSystem");
                // pushTime arrives in milliseconds and is stored as whole seconds in an int. For
                // example, 5500 becomes 5.
                message.pushTime = (int)(joMessage.optLong("pushTime") / 1000);

                // MsgBean.Parser returns null when "msg" is absent, so msg may be null.
                message.msg = MsgBean.Parser.parse(joMessage.optJSONObject("msg"));

            } catch (Exception e) {
                // If anything fails after construction, the partly filled message is still
                // returned.
                e.printStackTrace();
            }

            return message;
        }
    }

    public static class MsgBean implements Parcelable {
        public int msgType;
        public String text;
        public String msgId;

        public MsgBean(){

        }

        public static class Parser{
            public static MsgBean parse(JSONObject jsonObject){
                if(jsonObject == null) return null;
                MsgBean bean = null;
                try {
                    bean = new MsgBean();

                    // Missing keys fall back to the opt defaults instead of throwing.
                    bean.msgType = jsonObject.optInt("msgType");
                    bean.text = jsonObject.optString("text");
                    bean.msgId = jsonObject.optString("msgId");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }
        }

        /**
         * Same field order as writeToParcel below.
         */
        protected MsgBean(Parcel in) {
            msgType = in.readInt();
            text = in.readString();
            msgId = in.readString();
        }

        public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
            @Override
            public MsgBean createFromParcel(Parcel in) {
                return new MsgBean(in);
            }

            @Override
            public MsgBean[] newArray(int size) {
                return new MsgBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.msgType);
            dest.writeString(this.text);
            dest.writeString(this.msgId);
        }
    }

    protected PushInstantMessage(Parcel in) {
        isSystem = in.readInt();
        // Read with MsgBean's class loader so the nested Parcelable can be rebuilt. A null msg
        // written by writeParcelable comes back as null.
        msg = in.readParcelable(MsgBean.class.getClassLoader());
        isApp = in.readInt();
        pushTime = in.readInt();
        userIcon = in.readString();
        userName = in.readString();
        userId = in.readString();
        chatId = in.readString();
    }


    public static final Creator<PushInstantMessage> CREATOR = new Creator<PushInstantMessage>() {
        @Override
        public PushInstantMessage createFromParcel(Parcel in) {
            return new PushInstantMessage(in);
        }

        @Override
        public PushInstantMessage[] newArray(int size) {
            return new PushInstantMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isSystem);
        dest.writeParcelable(this.msg, flags);
        dest.writeInt(this.isApp);
        dest.writeInt(this.pushTime);
        dest.writeString(this.userIcon);
        dest.writeString(this.userName);
        dest.writeString(this.userId);
        dest.writeString(this.chatId);
    }
}
