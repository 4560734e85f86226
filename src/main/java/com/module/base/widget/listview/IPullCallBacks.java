package com.module.base.widget.listview;

/**
 * Callbacks between the pull-to-refresh lists (IRecyclerView, IListView), their footer and empty
 * views, and the pages that own them.
 */
public interface IPullCallBacks {

    /**
     * Implemented by the page: a pull down asks for fresh data, a pull up for the next page.
     */
    interface IPullCallBackListener {
        void onPullDown();

        void onPullUp();
    }

    /**
     * Implemented by the list; its parts send it commands: target (1 header, 2 empty view,
     * 3 footer, 4 the list itself), command, parameters.
     */
    interface IMessagerDispatcher {
        Object sendMessage(int target, int cmd, Object... params);
    }

    /**
     * The footer of a pull list.
     */
    interface IFooterCallBack {
        Object onHandMessage(int cmd, Object... params);

        void onFooterInit(IMessagerDispatcher dispatcher, Object... params);

        void onFooterUpdateHeight(int deltaY);

        boolean onFooterCanPullDown();

        void onFooterStart();

        void onFooterReset(boolean instant);

        long onFooterStop();

        void onFooterShow();

        void onFooterHidden();

        int onFooterGetMargin();

        void onFooterRelease();
    }

    /**
     * The empty view shown while a list has no content.
     */
    interface IEmptyerCallBack {
        void onEmptyerStart();

        /**
         * @param state 1 loaded, 2 no data, 3 failed
         */
        void onEmptyerStop(int state);
    }

    interface IEmptyerViewClickListener {
        /**
         * @return true when the click was handled, false to let the list start a refresh
         */
        boolean onEmptyViewClick();
    }

    interface IFooterViewClickListener {
        void jumpToForYou();
    }
}
