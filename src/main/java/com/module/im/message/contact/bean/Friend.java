/*
 * Holds one contact, built from the "data" array of a JSON response and passed between components
 * as a Parcelable. Parser.parseList fills each Friend, derives its groupLetter from the first
 * character of the name, and sorts the list with compareTo, which delegates to compareByUserName.
 */
package com.module.im.message.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friend implements Parcelable, Comparable{

    public String userId;
    public String userName;
    public String icon;
    public String msg;
    public int state;
    public int isPush;
    /**
     * Section key for the list: an uppercase letter A–Z, or "#" for anything else.
     */
    public String groupLetter = "#";

    /**
     * Carried through the parcel and otherwise left at 0 by this class.
     */
    public int sortOrder = 0;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareByUserName((Friend)o);
    }

    public static final class Parser{

        /**
         * Returns null when the input is null, has no "data" array, or holds an empty array;
         * otherwise returns a list sorted by compareTo.
         */
        public static ArrayList<Friend> parseList(JSONObject jsonObject){
            ArrayList<Friend> friendList = null;
            if (jsonObject == null){
                return null;
            }

            try {
                JSONArray contactArray = jsonObject.optJSONArray("data");
                if (contactArray == null){
                    return null;
                }

                int contactCount = contactArray.length();

                if (contactCount > 0){
                    friendList = new ArrayList<>(contactCount);

                    for (int i = 0; i < contactCount; i++) {
                        JSONObject contactObject = contactArray.getJSONObject(i);

                        Friend friend = new Friend();

                        friend.userId = contactObject.optString("userId");
                        friend.userName = contactObject.optString("userName");
                        friend.icon = contactObject.optString("icon");
                        friend.msg = contactObject.optString("msg");
                        friend.state = contactObject.optInt("state");
                        friend.isPush = contactObject.optInt("isPush");

                        // The first character is uppercased and matched against A–Z, so "alice"
                        // gets "A", "9lives" gets "#", and an empty name gets "#".
                        if (friend.userName.length() > 0){

                            String source = friend.userName.substring(0,1).toUpperCase();
                            if (source.matches("[A-Z]")){
                                friend.groupLetter = source.toUpperCase();
                            }
                            else {
                                friend.groupLetter = "#";
                            }
                        }
                        else {
                            friend.groupLetter = "#";
                        }

                        friendList.add(friend);
                    }

                    // Collections.sort is stable and "#" entries compare as equal, so they keep
                    // their response order after all the letter entries.
                    if (friendList.size() > 1){
                        Collections.sort(friendList);
                    }
                }

            }catch (Exception ex){
                // A JSON failure partway through is swallowed, and the friends built so far are
                // returned unsorted.
                ex.printStackTrace();
            }
            return friendList;
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    protected Friend(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        icon = in.readString();
        msg = in.readString();
        state = in.readInt();
        isPush = in.readInt();
        groupLetter = in.readString();
        sortOrder = in.readInt();
    }

    public Friend() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(icon);
        dest.writeString(msg);
        dest.writeInt(state);
        dest.writeInt(isPush);
        dest.writeString(groupLetter);
        dest.writeInt(sortOrder);
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    /**
     * "#" entries are not ordered among themselves: when both are "#" this returns 0, and "#"
     * entries sort after letter entries. Letter entries are
     * compared by the whole name, ignoring case.
     */
    public int compareByUserName(@NonNull Friend contact){
        // From "Bob"'s side against a "#" contact this gives -1, and from the "#" side it gives 1,
        // so the letter entry comes first either way.
        if (contact.groupLetter.equals("#")){
            return groupLetter.equals("#") ? 0 : -1;
        }
        else if (groupLetter.equals("#")){
            return 1;
        }
        else {
            return this.userName.compareToIgnoreCase(contact.userName);
        }
    }
}
