/*
 * Contract for a chat settings controller: it takes parameters as a Parcelable BasePa subclass and
 * a settings view, initialises the view, deletes contacts, and supplies a RecyclerView adapter.
 */
package com.module.circle.chat.controller;

import android.content.Context;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import com.module.circle.chat.contract.ChatContracts;

public interface CircleChatSettingController extends CircleBaseController {

    abstract class BasePa implements Parcelable {
    }

    void initView();

    void setParams(BasePa pa);

    void setView(ChatContracts.SettingView view);

    void deleteContacts();

    RecyclerView.Adapter getAdapter(Context context);
}
