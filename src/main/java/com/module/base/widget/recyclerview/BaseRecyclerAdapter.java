package com.module.base.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * Adapter for IRecyclerView. The list shows header views before the items, so changes are
 * announced through these methods, which shift item positions past the headers.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String PAYLOAD_PARTLY = "partly";
    private static final String PAYLOAD_IMAGE = "image";

    private static RecyclerView.Adapter listAdapter(IRecyclerView recyclerView) {
        return recyclerView == null ? null : recyclerView.getAdapter();
    }

    private static int offset(IRecyclerView recyclerView) {
        return recyclerView.getHeaderViewsCount();
    }

    public void refreshAll(IRecyclerView recyclerView) {
        RecyclerView.Adapter adapter = listAdapter(recyclerView);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public void refreshItem(IRecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = listAdapter(recyclerView);
        if (adapter != null) {
            adapter.notifyItemChanged(position + offset(recyclerView));
        } else {
            notifyItemChanged(position);
        }
    }

    public void refreshItems(IRecyclerView recyclerView, int position, int count) {
        RecyclerView.Adapter adapter = listAdapter(recyclerView);
        if (adapter != null) {
            adapter.notifyItemRangeChanged(position + offset(recyclerView), count);
        } else {
            notifyItemRangeChanged(position, count);
        }
    }

    /**
     * Rebinds a row that is on screen with a payload, so the holder can update in place.
     * Returns false when the row is not on screen.
     */
    public boolean refreshItemPartly(IRecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = listAdapter(recyclerView);
        if (adapter == null
                || recyclerView.findViewHolderForAdapterPosition(position + offset(recyclerView)) == null) {
            return false;
        }
        adapter.notifyItemChanged(position + offset(recyclerView), PAYLOAD_PARTLY);
        return true;
    }

    public void refreshItemImage(IRecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = listAdapter(recyclerView);
        if (adapter != null) {
            adapter.notifyItemChanged(position + offset(recyclerView), PAYLOAD_IMAGE);
        } else {
            notifyItemChanged(position, PAYLOAD_IMAGE);
        }
    }

    public void insertItem(IRecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = listAdapter(recyclerView);
        if (adapter != null) {
            adapter.notifyItemInserted(position + offset(recyclerView));
        } else {
            notifyItemInserted(position);
        }
    }

    public void insertItems(IRecyclerView recyclerView, int position, int count) {
        RecyclerView.Adapter adapter = listAdapter(recyclerView);
        if (adapter != null) {
            adapter.notifyItemRangeInserted(position + offset(recyclerView), count);
        } else {
            notifyItemRangeInserted(position, count);
        }
    }

    public void removeItem(IRecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = listAdapter(recyclerView);
        if (adapter != null) {
            adapter.notifyItemRemoved(position + offset(recyclerView));
        } else {
            notifyItemRemoved(position);
        }
    }

    /**
     * Image loading pauses while the list flings and resumes when it settles.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState, boolean scrolling) {
        if (recyclerView == null || recyclerView.getContext() == null) {
            return;
        }
        if (scrolling && newState == RecyclerView.SCROLL_STATE_SETTLING) {
            Glide.with(recyclerView.getContext()).pauseRequests();
        } else {
            Glide.with(recyclerView.getContext()).resumeRequests();
        }
    }
}
