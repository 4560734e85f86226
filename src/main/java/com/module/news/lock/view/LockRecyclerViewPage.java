package com.module.news.lock.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Horizontal RecyclerView that pages one card at a time. Page changes are reported as soon as
 * the snapped card changes, and again (OnScrollIdleListen) when the scroll has come to rest.
 */
public class LockRecyclerViewPage extends RecyclerView {

    private final ArrayList<OnPageChangedListener> pageChangedListeners = new ArrayList<>();
    private OnScrollIdleListen scrollIdleListen;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int currentPosition = 0;
    private int idlePosition = 0;

    public LockRecyclerViewPage(@NonNull Context context) {
        this(context, null);
    }

    public LockRecyclerViewPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockRecyclerViewPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int position = snappedPosition();
                if (position != NO_POSITION && position != currentPosition) {
                    int old = currentPosition;
                    currentPosition = position;
                    for (OnPageChangedListener listener : new ArrayList<>(pageChangedListeners)) {
                        listener.onPageChanged(old, position);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && currentPosition != idlePosition) {
                    int old = idlePosition;
                    idlePosition = currentPosition;
                    if (scrollIdleListen != null) {
                        scrollIdleListen.onScrollIdle(old, currentPosition);
                    }
                }
            }
        });
    }

    private int snappedPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return NO_POSITION;
        }
        android.view.View view = snapHelper.findSnapView(layoutManager);
        return view == null ? NO_POSITION : layoutManager.getPosition(view);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListeners.add(listener);
    }

    public void setOnScrollIdleListen(OnScrollIdleListen listen) {
        scrollIdleListen = listen;
    }

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    public interface OnScrollIdleListen {
        void onScrollIdle(int oldPosition, int newPosition);
    }
}
