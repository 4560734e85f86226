/*
 * Registers an ARouter provider under the path in its @Route annotation. Calling it with the
 * action "register" passes five DAO classes to XiaoZhiUserDataSQLiteHelper.addDaoClass, one call
 * each; init does nothing, and every path of call returns null.
 */
package com.module.im.message;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.data.db.XiaoZhiUserDataSQLiteHelper;
import com.module.arouter.BaseProvider;
import com.module.base.circle.repository.dao.LoginUserDao;
import com.module.im.message.contact.data.local.daoImpl.MyFriendDao;
import com.module.im.message.contact.data.local.daoImpl.MyGroupDao;
import com.module.im.message.contact.data.local.daoImpl.NewFriendDao;
import com.module.im.message.data.IMDao;

@Route(path = "/im/main/MessageDaoRegistry")
public class MessageDaoRegistry implements BaseProvider {
    @Override // com.module.arouter.BaseProvider
    public void init(Context context) {
    }

    /**
     * Static, so other code can register the DAOs without going through the router; the classes
     * are added in the order listed.
     */
    public static void registerDaos() {
        XiaoZhiUserDataSQLiteHelper.addDaoClass(LoginUserDao.class);
        XiaoZhiUserDataSQLiteHelper.addDaoClass(MyFriendDao.class);
        XiaoZhiUserDataSQLiteHelper.addDaoClass(MyGroupDao.class);
        XiaoZhiUserDataSQLiteHelper.addDaoClass(NewFriendDao.class);
        XiaoZhiUserDataSQLiteHelper.addDaoClass(IMDao.class);
    }

    @Override // com.module.arouter.BaseProvider
    public Object call(String action, Object... args) {
        // The comparison is case-sensitive and throws NullPointerException on a null action; any
        // other action string is ignored.
        if (action.equals("register")) {
            registerDaos();
            return null;
        }
        return null;
    }
}
