/*
 * Keeps one process-wide use case for IM sessions and forwards each operation to the IMRepository
 * it was built with. The first getInstance call, through either overload, fixes that repository.
 * Later calls return the same object and ignore their argument until reset clears it. Every
 * operation first checks the repository and returns silently when it is null, which is the state
 * of an instance after reset, so callbacks passed to such an instance are never called. Params
 * only wraps the string key that the session loads and exitChatRoom pass on.
 */
package com.module.im.circle.chat.data;

import android.content.Context;

import com.alnedex.datasdk.interactor.UseCase;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.alnedex.datasdk.repository.IMRepository;
import com.module.base.circle.util.CircleUserUtil;
import com.module.im.circle.repository.IMDataRepository;

import java.util.List;

public class IMSessionsUseCase extends UseCase<IMSession, IMSessionsUseCase.Params> {

    /**
     * Set only by the constructor and cleared only by reset. Switching to another user therefore
     * needs reset followed by a new getInstance.
     */
    private IMRepository repository;
    /**
     * Shared by both getInstance overloads, so whichever runs first decides which repository every
     * caller gets.
     */
    private static IMSessionsUseCase instance;

    private IMSessionsUseCase(IMRepository repository) {
        this.repository = repository;
    }

    public static IMSessionsUseCase getInstance(IMRepository repository) {
        // Checked again inside the lock so that two threads racing on the first call create a
        // single instance. Once the instance is set, the repository argument is ignored.
        if (instance == null) {
            synchronized (IMSessionsUseCase.class) {
                if (instance == null) {
                    instance = new IMSessionsUseCase(repository);
                }
            }
        }
        return instance;
    }

    /**
     * Same as the repository overload, but it builds a repository from the context and the current
     * user id on first creation only.
     */
    public static IMSessionsUseCase getInstance(Context context) {
        if (instance == null) {
            synchronized (IMSessionsUseCase.class) {
                if (instance == null) {
                    instance = new IMSessionsUseCase(new IMDataRepository(context, CircleUserUtil.getUserId()));
                }
            }
        }
        return instance;
    }

    /**
     * When a repository is present, a null params throws NullPointerException at params.key. When
     * the repository is null, the call returns before params is read.
     */
    public void loadSessions(Params params, OnDataLoadCallBack<List<IMSession>> callBack) {
        if (repository == null) {
            return;
        }
        repository.loadSessions(params.key, callBack);
    }

    public void loadSessionsFromServer(Params params, OnDataLoadCallBack<List<IMSession>> callBack) {
        if (repository == null) {
            return;
        }
        repository.loadSessionsFromServer(params.key, callBack);
    }

    public void saveSession(IMSession session) {
        if (repository == null) {
            return;
        }
        // Passes a null callback, so the caller gets no result. saveSessionWithCallback makes the
        // same repository call with a callback.
        repository.saveSession(session, null);
    }

    public void saveSessionWithCallback(IMSession session, OnDataLoadCallBack<Boolean> callBack) {
        if (repository == null) {
            return;
        }
        repository.saveSession(session, callBack);
    }

    /**
     * Takes the room key from Params, like the session loads, while most other methods take a raw
     * session id.
     */
    public void exitChatRoom(Params params, OnDataLoadCallBack callBack) {
        if (repository == null) {
            return;
        }
        repository.exitChatRoom(params.key, callBack);
    }

    public void deleteSession(String sid) {
        if (repository == null) {
            return;
        }
        // Same repository call as deleteSessionWithCallback, but without a result callback.
        repository.deleteSession(sid, null);
    }

    public void deleteSessionWithCallback(String sid, OnDataLoadCallBack<Boolean> callBack) {
        if (repository == null) {
            return;
        }
        repository.deleteSession(sid, callBack);
    }

    public void hideSessionByUserId(String userId, OnDataLoadCallBack<Boolean> callBack) {
        if (repository == null) {
            return;
        }
        repository.hideSessionByUserId(userId, callBack);
    }

