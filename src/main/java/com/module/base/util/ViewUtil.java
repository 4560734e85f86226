package com.module.base.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.base.R;
import com.module.base.skin.SkinHelper;

public class ViewUtil {

    /**
     * Adds the view to the layout, taking it from any earlier parent first.
     */
    public static void addView(RelativeLayout parent, View child, RelativeLayout.LayoutParams params) {
        removeFromParent(child);
        parent.addView(child, params);
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * True when the list shows its first row with that row's top in view.
     */
    public static boolean isListAtTop(ListView listView) {
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    /**
     * Sets the like icon left of the text from its selected (liked) state and the night mode.
     */
    public static void updatePraiseView(TextView textView) {
        boolean night = SkinHelper.isNightMode();
        int icon;
        if (textView.isSelected()) {
            icon = night ? R.drawable.comment_icon_zan_p_night : R.drawable.comment_icon_zan_p;
        } else {
            icon = night ? R.drawable.comment_icon_zan_n_night : R.drawable.comment_icon_zan_n;
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }
}
