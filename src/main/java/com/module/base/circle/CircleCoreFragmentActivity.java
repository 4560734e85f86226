package com.module.base.circle;

import com.module.base.application.BaseActivity;

/**
 * Base of the chat screens; ActivityManagerImpl finds a running chat by the session it shows.
 */
public abstract class CircleCoreFragmentActivity extends BaseActivity {

    /**
     * Id of the chat session (circle, group or private chat) this screen shows.
     */
    public abstract String getSessionId();
}