    public void clearSession(String sid) {
        if (repository == null) {
            return;
        }
        repository.clearSession(sid);
    }

    public void getChatNotice(String sid, OnDataLoadCallBack callBack) {
        if (repository == null) {
            return;
        }
        repository.getChatNotice(sid, callBack);
    }

    public void renameGroup(String groupId, String name, OnDataLoadCallBack<Boolean> callBack) {
        if (repository == null) {
            return;
        }
        repository.renameGroup(groupId, name, callBack);
    }

    public void saveChatNotice(String sid, String notice, OnDataLoadCallBack<Boolean> callBack) {
        if (repository == null) {
            return;
        }
        repository.saveChatNotice(sid, notice, callBack);
    }

    public void updateSession(String sid, String name) {
        if (repository == null) {
            return;
        }
        repository.updateSession(sid, name);
    }

    public void getPersonalChatId(String userId, OnDataLoadCallBack<String> callBack) {
        if (repository == null) {
            return;
        }
        repository.getPersonalChatId(userId, callBack);
    }

    public void removeSessionById(String sid) {
        if (repository == null) {
            return;
        }
        repository.removeSessionById(sid);
    }

    public void saveSessions(List<IMSession> list) {
        if (repository == null) {
            return;
        }
        repository.saveSessions(list);
    }

    public void querySessionByUserId(String userId, OnDataLoadCallBack callBack) {
        if (repository == null) {
            return;
        }
        repository.querySessionByUserId(userId, callBack);
    }

    public void updateSessionVisible(String sid) {
        if (repository == null) {
            return;
        }
        repository.updateSessionVisible(sid);
    }

    public void updateNickName(String userId, String name, OnDataLoadCallBack<Boolean> callBack) {
        if (repository == null) {
            return;
        }
        repository.updateNickName(userId, name, callBack);
    }

    public void updateLocalSessionName(String sid, String name) {
        if (repository == null) {
            return;
        }
        // Writes the name through the repository's setSessionProperty. updateSession takes the
        // same arguments but calls the repository's updateSession instead.
        repository.setSessionProperty(sid, name);
    }

    public void updateSessionRoleId(String sid, int roleId) {
        if (repository == null) {
            return;
        }
        repository.updateSessionRoleId(sid, roleId);
    }

    public void updateSessionPersonNum(String sid, int personNum) {
        if (repository == null) {
            return;
        }
        repository.updateSessionPersonNum(sid, personNum);
    }

    public void queryAnnouncementCreateTime(String sid, OnDataLoadCallBack callBack) {
        if (repository == null) {
            return;
        }
        repository.queryAnnouncementCreateTime(sid, callBack);
    }

    public void updateSessionAnnouncementCreateTime(String sid, int createTime) {
        if (repository == null) {
            return;
        }
        // No callback is passed, so success or failure of the write is not reported to the caller.
        repository.updateSessionAnnouncementCreateTime(sid, createTime, null);
    }

    public void getPushCount(String sid, OnDataLoadCallBack<Integer> callBack) {
        if (repository == null) {
            return;
        }
        repository.getPushCount(sid, callBack);
    }

    public void updateSessionPushNum(String sid, int pushNum) {
        if (repository == null) {
            return;
        }
        repository.updateSessionPushNum(sid, pushNum);
    }

    public void clearMessageCount(String sid) {
        if (repository == null) {
            return;
        }
        repository.clearMessageCount(sid);
    }

    // 清空单例，下次getInstance时重新创建
    public void reset() {
        // Clearing repository as well turns any caller still holding this object into one whose
        // methods all return at once. Only a new getInstance yields a working instance.
        instance = null;
        repository = null;
    }

    public static class Params {
        /**
         * Public and mutable, so a Params can be changed after of builds it. Methods read the key
         * at call time.
         */
        public String key;

        private Params(String key) {
            this.key = key;
        }

        /**
         * The only way to build Params from outside, because the constructor is private. The key
         * is not checked, so null passes through to the repository.
         */
        public static Params of(String key) {
            return new Params(key);
        }
    }
}
