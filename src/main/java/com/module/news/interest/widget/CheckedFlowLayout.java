/*
 * Flow layout whose tag TextViews toggle their selected state on click. It reports the set of
 * selected child indices to a single listener. Indices are child positions, so tags added through
 * addTag map to their add order. setTags clears the selection, and setSelected selects or clears
 * every child index at once.
 */
package com.module.news.interest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.module.base.widget.FlowLayout;

import java.util.HashSet;
import java.util.Set;

public class CheckedFlowLayout extends FlowLayout implements View.OnClickListener{

    private OnSelectChangedListener listener;

    /**
     * The same set instance is passed to the listener on every notification, so listeners should
     * copy it rather than keep it.
     */
    private Set<Integer> selectedIndices = new HashSet<>();


    public CheckedFlowLayout(Context context) {
        this(context, null);
    }

    public CheckedFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedFlowLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    @Override
    public void setTags(String[] tags) {
        super.setTags(tags);
        resetSelection();
    }

    @Override
    public TextView addTag(String tag) {
        TextView textView = super.addTag(tag);
        // Routes the tag's clicks here so that it toggles and updates the selection.
        textView.setOnClickListener(this);
        return textView;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Rebuilds the index set: all child positions when selected, else none. For example, four
        // children give {0,1,2,3}.
        selectedIndices.clear();
        if (selected) {
            int size = getChildCount();
            for (int index=0;index<size;index++) {
                selectedIndices.add(index);
            }
        }
        notifyListener();
    }

    private void resetSelection() {
        selectedIndices.clear();
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onSelectionChanged(this, selectedIndices);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener the view still toggles, but the index set is left unchanged.
        v.setSelected(!v.isSelected());
        if (listener == null) {
            return;
        }
        int index = indexOfChild(v);
        if (v.isSelected()) {
            selectedIndices.add(index);
        } else {
            selectedIndices.remove(index);
        }
        // The per-item callback fires before the whole-set callback.
        listener.onItemChecked(this, index, v.isSelected());
        listener.onSelectionChanged(this, selectedIndices);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        listener = onSelectChangedListener;
    }

    public interface OnSelectChangedListener {
        void onItemChecked(CheckedFlowLayout layout, int position, boolean isChecked);

        void onSelectionChanged(CheckedFlowLayout layout, Set<Integer> indices);
    }
}
