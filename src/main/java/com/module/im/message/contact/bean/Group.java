/*
 * Holds one group, built from the "data" array of a JSON response and passed between components as
 * a Parcelable. Parser.parseList fills the fields and the icon strings, derives groupLetter from
 * the first character of the name, and sorts the list with compareTo, which delegates to
 * compareByGroupName. The result puts letter groups first and "#" groups after them, with both
 * parts ordered by name.
 */
package com.module.im.message.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group implements Parcelable, Comparable {

    public String groupId;
    public String groupName;

    /**
     * Null when the response has no "iconList" array or that array is empty; otherwise it holds
     * the entries in response order.
     */
    public ArrayList<String> iconList;

    public int roleId;
    public int userCount;

    /**
     * Section key: an uppercase A–Z taken from the first character of groupName, otherwise "#".
     */
    public String groupLetter = "#";

    @Override
    public int compareTo(@NonNull Object o) {
        return compareByGroupName((Group) o);
    }

    public static final class Parser{

        /**
         * Returns null for null input, a missing "data" array or an empty one, the same as the
         * friend parser.
         */
        public static ArrayList<Group> parseList(JSONObject jsonObject){
            ArrayList<Group> groupList = null;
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
                    groupList = new ArrayList<>(contactCount);

                    for (int i = 0; i < contactCount; i++) {
                        JSONObject contactObject = contactArray.getJSONObject(i);

                        Group group = new Group();

                        group.groupId = contactObject.optString("groupId");
                        group.groupName = contactObject.optString("groupName");
                        group.roleId = contactObject.optInt("roleId");
                        group.userCount = contactObject.optInt("userCount");

                        JSONArray iconArray = contactObject.optJSONArray("iconList");
                        if (iconArray != null){
                            int count = iconArray.length();
                            if (count > 0){
                                group.iconList = new ArrayList<>(count);
                                for (int j = 0; j < count; j++) {
                                    group.iconList.add(iconArray.optString(j));
                                }
                            }
                        }

                        // e.g. "Hikers" gets "H", while "#1 Club" and an empty name both get "#".
                        if (group.groupName.length() > 0){

                            String source = group.groupName.substring(0,1).toUpperCase();
                            if (source.matches("[A-Z]")){
                                group.groupLetter = source.toUpperCase();
                            }
                            else {
                                group.groupLetter = "#";
                            }
                        }
                        else {
                            group.groupLetter = "#";
                        }

                        groupList.add(group);
                    }

                    // Unlike friends, "#" groups are also ordered by name, so "2nd" and "1st" come
                    // out as "1st", "2nd" after all the letter groups.
                    if (groupList.size() > 1){
                        Collections.sort(groupList);
                    }
                }

            }catch (Exception ex){
                // On a JSON failure the groups built so far are returned unsorted.
                ex.printStackTrace();
            }
            return groupList;
        }
    }

    public Group() {

    }

    /**
     * Reads in the same order writeToParcel writes; a null iconList written by writeStringList
     * comes back as null.
     */
    protected Group(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        iconList = in.createStringArrayList();
        roleId = in.readInt();
        userCount = in.readInt();
        groupLetter = in.readString();
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeStringList(iconList);
        dest.writeInt(roleId);
        dest.writeInt(userCount);
        dest.writeString(groupLetter);
    }

    /**
     * With both sides "#", this compares whole names, ignoring case. With only one side "#", this
     * returns -1 when the other group is "#", else 1, so "#" groups sort after letter groups.
     * Letter groups compare whole names, ignoring case.
     */
    public int compareByGroupName(@NonNull Group group){
        // e.g. "1st" against "2nd", both "#", gives a negative value from compareToIgnoreCase, so
        // "1st" sorts first.
        if (group.groupLetter.equals("#") && groupLetter.equals("#")){
            return this.groupName.compareToIgnoreCase(group.groupName);
        }
        else if (group.groupLetter.equals("#")){
            return -1;
        }
        else if (groupLetter.equals("#")){
            return 1;
        }
        else {
            return this.groupName.compareToIgnoreCase(group.groupName);
        }
    }

}
