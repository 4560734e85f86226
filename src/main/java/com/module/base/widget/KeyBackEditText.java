/*
 * Edit text that reports the release of the back key to an optional listener, catching it in
 * onKeyPreIme before an open soft keyboard can consume it.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyBackEditText extends EditText {


    public KeyBackEditText(Context context) {
        super(context);
    }

    public KeyBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private IKeyBackUpListener keyBackUpListener;
    public interface IKeyBackUpListener{
        void onBackUp();
    }

    public void setKeyBackUpListener(IKeyBackUpListener listener){
        keyBackUpListener = listener;
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(event.getAction() == KeyEvent.ACTION_UP && keyBackUpListener != null){
                keyBackUpListener.onBackUp();
            }
        }
        // The key is still passed on after the listener runs, so the listener adds to the normal
        // back handling rather than replacing it; the down action never notifies.
        return super.onKeyPreIme(keyCode, event);
    }
}
