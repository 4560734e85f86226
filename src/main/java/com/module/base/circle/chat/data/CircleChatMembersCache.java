/*
 * Process-wide singleton that keeps circle member lists in memory, keyed by circle id. getInstance
 * creates it on first use. The LruCache limit is Integer.MAX_VALUE and each entry counts as size 1
 * by default, so entries are practically never evicted; only clear empties it.
 */
package com.module.base.circle.chat.data;

import android.util.LruCache;

import com.module.base.circle.model.CircleMemberModel;

import java.util.List;

public class CircleChatMembersCache {

    public static CircleChatMembersCache instance;

    public static CircleChatMembersCache getInstance() {
        if (instance == null) {
            synchronized (CircleChatMembersCache.class) {
                if (instance == null) {
                    instance = new CircleChatMembersCache();
                }
            }
        }
        return instance;
    }

    private LruCache<String, List<CircleMemberModel>> membersByGroup = new LruCache<>(Integer.MAX_VALUE);

    private CircleChatMembersCache(){

    }

    public List<CircleMemberModel> getMembers(String circleId){
        return membersByGroup.get(circleId);
    }

    public boolean putMembers(String circleId, List<CircleMemberModel> members){
        // A null id is refused with false before it can reach LruCache.
        if(circleId == null) return false;
        membersByGroup.put(circleId, members);
        return true;
    }

    public void clear(){
        membersByGroup.evictAll();
    }
}
