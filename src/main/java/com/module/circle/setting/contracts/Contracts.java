/*
 * Defines the interfaces that connect circle-settings screens to their logic. IView and IPresenter
 * pair a member list with load, query and paging calls. IModel and GroupIModel declare nothing.
 * NoticeView is the single-text-field editing screen that the notice controllers fill, lock, title
 * and close.
 */
package com.module.circle.setting.contracts;

import android.content.Intent;

import com.module.base.circle.model.CircleMemberModel;

import java.util.List;

public interface Contracts {


    interface IView<IPresenter> {

        void showError(int errorCode);

        void showCount(int count, int groupCount);

        void showToast(String msg);
        void showMembers(List<CircleMemberModel> circleMemberModels);
        void appendMembers(List<CircleMemberModel> circleMemberModels, int pagerSize);
    }

    interface IPresenter {
        void loadMembers();
        void queryMembers(String queryStr, int start_offset, int end_offset);


        void loadMoreMembers();
        void queryMoreMembers(String queryStr, int start_offset, int end_offset);
        void release();
    }

    interface IModel {

    }
    interface GroupIModel {

    }
    /**
     * Controllers call only these methods on the screen, through the shared view field of
     * CircleNoticeController.
     */
    interface NoticeView {

        void setResultAndFinish(int resultCode, Intent data);

        void setTitle(String title);

        void setEditable(boolean editable);

        /**
         * Controllers read this on submit to get what the user typed.
         */
        String getText();

        void setText(String text);

        void setMaxLength(int max);

        void finish();

        void hideLoading();

        boolean isFinishing();
    }
}
