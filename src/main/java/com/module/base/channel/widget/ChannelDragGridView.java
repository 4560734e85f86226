package com.module.base.channel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.module.base.channel.adapter.DragAdapter;

/**
 * Grid of the user's channels; after a long press the pressed channel follows the finger and
 * changes place with the channel it is moved onto.
 */
public class ChannelDragGridView extends GridView {
    private int dragPosition = AdapterView.INVALID_POSITION;

    public ChannelDragGridView(Context context) {
        this(context, null);
    }

    public ChannelDragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelDragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DragAdapter adapter = getDragAdapter();
                if (adapter == null) {
                    return false;
                }
                dragPosition = position;
                adapter.hold(position);
                adapter.setShowDropItem(false);
                adapter.itemLongClickCallBack();
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private DragAdapter getDragAdapter() {
        return getAdapter() instanceof DragAdapter ? (DragAdapter) getAdapter() : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != AdapterView.INVALID_POSITION) {
            DragAdapter adapter = getDragAdapter();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (adapter != null && position != AdapterView.INVALID_POSITION && position != dragPosition) {
                        adapter.exchange(dragPosition, position);
                        dragPosition = position;
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragPosition = AdapterView.INVALID_POSITION;
                    if (adapter != null) {
                        adapter.setShowDropItem(true);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                default:
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
