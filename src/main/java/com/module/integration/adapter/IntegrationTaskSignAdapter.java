/*
 * Backs the day grid of one sign-in task, with one cell per entry of dayMoneyList. Each cell shows
 * a 1-based day label and that day's reward. Its colours and icon come from comparing the cell
 * index with signDays and from isSign, and the night or day colour variant is chosen from
 * SkinHelper.nightMode. The model can be swapped with setTaskInfoSign, but the owning row builds a
 * new adapter on each bind instead.
 */
package com.module.integration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.datasdk.model.task.TaskInfoSign;
import com.module.base.skin.SkinHelper;
import com.module.integration.R;

public class IntegrationTaskSignAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context mContext;
    private TaskInfoSign mTaskInfoSign;

    public IntegrationTaskSignAdapter(Context context, TaskInfoSign taskInfoSign) {
        mContext = context;
        mTaskInfoSign = taskInfoSign;

        inflater = LayoutInflater.from(mContext);
    }

    public void setTaskInfoSign(TaskInfoSign taskInfoSign) {
        mTaskInfoSign = taskInfoSign;
    }

    @Override
    public int getCount() {
        // A missing model or list gives a count of 0, so the grid never asks getView for a cell in
        // that case.
        if (mTaskInfoSign != null && mTaskInfoSign.dayMoneyList != null) {
            return mTaskInfoSign.dayMoneyList.size();

        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (mTaskInfoSign != null && mTaskInfoSign.dayMoneyList != null) {
            return mTaskInfoSign.dayMoneyList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new cell is inflated on every call and the passed-in view is never reused, so nothing
        // from an earlier cell carries over.
        view = inflater.inflate(R.layout.integration_task_sign_gv_item, viewGroup, false);

        TextView titleText = (TextView)view.findViewById(R.id.sign_day_title_tv);
        ImageView iconImage = (ImageView)view.findViewById(R.id.sign_day_iv);
        TextView signDayText = (TextView)view.findViewById(R.id.sign_day_count_tv);

        // Labels are 1-based: index 0 shows the day string followed by 1.
        titleText.setText(mContext.getResources().getString(R.string.integration_sign_day) + (i + 1));
        signDayText.setText("+" + mTaskInfoSign.dayMoneyList.get(i));

        // Cells are split into three states, traced here with signDays 3. Cells 0 to 2 get the
        // done colour and icon. Cell 3 gets the today style when isSign is false, or the plain
        // without style when isSign is true. Cells from 4 on get the without style.
        if (i < mTaskInfoSign.signDays) {
            if(SkinHelper.nightMode){
                titleText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_done_night));
                signDayText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_done_night));
            }else{
                titleText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_done));
                signDayText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_done));
            }
            iconImage.setImageResource(R.drawable.integration_task_make_money_done);

        } else if (i == mTaskInfoSign.signDays) {
            if (mTaskInfoSign.isSign) {
                if(SkinHelper.nightMode){
                    titleText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_without_night));
                    signDayText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_without_night));

                }else{
                    titleText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_without));
                    signDayText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_without));
                }
                iconImage.setImageResource(R.drawable.integration_task_make_money_without);

            } else {
                if(SkinHelper.nightMode){
                    titleText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_today_night));
                    signDayText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_today_night));
                }else{
                    titleText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_today));
                    signDayText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_today));
                }
                iconImage.setImageResource(R.drawable.integration_task_make_money_today);
            }

        } else {
            if(SkinHelper.nightMode){
                titleText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_without_night));
                signDayText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_without_night));
            }else{
                titleText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_without));
                signDayText.setTextColor(mContext.getResources().getColor(R.color.skin_integration_task_sign_without));
            }
            iconImage.setImageResource(R.drawable.integration_task_make_money_without);
        }

        // The cell view is marked disabled, and the day state is carried only by the colours and
        // icon set above.
        view.setEnabled(false);
        return view;
    }
}
