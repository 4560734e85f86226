/*
 * Circle invite push payload, read from a flat JSON object with an optional nested "report"
 * object. Parser.toIMSession turns a parsed invite plus display text into an IMSession with one
 * unread message. Both the outer message and ReportBean travel as Parcelables, and each Parcel
 * constructor reads fields in the same order its writeToParcel writes them.
 */
package com.module.base.circle.chat.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.im.IMSession;

import org.json.JSONObject;

public class PushInviteMessage implements Parcelable {

    public PushInviteMessage(){

    }


    public int userId;
    public String userName;
    public String userIcon;
    public int pushTime;
    public int isSystem;
    public int isApp;
    public String circleId;

    public ReportBean report;

    public static class Parser{
        public static PushInviteMessage parse(JSONObject jsonObject){
            if(jsonObject == null) return null;
            PushInviteMessage message = null;
            try {
                message = new PushInviteMessage();
                message.userId = jsonObject.optInt("userId");
                message.userName = jsonObject.optString("userName");
                message.userIcon = jsonObject.optString("userIcon");
                // Milliseconds are turned into whole seconds before the int cast. For example,
                // 2999 becomes 2.
                message.pushTime = (int)(jsonObject.optLong("pushTime") / 1000);
                message.isSystem = jsonObject.optInt("isSystem");
                message.isApp = jsonObject.optInt("isApp");
                message.circleId = jsonObject.optString("circleId");

                // report is null when the JSON has no "report" object.
                message.report = ReportBean.Parser.parse(jsonObject.optJSONObject("report"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return message;
        }

        /**
         * data must be non-null. The int userId is turned into a string, and the session id is the
         * circle id.
         */
        public static IMSession toIMSession(PushInviteMessage data, String text){
            IMSession session = new IMSession();
            session.userId = data.userId + "";
            session.chatType = 4;
            session.pushDataTime = data.pushTime;
            session.avatarUrl = data.userIcon;
            session.id = data.circleId;
            session.userName = data.userName;
            session.message = text;
            // Each invite counts as one unread message.
            session.msgCount = 1;
            return session;
        }
    }

    public static class ReportBean implements Parcelable {
        public String cpack;
        public String upack;

        public ReportBean(){

        }

        public static class Parser{
            public static ReportBean parse(JSONObject jsonObject){
                if(jsonObject == null) return null;
                ReportBean bean = null;
                try {
                    bean = new ReportBean();

                    bean.cpack = jsonObject.optString("cpack");
                    // Unlike cpack, upack uses getString, which throws when the key is missing.
                    // The catch then returns the bean with cpack set and upack still null.
                    bean.upack = jsonObject.getString("upack");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return bean;
            }
        }

        /**
         * Same order as writeToParcel: cpack first, then upack.
         */
        protected ReportBean(Parcel in) {
            cpack = in.readString();
            upack = in.readString();
        }

        public static final Creator<ReportBean> CREATOR = new Creator<ReportBean>() {
            @Override
            public ReportBean createFromParcel(Parcel in) {
                return new ReportBean(in);
            }

            @Override
            public ReportBean[] newArray(int size) {
                return new ReportBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.cpack);
            dest.writeString(this.upack);
        }
    }

    protected PushInviteMessage(Parcel in) {
        userId = in.readInt();
        userName = in.readString();
        userIcon = in.readString();
        pushTime = in.readInt();
        isSystem = in.readInt();
        isApp = in.readInt();
        circleId = in.readString();
        // report is read last because writeToParcel writes it last. Its class loader is given so
        // the nested Parcelable can be created.
        report = in.readParcelable(ReportBean.class.getClassLoader());
    }


    public static final Creator<PushInviteMessage> CREATOR = new Creator<PushInviteMessage>() {
        @Override
        public PushInviteMessage createFromParcel(Parcel in) {
            return new PushInviteMessage(in);
        }

        @Override
        public PushInviteMessage[] newArray(int size) {
            return new PushInviteMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userIcon);
        dest.writeInt(this.pushTime);
        dest.writeInt(this.isSystem);
        dest.writeInt(this.isApp);
        dest.writeString(this.circleId);
        dest.writeParcelable(this.report, flags);
    }
}
