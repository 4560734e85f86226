// Stand-in for com.twitter.sdk.android.core.models.User (Twitter Kit, not served): the account fields the app reads.
package com.twitter.sdk.android.core.models;

public class User {
    public long id;
    public String idStr;
    public String name;
    public String screenName;
    public String profileImageUrl;
    public String email;
    public int followersCount;
    public boolean geoEnabled;
    public String location;
}
