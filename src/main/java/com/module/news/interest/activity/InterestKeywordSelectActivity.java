/*
 * Screen that lists the current language's interest keywords as selectable tags and uploads the
 * chosen ones. Tags are built once from the manager's cached keywords. The refresh started in
 * onCreate only writes storage, so it does not change the tags on this screen. CheckedFlowLayout
 * reports selection changes into selectedIds, which enable the Done button and the count.
 * Submitting sends id and name pairs and shows progress. Success marks feedback as submitted,
 * returns RESULT_OK and closes the screen; failure restores the button for a retry.
 */
package com.module.news.interest.activity;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.interest.model.InterestKeyword;
import com.module.news.interest.widget.CheckedFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestKeywordSelectActivity extends BaseActivity
        implements View.OnClickListener, IRequestCallback, CheckedFlowLayout.OnSelectChangedListener {

    private ImageView closeButton;
    private CheckedFlowLayout flowLayout;
    private TextView countText;
    private View doneLayout;
    private TextView doneText;
    private ProgressBar submitProgress;

    /**
     * Tags are added in list order, so a tag's child position is also its index here.
     */
    private List<InterestKeyword> keywords = new ArrayList<>();

    /**
     * Holds child positions reported by the flow layout, used as indexes into keywords.
     */
    private Set<Integer> selectedIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interest_select_activity);
        bindViews();
        bindListeners();
        InterestKeywordsManager.getInstance().fetchInterestKeywords();
        new SlidingLayout(this);
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.interestCloseIV);
        flowLayout = (CheckedFlowLayout) findViewById(R.id.interestsFlowLayout);
        doneLayout = findViewById(R.id.interestDoneLayout);
        doneText = (TextView) findViewById(R.id.interestDoneTV);
        countText = (TextView) findViewById(R.id.interestCountTV);
        submitProgress = (ProgressBar) findViewById(R.id.interestSubmittingPB);
        // Default is disabled
        doneLayout.setEnabled(false);
        doneText.setEnabled(false);
        // Color submit progress
        Drawable drawable = submitProgress.getIndeterminateDrawable();
        if (drawable != null) {
            // Tints the indeterminate spinner by multiplying its colours by base_color.
            drawable.setColorFilter(new LightingColorFilter(
                    ContextCompat.getColor(this, R.color.base_color), 1));
        }

        keywords = InterestKeywordsManager.getInstance().getKeywords(this);
        for (InterestKeyword keyword : keywords) {
            flowLayout.addTag(keyword.name);
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        flowLayout.setOnSelectChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.interestCloseIV) {
            finish();
            AnalysisProxy.onEvent(this, "interest_close");
        } else if (id == R.id.interestDoneLayout) {
            submitSelection();
            AnalysisProxy.onEvent(this, "interest_finish");
        }

    }

    private void submitSelection() {
        JSONArray jsonArray = new JSONArray();
        // HashSet order is not click order, so entries are uploaded in no set order.
        for (int position : selectedIds) {
            InterestKeyword keyword = keywords.get(position);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("feedbackId", keyword.id);
                jsonObject.put("feedbackName", keyword.name);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This activity is the callback, so the outcome arrives in onResult or onError.
        XZDataAgent.saveInterests(jsonArray, this);

        countText.setVisibility(View.GONE);
        submitProgress.setVisibility(View.VISIBLE);
        // Done stays disabled while the upload is in flight to block repeat submits; only onError
        // enables it again.
        doneLayout.setEnabled(false);
        doneText.setEnabled(false);
    }

    @Override
    public void onResult(Result result) {
        AnalysisProxy.onEvent(this, "interest_upload_sucess");
        // If the screen is already closing, the rest is skipped, including markFeedbackSubmitted,
        // although the upload succeeded.
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, R.string.interest_submit_succeed, Toast.LENGTH_SHORT).show();
        InterestKeywordsManager.getInstance().markFeedbackSubmitted();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(int code, JSONObject response, String msg) {
        AnalysisProxy.onEvent(this, "interest_upload_fail");
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, R.string.interest_submit_failed, Toast.LENGTH_SHORT).show();
        countText.setVisibility(View.VISIBLE);
        submitProgress.setVisibility(View.GONE);
        doneLayout.setEnabled(true);
        doneText.setEnabled(true);
    }

    /**
     * Per-tag callbacks are not needed, because onSelectionChanged delivers the full set each
     * time.
     */
    @Override
    public void onItemChecked(CheckedFlowLayout layout, int position, boolean checked) {

    }

    @Override
    public void onSelectionChanged(CheckedFlowLayout layout, Set<Integer> indices) {
        // Copies the indices rather than keeping a reference, because the layout keeps changing
        // its own set.
        selectedIds.clear();
        selectedIds.addAll(indices);
        if (selectedIds.isEmpty()) {
            doneLayout.setEnabled(false);
            doneText.setEnabled(false);
            countText.setVisibility(View.GONE);
        } else {
            doneLayout.setEnabled(true);
            doneText.setEnabled(true);
            countText.setVisibility(View.VISIBLE);
            // Shows the number of selected tags; for example, three selected tags show "3".
            countText.setText(String.valueOf(selectedIds.size()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends one interest_everchoose event per tag still selected at destroy; three selected
        // tags send three events.
        for (int index = 0, size = selectedIds.size(); index<size;index++) {
            AnalysisProxy.onEvent(this, "interest_everchoose");
        }
    }

    @Override
    public Object parseResponse(JSONObject response) {
        return response;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColorForSwipeBack(this,getResources().getColor(SkinHelper.isNightMode() ? R.color.skin_theme_bg_color_night : R.color.skin_theme_bg_color),SkinHelper.isNightMode() ? 0 :0x70,SkinHelper.isNightMode());
    }
}
