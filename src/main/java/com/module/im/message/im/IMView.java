/*
 * Callbacks through which the session controller updates the list and checks whether the host is
 * finishing.
 */
package com.module.im.message.im;

import com.module.base.message.data.IMSessionModel;

import java.util.List;

public interface IMView {
    void showSessions(List<IMSessionModel> sessions);
    void removeSession(IMSessionModel sessionEntity);
    boolean isHostFinishing();
    boolean isActivityFinish();
    void refresh();
}
