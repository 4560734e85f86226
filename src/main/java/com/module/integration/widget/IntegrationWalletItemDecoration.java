/*
 * Reserves a gap above each RecyclerView item but the first, sized from a dimension resource. On
 * each draw it sets its divider paint colour from the night-mode flag without drawing anything.
 */
package com.module.integration.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.module.base.skin.SkinHelper;
import com.module.integration.R;

public class IntegrationWalletItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private Paint dividerPaint;
    private float dividerHeight;
    public IntegrationWalletItemDecoration(Context context) {
        this.context = context;
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Any position other than 0, including -1 for a view with no adapter position, gets the
        // gap; the float dimension is truncated to whole pixels.
        if (parent.getChildAdapterPosition(view) != 0 ) {
            dividerHeight = context.getResources().getDimension(R.dimen.integration_wallet_item_div);
            outRect.top = (int)dividerHeight;
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        parent.getChildCount();
        // The colour is chosen per frame, so a night-mode switch takes effect on the next draw.
        if (SkinHelper.nightMode) {
            dividerPaint.setColor(context.getResources().getColor(R.color.skin_integration_task_switch_divder_bg_night));
        } else {
            dividerPaint.setColor(context.getResources().getColor(R.color.skin_integration_bg));
        }
    }

}
