/*
 * Shows a custom centered toast styled for day or night mode, reusing one static Toast across
 * calls. The first call inflates the layout with the application context. Later calls update the
 * cached view's text, text color, icon alpha and duration before showing it again, so a change of
 * night mode since the last toast is applied.
 */
package com.module.integration.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import com.module.base.skin.SkinHelper;
import com.module.integration.R;

public class IntegrationToastUtils {

    /**
     * Created lazily on the first valid call and kept in this static field from then on.
     */
    private static Toast toast;

    private IntegrationToastUtils() {
        throw new UnsupportedOperationException("ToastUtils cannot be instantiated");
    }

    public static void showToast(Context context, String s) {
        showToastWithDuration(context, s, 2000);
    }

    public static void showToastWithDuration(Context context, String s, int duration) {
        // A null context or a null or empty message shows nothing and does not create the toast.
        if (context == null || s == null || s.length() == 0) {
            return;
        }

        if (toast != null) {
            TextView tv = (TextView) toast.getView().findViewById(R.id.integration_toast_tv);
            tv.setTextColor(getTextColor(context));
            tv.setText(s);
            ImageView iv = (ImageView) toast.getView().findViewById(R.id.integration_toast_iv);
            iv.setAlpha(getIconAlpha());
            toast.setDuration(duration);
        } else {
            // The application context is used, so the cached toast holds no reference to the
            // calling activity.
            toast = createToast(context.getApplicationContext(), s, duration);
        }

        toast.show();
    }

    @SuppressLint("InflateParams")
    private static Toast createToast(Context context, CharSequence s, int duration) {
        Toast result = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.integration_toast_style, null);

        TextView tv = view.findViewById(R.id.integration_toast_tv);
        ImageView iv = (ImageView) view.findViewById(R.id.integration_toast_iv);
        iv.setAlpha(getIconAlpha());
        tv.setTextColor(getTextColor(context));
        tv.setText(s);

        // Centered, then shifted 80 pixels down.
        result.setGravity(Gravity.CENTER, 0, 80);
        result.setDuration(duration);
        result.setView(view);

        return result;
    }

    @ColorInt
    private static int getTextColor(Context context) {
        return context.getResources().getColor(SkinHelper.isNightMode()
                ? R.color.skin_integration_toast_tv_color_night
                : R.color.skin_integration_toast_tv_color);
    }

    private static float getIconAlpha() {
        // The icon is drawn at 80% opacity in night mode and at full opacity otherwise.
        return SkinHelper.isNightMode() ? 0.8f : 1f;
    }

}
