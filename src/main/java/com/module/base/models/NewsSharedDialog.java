/*
 * Shows a share picker anchored to the bottom of the screen and logs share events. The Builder
 * inflates dialog_bottom_shared, fills its share_grid with NewsMoreBottomGridAdapter, and forwards
 * each tap to OnWhichOneChoose with the dialog and the tapped position. build chooses the icon and
 * label set from CommonUtil.isNoticias, while buildWithGrid always uses the default set.
 * reportShare and reportShareWithScenario map a share type code to an analytics event name and
 * send either the from string or a JSON payload.
 */
package com.module.base.models;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.StringUtils;
import com.module.base.R;
import com.module.base.common.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsSharedDialog extends Dialog
{

    public NewsSharedDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * position is the grid cell index. In the default grid its order matches the reportShare codes
     * 0 to 5; in the noticias grid, a gift cell comes first, so each of those shares sits one
     * place later.
     */
    public interface OnWhichOneChoose
    {
        public void onChoose(Dialog dialog, int position);
    }

    public static class Builder
    {
        /**
         * These arrays are parallel to the photo_share_list labels; the adapter shows only as many
         * cells as the shorter array allows.
         */
        int[]                   iconItems                = { R.drawable.share_facebook_icon,
                R.drawable.share_whatsapp_icon, R.drawable.share_messenger_icon,
                R.drawable.share_twitter_icon, R.drawable.share_copy_link_icon,
               R.drawable.share_more_icon };
        int[]                   pressedIconItems         = {
                R.drawable.share_facebook_icon_pressed, R.drawable.share_whatsapp_icon_pressed,
                R.drawable.share_messenger_icon_pressed, R.drawable.share_twitter_icon_pressed,
                R.drawable.share_copy_link_icon_pressed,
                R.drawable.share_more_icon_pressed };

        /**
         * The noticias set puts a gift cell in front of the six default icons, giving seven
         * entries that are matched with photo_share_list_noticas.
         */
        int[]                   noticasIconItems         = { R.drawable.share_gift_icon,
                R.drawable.share_facebook_icon, R.drawable.share_whatsapp_icon,
                R.drawable.share_messenger_icon,R.drawable.share_twitter_icon,
                R.drawable.share_copy_link_icon, R.drawable.share_more_icon};
        int[]                   noticasPressedIconItems         = { R.drawable.share_gift_icon_pressed,
                R.drawable.share_facebook_icon_pressed, R.drawable.share_whatsapp_icon_pressed,
                R.drawable.share_messenger_icon_pressed, R.drawable.share_twitter_icon_pressed,
                R.drawable.share_copy_link_icon_pressed, R.drawable.share_more_icon_pressed};

        private Context         context;
        private View            contentView;
        private GridView        shareGrid;
        private NewsMoreBottomGridAdapter      gridAdapter;
        private NewsSharedDialog      dialog;
        private String[]                shareItems;
        /**
         * Must be non-null, because the click handlers call it without a check.
         */
        private OnWhichOneChoose chooseListener                         = null;

        public Builder(Context context, OnWhichOneChoose chooseListener)
        {
            this.context = context;
            this.chooseListener = chooseListener;
        }

        /**
         * The window is set to full width, wrap-content height and bottom gravity after the
         * content is attached. The click handler reads the dialog field when a cell is tapped, so
         * if this Builder builds a second dialog, taps in the first one report the newer dialog.
         */
        public NewsSharedDialog build()
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            dialog = new NewsSharedDialog(context, R.style.DialogBottom);
            contentView = inflater.inflate(R.layout.dialog_bottom_shared, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(contentView);
            // Must run after contentView is inflated, because setupGrid finds share_grid inside
            // it.
            setupGrid(chooseListener);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /**
         * Behaves like build, but always uses the default icons, the photo_share_list labels and 3
         * columns, whatever CommonUtil.isNoticias returns.
         */
        public NewsSharedDialog buildWithGrid() {
            LayoutInflater inflater = LayoutInflater.from(context);
            dialog = new NewsSharedDialog(context, R.style.DialogBottom);
            contentView = inflater.inflate(R.layout.dialog_bottom_shared, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(contentView);

            {
                shareGrid = (GridView) contentView.findViewById(R.id.share_grid);
                shareItems = context.getResources().getStringArray(R.array.photo_share_list);
                gridAdapter = new NewsMoreBottomGridAdapter(context, iconItems, pressedIconItems, shareItems);
                shareGrid.setNumColumns(3);
                shareGrid.setAdapter(gridAdapter);
                shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                    {
                        // Rebinding the cells rebuilds every state drawable before the listener is
                        // told which position was tapped.
                        gridAdapter.notifyDataSetChanged();
                        chooseListener.onChoose(dialog, position);
                    }
                });
            }

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            return dialog;
        }

        /**
         * The parameter shadows the field of the same name; the click handler captures this final
         * parameter.
         */
        private void setupGrid(final OnWhichOneChoose chooseListener)
        {
            {
                shareGrid = (GridView) contentView.findViewById(R.id.share_grid);
                // With up to seven noticias cells, 4 columns give rows of 4 and 3. The default set
                // of up to six cells uses 3 columns, giving two rows of 3.
                if(CommonUtil.isNoticias()) {
                    shareItems = context.getResources().getStringArray(R.array.photo_share_list_noticas);
                    gridAdapter = new NewsMoreBottomGridAdapter(context, noticasIconItems, noticasPressedIconItems, shareItems);
                    shareGrid.setNumColumns(4);
                } else {
                    shareItems = context.getResources().getStringArray(R.array.photo_share_list);
                    gridAdapter = new NewsMoreBottomGridAdapter(context, iconItems, pressedIconItems, shareItems);
                    shareGrid.setNumColumns(3);
                }
                shareGrid.setAdapter(gridAdapter);
                shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                    {
                        gridAdapter.notifyDataSetChanged();
                        chooseListener.onChoose(dialog, position);
                    }
                });
            }
        }
    }



    /**************************************************************
     *
     *     分享统计
     *
     **************************************************************/
    public static void reportShare(Context context, int shareType, String from, String contentid, int contentType) {
        if (StringUtils.isEmpty(contentid)) {
            switch (shareType) {
                case -1:
                    AnalysisProxy.onEvent(context, "share_recommendation", from);
                    break;
                case 0:
                    AnalysisProxy.onEvent(context, "share_facebook", from);
                    break;
                case 1:
                    AnalysisProxy.onEvent(context, "share_whatsapp", from);
                    break;
                case 2:
                    AnalysisProxy.onEvent(context, "share_messenger", from);
                    break;
                case 3:
                    AnalysisProxy.onEvent(context, "share_twitter", from);
                    break;
                case 4:
                    AnalysisProxy.onEvent(context, "share_copylink", from);
                    break;
                case 5:
                    AnalysisProxy.onEvent(context, "share_more", from);
                    break;
                default:
                    break;
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from", from);
                jsonObject.put("content_id", contentid);
                jsonObject.put("content_type", StringUtils.intToHexString(contentType, 8));
            } catch (JSONException e) {
                // If a put fails, the event is still sent with the keys added before the failure.
                e.printStackTrace();
            }
            switch (shareType) {
                case -1:
                    AnalysisProxy.onEvent(context, "share_recommendation", jsonObject);
                    break;
                case 0:
                    AnalysisProxy.onEvent(context, "share_facebook", jsonObject);
                    break;
                case 1:
                    AnalysisProxy.onEvent(context, "share_whatsapp", jsonObject);
                    break;
                case 2:
                    AnalysisProxy.onEvent(context, "share_messenger", jsonObject);
                    break;
                case 3:
                    AnalysisProxy.onEvent(context, "share_twitter", jsonObject);
                    break;
                case 4:
                    AnalysisProxy.onEvent(context, "share_copylink", jsonObject);
                    break;
                case 5:
                    AnalysisProxy.onEvent(context, "share_more", jsonObject);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     *
     * @param context
     * @param shareType
     * @param from
     * @param contentid
     * @param contentType
     * @param scenario 分享场景
     */

    public static void reportShareWithScenario(Context context, int shareType, String from, String contentid, int contentType, String scenario) {
        if (StringUtils.isEmpty(contentid)) {
            switch (shareType) {
                case -1:
                    AnalysisProxy.onEvent(context, "share_recommendation", from);
                    break;
                case 0:
                    AnalysisProxy.onEvent(context, "share_facebook", from);
                    break;
                case 1:
                    AnalysisProxy.onEvent(context, "share_whatsapp", from);
                    break;
                case 2:
                    AnalysisProxy.onEvent(context, "share_messenger", from);
                    break;
                case 3:
                    AnalysisProxy.onEvent(context, "share_twitter", from);
                    break;
                case 4:
                    AnalysisProxy.onEvent(context, "share_copylink", from);
                    break;
                case 5:
                    AnalysisProxy.onEvent(context, "share_more", from);
                    break;
                default:
                    break;
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from", from);
                jsonObject.put("content_id", contentid);
                jsonObject.put("content_type", StringUtils.intToHexString(contentType, 8));
                // For a null scenario, org.json's put removes the key instead of storing a null
                // value, so the payload then has no scenario entry.
                jsonObject.put("scenario", scenario);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (shareType) {
                case -1:
                    AnalysisProxy.onEvent(context, "share_recommendation", jsonObject);
                    break;
                case 0:
                    AnalysisProxy.onEvent(context, "share_facebook", jsonObject);
                    break;
                case 1:
                    AnalysisProxy.onEvent(context, "share_whatsapp", jsonObject);
                    break;
                case 2:
                    AnalysisProxy.onEvent(context, "share_messenger", jsonObject);
                    break;
                case 3:
                    AnalysisProxy.onEvent(context, "share_twitter", jsonObject);
                    break;
                case 4:
                    AnalysisProxy.onEvent(context, "share_copylink", jsonObject);
                    break;
                case 5:
                    AnalysisProxy.onEvent(context, "share_more", jsonObject);
                    break;
                default:
                    break;
            }
        }
    }
}
