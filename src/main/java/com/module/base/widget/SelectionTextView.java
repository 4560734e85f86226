/*
 * Text view that turns the copy, share and search actions of a text-selection menu into a
 * clipboard write, a share screen and a search route. Either helper type is passed in through
 * setHelper. The regular helper is kept in a field and gets its menu listener only when
 * addListener is called, while the beta helper gets its listener at once and is not kept.
 * extraText, set beforehand, is appended to shared text, and detaching from the window drops the
 * kept helper.
 */
package com.module.base.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.module.base.common.ShareToMoreActivity;
import com.module.base.widget.selectedText.SelectableTextBetaHelper;
import com.module.base.widget.selectedText.SelectableTextHelper;

public class SelectionTextView extends AppCompatTextView {

    /**
     * Optional suffix for shared text; when it is null or empty, the selection is shared alone.
     */
    private String extraText;
    private SelectableTextHelper mSelectableTextHelper;

    public SelectionTextView(Context context) {
        super(context);
        initTextSelection();
    }

    public SelectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextSelection();
    }

    public SelectionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextSelection();
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    private void initTextSelection() {
    }

    /**
     * Puts the text on the system clipboard as plain text with the label "text".
     */
    private void onCopy(String text){
        ClipData clip = ClipData.newPlainText("text", text);
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
    }

    private void onShare(String text){
        String shareText = text;
        if (!TextUtils.isEmpty(extraText)){
            // Example: the selection "abc" with extraText "u" becomes "abc", then a blank line,
            // then "u&share_to=more".
            shareText = text + "\n\n" + extraText + "&share_to=more";
        }
        AnalysisProxy.onEvent(getContext(), "share_paragraph");
        // The intent targets ShareToMoreActivity and is started from the view's own context, after
        // an analytics event has been logged.
        Intent share_intent = new Intent(getContext().getApplicationContext(), ShareToMoreActivity.class);
        share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
        getContext().startActivity(share_intent);
    }

    public void setHelper(SelectableTextHelper helper){
        mSelectableTextHelper = helper;
    }

    /**
     * The beta helper is not stored, so isHideMenu and hideMenu do not see it; its listener holds
     * this view through the anonymous class.
     */
    public void setHelper(SelectableTextBetaHelper helper){
        helper.setMenuClickListener(new MenuClickListener() {
            @Override
            public void onCopyClick(String text) {
                SelectionTextView.this.onCopy(text);
            }

            @Override
            public void onShareClick(String text) {
                SelectionTextView.this.onShare(text);
            }

            @Override
            public void onSearchClick(String text) {
                // Search opens only from an Activity context; the selection goes into a bundle
                // under "val", the ARouter route gets search type 0, and an analytics event
                // follows.
                if (getContext() instanceof Activity){
                    Bundle bundle = new Bundle();
                    bundle.putString("val", text);
                    ARouter.getInstance()
                            .build("/news/search")
                            .withInt("default_search_type", 0)
                            .withBundle("data", bundle)
                            .navigation(getContext());
                    AnalysisProxy.onEvent((Activity) SelectionTextView.this.getContext(), "copy _search");
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, isHideMenu reports true, and setHelper must be called again before
        // hideMenu or addListener.
        mSelectableTextHelper = null;
    }

    public boolean isHideMenu() {
        if (null != mSelectableTextHelper){
            return mSelectableTextHelper.isMenuHidden();
        }
        return true;
    }

    /**
     * Requires a helper set through the SelectableTextHelper overload, since the field is used
     * here without a null check.
     */
    public void hideMenu(){
        mSelectableTextHelper.hideMenu();
    }

    /**
     * Must follow setHelper(SelectableTextHelper), since the stored helper is used directly.
     */
    public void addListener(){
        mSelectableTextHelper.setMenuClickListener(new MenuClickListener() {
            @Override
            public void onCopyClick(String text) {
                onCopy(text);
            }

            @Override
            public void onShareClick(String text) {
                onShare(text);
            }

            @Override
            public void onSearchClick(String text) {
                if (getContext() instanceof Activity){
                    Bundle bundle = new Bundle();
                    bundle.putString("val", text);
                    ARouter.getInstance()
                            .build("/news/search")
                            .withInt("default_search_type", 0)
                            .withBundle("data", bundle)
                            .navigation(SelectionTextView.this.getContext());
                    AnalysisProxy.onEvent(SelectionTextView.this.getContext(), "copy _search");
                }
            }
        });
    }

    public interface MenuClickListener{
        void onCopyClick(String text);
        void onShareClick(String text);
        void onSearchClick(String text);
    }
}
