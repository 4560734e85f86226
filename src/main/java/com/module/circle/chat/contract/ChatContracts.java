/*
 * Declares what a chat settings view must offer: title, toast, finishing.
 */
package com.module.circle.chat.contract;

public interface ChatContracts {
    public interface SettingView {
        void setTitle(String title);
        void finish();
        void showToast(String msg);
        boolean isFinishing();
    }
}
