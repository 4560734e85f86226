package com.module.base.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain holder for rows that need no view fields of their own.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public static BaseRecyclerViewHolder create(View itemView) {
        return new BaseRecyclerViewHolder(itemView);
    }

    public static BaseRecyclerViewHolder create(Context context, ViewGroup parent, int layoutId) {
        return create(LayoutInflater.from(context), parent, layoutId);
    }

    public static BaseRecyclerViewHolder create(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        return new BaseRecyclerViewHolder(inflater.inflate(layoutId, parent, false));
    }
}
