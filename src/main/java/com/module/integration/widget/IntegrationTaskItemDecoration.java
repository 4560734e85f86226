/*
 * Draws a vertical timeline with status nodes and thin dividers behind a RecyclerView of task
 * items. getItemOffsets gives every item after the first a 1-pixel top gap and gives timeline rows
 * a left inset. It also records that gap in itemTopGap, so onDraw can extend lines through it.
 * onDraw then walks the visible children and looks each one up by adapter position in the list
 * given to setTaskItems. For each it draws either a full-width divider or a timeline segment, a
 * node bitmap and an indented divider. setTaskItems must be called, with a list covering every
 * adapter position, before the first layout, because both type checks index that list directly.
 */
package com.module.integration.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.task.BaseTaskInfoItem;
import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.module.base.skin.SkinHelper;
import com.module.integration.R;

import java.util.List;

public class IntegrationTaskItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private Paint nodePaint;
    private Paint dividerPaint;
    private float offsetLeft;
    private float itemPaddingLeft;
    private float itemPaddingRight;
    /**
     * Distance from an item's top, after the gap, down to the centre of its node.
     */
    private float centerCircleHeight;
    /**
     * Pixels left empty above and below the node centre so the connecting lines stop short of the
     * node; with a centre at y=124 the upper line ends at 114 and the lower one starts at 134.
     */
    private float lineGap = 10;

    private Bitmap nodeBitmap;

    /**
     * Written by getItemOffsets and read by onDraw; it stays 0 until some item other than position
     * 0 has been measured.
     */
    private float itemTopGap;
    /**
     * Held by reference and indexed by adapter position, so changes made to the same list show on
     * the next draw.
     */
    private List<BaseTaskInfoItem> taskItems;

    public IntegrationTaskItemDecoration(Context context) {
        this.context = context;
        nodePaint = new Paint();
        nodePaint.setAntiAlias(true);
        nodePaint.setColor(context.getResources().getColor(R.color.integration_task_node_color));
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        // Colours are fixed here, so a later change of SkinHelper.nightMode changes the node
        // bitmaps but not the divider colour until a new decoration is built.
        if (SkinHelper.nightMode) {
            dividerPaint.setColor(this.context.getResources().getColor(R.color.skin_integration_task_divider_color_night));
        } else {
            dividerPaint.setColor(this.context.getResources().getColor(R.color.skin_integration_task_divider_color));
        }

        offsetLeft = context.getResources().getDimension(R.dimen.integration_offset_left);
        itemPaddingLeft = context.getResources().getDimension(R.dimen.integration_item_padding_left);
        itemPaddingRight = context.getResources().getDimension(R.dimen.integration_item_padding_right);
        centerCircleHeight = context.getResources().getDimension(R.dimen.integration_center_circle_height);

    }

    public void setTaskItems(List<BaseTaskInfoItem> taskItems) {
        this.taskItems = taskItems;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Every position except 0 gets a 1-pixel gap, and the dividers drawn in onDraw sit in the
        // last pixel row of the child just above it.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = 1;
            itemTopGap = 1f;
        }
        // Timeline rows are shifted right by offsetLeft to leave room for the line and node drawn
        // in onDraw.
        if (isCompletedType(position)){
            outRect.left = (int) offsetLeft;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();

        float centerX = 0;
        float centerY = 0;
        float topY = 0;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Starts the timeline segment inside the gap above the child so consecutive segments
            // join without a break; the first item has no gap, so it starts at its own top.
            topY = child.getTop() - itemTopGap;
            if (position == 0) {
                topY = child.getTop();
            }
            // Stops at the first child whose position lies past the list's end, or at once if no
            // list was set.
            if (taskItems == null || position >= taskItems.size()) {
                break;
            }
            if (isPendingType(position)) {
                float dividerLeft = parent.getPaddingLeft();
                float dividerTop = child.getBottom();
                float dividerRight = parent.getWidth() - parent.getPaddingRight();
                float dividerBottom = dividerTop;
                // The divider is a 1-pixel strip ending at the child's bottom edge, spanning the
                // width between the parent's paddings.
                c.drawRect(dividerLeft, dividerTop - 1, dividerRight, dividerBottom, dividerPaint);
            }

            if (isCompletedType(position)) {
                float dividerLeft = parent.getPaddingLeft();
                float dividerTop = child.getBottom();
                float dividerRight = parent.getWidth() - parent.getPaddingRight();
                float dividerBottom = dividerTop;
                // The node centre sits three quarters of the way across the left inset; with no
                // parent padding and offsetLeft 40 it is at x=30.
                centerX = dividerLeft + offsetLeft * 3 / 4;

                // Example: child top 101 and itemTopGap 1 give topY 100, and with
                // centerCircleHeight 24 the node centre is at y=124.
                centerY = topY + centerCircleHeight;
                float startY = centerY - lineGap;
                // The first item of a run gets no line from above, and the last gets neither a
                // line below nor a divider, so the timeline ends at the outer nodes.
                if (!taskItems.get(position).isFirst) {
                    c.drawLine(centerX, topY, centerX, startY, nodePaint);
                }
                float endY = centerY + lineGap;
                if (!taskItems.get(position).isLast) {
                    c.drawLine(centerX, endY, centerX, dividerTop, nodePaint);
                    c.drawRect(dividerLeft + offsetLeft + itemPaddingLeft, dividerTop - 1, dividerRight - itemPaddingRight, dividerBottom, dividerPaint);
                }
                if (taskItems != null) {
                    if (taskItems.size() >= position) {
                        // The node image is chosen from the item's class, its isFinish flag and
                        // night mode, and is decoded from resources on every draw.
                        if (taskItems.get(position) instanceof TaskInfoInitial) {
                            if (((TaskInfoInitial) taskItems.get(position)).isFinish) {
                                if (SkinHelper.nightMode) {
                                    nodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.integration_task_make_money_finished_night);
                                } else {
                                    nodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.integration_task_make_money_finished);
                                }
                                c.drawBitmap(nodeBitmap, centerX - nodeBitmap.getWidth() / 2, centerY - nodeBitmap.getHeight() / 2, nodePaint);
                            } else {
                                if (SkinHelper.nightMode) {
                                    nodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.integration_task_make_money_unfinished_night);
                                } else {
                                    nodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.integration_task_make_money_unfinished);
                                }
                            }
                        } else if (taskItems.get(position) instanceof TaskInfoDaily) {
                            if (((TaskInfoDaily) taskItems.get(position)).isFinish) {
                                if (SkinHelper.nightMode) {
                                    nodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.integration_task_make_money_finished_night);
                                } else {
                                    nodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.integration_task_make_money_finished);
                                }
                                c.drawBitmap(nodeBitmap, centerX - nodeBitmap.getWidth() / 2, centerY - nodeBitmap.getHeight() / 2, nodePaint);
                            } else {
                                if (SkinHelper.nightMode) {
                                    nodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.integration_task_make_money_unfinished_night);
                                } else {
                                    nodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.integration_task_make_money_unfinished);
                                }
                            }
                        }
                        // Centres the chosen bitmap on (centerX, centerY) by subtracting half its
                        // width and half its height.
                        if (nodeBitmap != null) {
                            c.drawBitmap(nodeBitmap, centerX - nodeBitmap.getWidth() / 2, centerY - nodeBitmap.getHeight() / 2, nodePaint);
                        }
                    }
                }

            }
        }
    }

    // Items of these view types are drawn with a timeline node on the left.
    public boolean isCompletedType(int position) {
        // Position 0 and NO_POSITION (-1) are never timeline rows, and a null list entry counts as
        // neither type.
        if (position > 0) {
            if (taskItems.get(position) != null) {
                int viewType = taskItems.get(position).viewType;
                if (viewType == 10006 || viewType == 10004) {
                    return true;
                }
            }
        }
        return false;
    }

    // Items of these view types get a full-width divider below them.
    public boolean isPendingType(int position) {
        // Same guards as isCompletedType, but only view types 10005 and 10003 qualify, so no
        // position is both types.
        if (position > 0) {
            if (taskItems.get(position) != null) {
                int viewType = taskItems.get(position).viewType;
                if (viewType == 10005 || viewType == 10003) {
                    return true;
                }
            }
        }
        return false;
    }
}
