package com.module.news.detail.presenter;

import android.app.Activity;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.news.R;
import com.module.news.setting.UserMessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same flow as the other post callback: echo the comment locally on success and toast the server
 * msg.
 */
class CommDialogPresenter$4 implements IRequestCallback{
    String commContent;
    CommDialogPresenter presenter;
    @Override
    public void onResult(Result result) {
        if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
            return;
        }

        JSONObject json = (JSONObject) result.getData();
        if (null == presenter.view) {
            presenter.log.e("This mView is null !!!");
            return;
        }

        try {

            JSONObject object = json.optJSONObject("data");
            if (null != object) {
                // Local insertion is skipped inside UserMessageActivity.
                if (!(presenter.context instanceof UserMessageActivity)) {
                    presenter.addComment(commContent, object.getString("commId"), object.getString("userName"));

                    presenter.view.showCommentDialog();

                    LogFactory.createLog().i("评论成功msg : " + json.optString("msg"));
                    ToastUtils.showShort(presenter.context.getApplicationContext(), json.optString("msg"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int i, JSONObject jsonObject, String s) {
        if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
            return;
        }
        presenter.log.i("comment update is failture");
        try {
            String result = s;
            if (null == jsonObject) {

                // Parsing the raw string can throw, which leads to the timeout message.
                jsonObject = new JSONObject(result);
            }
            String msg = jsonObject.optString("msg");

            LogFactory.createLog().i("评论失败msg : " + msg);
            ToastUtils.showShort(presenter.context.getApplicationContext(), msg);
        } catch (JSONException e1) {
            e1.printStackTrace();
            ToastUtils.showShort(presenter.context.getApplicationContext(), presenter.context.getResources().getString(R.string.timeout));
        }
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) {
        return jsonObject;
    }
}
