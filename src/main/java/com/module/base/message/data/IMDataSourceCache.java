/*
 * Keeps chat sessions in memory, split by chat type. An outer LruCache maps a formatted category
 * string to an inner LruCache, and each inner cache maps session id to IMSessionModel. The private
 * constructor creates categories for chat types 1 to 4 only, so the outer lookup returns null for
 * any other type. Both the add-or-refresh paths, cacheSession and updateSession, insert unseen
 * sessions and return them. They differ for existing entries: cacheSession overwrites every field,
 * while updateSession copies only a few display fields.
 */
package com.module.base.message.data;

import android.text.TextUtils;
import android.util.LruCache;

import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IMDataSourceCache {
    /**
     * Created lazily by getInstance and set back to null by clear.
     */
    public static IMDataSourceCache instance;

    /**
     * Builds the cache on first use. After clear(), the next call builds a fresh cache with the
     * four empty categories.
     */
    public static IMDataSourceCache getInstance() {
        if (instance == null) {
            synchronized (IMDataSourceCache.class) {
                if (instance == null) {
                    instance = new IMDataSourceCache();
                }
            }
        }
        return instance;
    }

    /**
     * Both levels use capacity Integer.MAX_VALUE with the default size of 1 per entry, so entries
     * are not evicted for size.
     */
    private LruCache<String, LruCache<String, IMSessionModel>> cacheByCategory =
            new LruCache<>(Integer.MAX_VALUE);


    private IMDataSourceCache() {
        cacheByCategory.put(categoryKey(1),
                new LruCache<String, IMSessionModel>(Integer.MAX_VALUE));
        cacheByCategory.put(categoryKey(2),
                new LruCache<String, IMSessionModel>(Integer.MAX_VALUE));
        cacheByCategory.put(categoryKey(4),
                new LruCache<String, IMSessionModel>(Integer.MAX_VALUE));
        cacheByCategory.put(categoryKey(3),
                new LruCache<String, IMSessionModel>(Integer.MAX_VALUE));
    }

    /**
     * Evicts every category and drops the singleton. A caller still holding the old object then
     * gets null from every category lookup, because its outer cache is empty.
     */
    public void clear() {
        cacheByCategory.evictAll();
        instance = null;
    }

    /**
     * 通过userId从缓存中移除IMSessionModel
     *
     * @param userId userId
     */
    public void removeByUserId(String userId) {
        // Only the category for chat type 3 is searched. It iterates a snapshot copy of the keys
        // while reading the live cache. If several sessions share the userId, only the last one
        // found in iteration order is removed.
        if (TextUtils.isEmpty(userId)) return;
        String idNeedRemove = null;
        LruCache<String, IMSessionModel> strangerCache = cacheByCategory.get(
                categoryKey(3));
        Set<String> keys = strangerCache.snapshot().keySet();
        String id;
        for (Iterator<String> iter = keys.iterator(); iter.hasNext(); ) {
            id = iter.next();
            if (strangerCache.get(id).getUserId() != null && strangerCache.get(id).getUserId().equals(userId)) {
                idNeedRemove = strangerCache.get(id).getId();
            }
        }
        if (idNeedRemove != null) {
            strangerCache.remove(idNeedRemove);
        }
    }

    /**
     * Returns only the sessions that were newly inserted; sessions already cached are refreshed in
     * place and left out. An empty input gives an empty list.
     */
    public List<IMSessionModel> cacheSessions(List<IMSessionModel> sessionModels) {
        List<IMSessionModel> list = new ArrayList<>();
        IMSessionModel item;
        for (IMSessionModel session : sessionModels) {
            item = cacheSession(session);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * cache
     *
     * @param sessionModels sessionModels
     * @return if new item in cache, return，else return null
     */
    public List<IMSessionModel> updateSessions(List<IMSessionModel> sessionModels) {
        List<IMSessionModel> list = new ArrayList<>();
        IMSessionModel item;
        for (IMSessionModel session : sessionModels) {
            item = updateSession(session);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 保存IMSessionModel到缓存
     *
     * @param sessionModel sessionModel
     * @return if new item in cache, return，else return null
     */
    private IMSessionModel updateSession(IMSessionModel sessionModel) {
        // A null session, an empty id, or a chat type with no category returns null and caches
        // nothing.
        if (sessionModel == null || TextUtils.isEmpty(sessionModel.getId())) return null;

        LruCache<String, IMSessionModel> cache = cacheByCategory.get(categoryKey(sessionModel.getChatType()));
        if (cache == null) return null;

        IMSessionModel cachedModel = cache.get(sessionModel.getId());
        // Only six fields are copied here. The cached message, userId and roleId keep their old
        // values.
        if (cachedModel != null) {
            cachedModel.setAvatarUrl(sessionModel.getAvatarUrl());
            cachedModel.setMsgCount(sessionModel.getMsgCount());
            cachedModel.setChatType(sessionModel.getChatType());
            cachedModel.setPersonNum(sessionModel.getPersonNum());
            cachedModel.setPushDataTime(sessionModel.getPushDataTime());
            cachedModel.setUserName(sessionModel.getUserName());
            return null;
        } else {
            cache.put(sessionModel.getId(), sessionModel);
            // Returns the stored entry, which is the same object that was passed in.
            return cache.get(sessionModel.getId());
        }
    }

    /**
     * 保存IMSessionModel到缓存
     *
     * @param sessionModel sessionModel
     * @return if new item in cache, return，else return null
     */
    public IMSessionModel cacheSession(IMSessionModel sessionModel) {
        // An existing entry keeps its identity and is overwritten through IMSessionModel.update,
        // so any holder of that object sees the new values.
        if (TextUtils.isEmpty(sessionModel.getId())) return null;

        LruCache<String, IMSessionModel> cache = cacheByCategory.get(categoryKey(sessionModel.getChatType()));

        IMSessionModel cachedModel = cache.get(sessionModel.getId());
        if (cachedModel == null) {
            cache.put(sessionModel.getId(), sessionModel);
            return sessionModel;
        }
        cachedModel.update(sessionModel);
        return null;
    }

    /**
     * An empty or null id logs a warning and returns null. Otherwise the result is the cached
     * model or null.
     */
    public IMSessionModel getSession(int chatType, String sessionId) {
        LruCache<String, IMSessionModel> cache = cacheByCategory.get(categoryKey(chatType));
        if (TextUtils.isEmpty(sessionId)) {
            LogFactory.createLog().w("get() - id is null!");
            return null;
        }
        return cache.get(sessionId);
    }

    /**
     * 从缓存中移除IMSessionModel
     *
     * @param chatType  chatType
     * @param sessionId sessionId
     * @return 成功移除返回sessionModel 否则返回null
     */
    public IMSessionModel removeSession(int chatType, String sessionId) {
        if (TextUtils.isEmpty(sessionId)) return null;
        LruCache<String, IMSessionModel> cache = cacheByCategory.get(categoryKey(chatType));
        // Returns the removed model, or null when nothing was cached under that id.
        IMSessionModel sessionModel = cache.get(sessionId);
        if (sessionModel != null) {
            cache.remove(sessionId);
        }
        return sessionModel;
    }

    /**
     * Flattens every category into one new list. The order follows the outer snapshot, then each
     * inner snapshot, so it depends on LruCache access order rather than time.
     */
    public List<IMSessionModel> getAllSessions() {
        List<IMSessionModel> list = new ArrayList<>();
        Collection<LruCache<String, IMSessionModel>> values = cacheByCategory.snapshot().values();
        for (LruCache<String, IMSessionModel> value : values) {
            list.addAll(value.snapshot().values());
        }
        return list;
    }

    /**
     * An empty or null id gives false without touching the caches.
     */
    public boolean containsSession(int chatType, String id) {
        return !TextUtils.isEmpty(id) && cacheByCategory.get(categoryKey(chatType)).get(id) != null;
    }

    /**
     * For example, chatType 3 gives "lru_cache_category:3". Every lookup must build its key
     * through this method to match the keys set in the constructor.
     */
    private String categoryKey(int chatType) {
        return String.format("lru_cache_category:%s", chatType);
    }
}
