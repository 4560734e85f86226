package com.module.news.detail.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.utils.ScreenUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigFeedBack;
import com.module.base.models.CommentReplyDialog;
import com.module.base.skin.SkinHelper;
import com.module.news.R;

import java.util.ArrayList;
import java.util.HashSet;

public class NewsDetailFeedbackAdapter extends BaseAdapter
{
    private CommonLog log;
    
    private LayoutInflater                                          mInflater;
    
    private CompoundButton.OnCheckedChangeListener                  mCheckedChangeListener;
    
    /**
     * One model per config item, in the order the config list gave them; row positions index
     * straight into it.
     */
    public ArrayList<FeedbackItemModel>                             mFeedbackItemModelList;
    
    /**
     * Checked models; changeModelSelected keeps this set in step with each model's selected flag.
     */
    public HashSet<FeedbackItemModel>                               mSelectedItemModel;
    
    private Activity                                                mActivity;
    /**
     * Builder and dialog of the most recently opened remark dialog; each remark click replaces
     * both.
     */
    public  CommentReplyDialog.Builder                              replyDialogBuilder;
    public  CommentReplyDialog                                      replyDialog=null;

    public NewsDetailFeedbackAdapter(Activity mActivity,ArrayList<ConfigFeedBack.FeedBackCfgItem> feedBackCfgItemList, LayoutInflater mInflater,
            CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        if (feedBackCfgItemList == null)
        {
            if (log != null)
                log.d("NewsDetailFeedbackAdapter() - feedBackCfgItemList is null!");
            return;
        }
        // createFeedBackItemModelList sets extraText of every config item to "", so remarks always
        // start empty here.
        mFeedbackItemModelList = createFeedBackItemModelList(feedBackCfgItemList);
        mSelectedItemModel = new HashSet<FeedbackItemModel>(mFeedbackItemModelList.size());
        this.mInflater = mInflater;
        this.mCheckedChangeListener = checkedChangeListener;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount()
    {
        return mFeedbackItemModelList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mFeedbackItemModelList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FeedbackItemHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.news_detail_feedback_item, null);
            holder = new FeedbackItemHolder();
            holder.rootView = convertView;
            holder.title = (CheckedTextView) convertView.findViewById(R.id.tv_feedback_item_title);
            holder.remark = (TextView) convertView.findViewById(R.id.feedback_remark_text_view);
            convertView.setTag(R.layout.news_detail_feedback_item, holder);
        }
        else
        {
            holder = (FeedbackItemHolder) convertView.getTag(R.layout.news_detail_feedback_item);
        }
        // Recycled rows keep their old text, check state, visibility and listeners, so bindHolder
        // must set every one of them on each call.
        bindHolder(holder, mFeedbackItemModelList.get(position));
        return convertView;
    }

    public void bindHolder(final FeedbackItemHolder holder, final FeedbackItemModel model)
    {
        
        holder.title.setText(model.getCfgItem().name);
        // The check state is taken from the model, not from the view, so a recycled row cannot
        // show another item's state.
        holder.title.setChecked(model.isSelected());
        
        // Items 9/209 (problems) and 10/210 (copyright) carry an editable remark
        if(model.cfgItem.id==9|| model.cfgItem.id==209
              ||model.cfgItem.id==10|| model.cfgItem.id==210)
        {
            boolean isNight= SkinHelper.isNightMode();
            int dpValue=0;
            if(model.cfgItem.id==9|| model.cfgItem.id==209)
            {
                dpValue= 100;
                // The user's remark is shown if there is one; otherwise the prompt string for that
                // option is shown.
                if(model.cfgItem.extraText!=null&& !model.cfgItem.extraText.isEmpty())
                {
                    holder.remark.setText(model.cfgItem.extraText);
                }
                else
                {
                    holder.remark.setText(mActivity.getResources().getText(R.string.news_detail_feedback_problems));
                }
            }
            else
            {
                dpValue= 36;
                if(model.cfgItem.extraText!=null&& !model.cfgItem.extraText.isEmpty())
                {
                    holder.remark.setText(model.cfgItem.extraText);
                }
                else
                {
                    holder.remark.setText(mActivity.getResources().getText(R.string.news_detail_feedback_copyright));
                }
            }
            int p= (int) ScreenUtils.dp2Px(BaseMainApplication.getInstance().getBaseContext(),dpValue);
            // The cast requires the remark's parent in news_detail_feedback_item to be a
            // LinearLayout.
            LinearLayout.LayoutParams zParams = (LinearLayout.LayoutParams) holder.remark.getLayoutParams();
            zParams.height=p;

            holder.remark.setLayoutParams(zParams);

            // The remark is shown only while its item is checked; because each toggle calls
            // notifyDataSetChanged, it appears or hides right after the click.
            holder.remark.setVisibility(model.isSelected()?View.VISIBLE:View.GONE);
            holder.remark.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showFeedbackDialog(model);
                }
            });

            // Entered text uses the normal text colour and the prompt uses the assist colour, each
            // with a night-mode variant.
            if(model.cfgItem.extraText!=null&& !model.cfgItem.extraText.isEmpty())
            {
                if(isNight)
                    holder.remark.setTextColor(mActivity.getResources().getColor(R.color.news_detail_text_night));
                else
                    holder.remark.setTextColor(mActivity.getResources().getColor(R.color.news_detail_text));
            }
            else
            {
                if(isNight)
                    holder.remark.setTextColor(mActivity.getResources().getColor(R.color.skin_common_text_assist_color_night));
                else
                    holder.remark.setTextColor(mActivity.getResources().getColor(R.color.skin_common_text_assist_color));
            }


        }
        else
        {
            // All other ids hide the remark, which also clears a remark left visible on a recycled
            // row.
            holder.remark.setVisibility(View.GONE);
        }

        holder.title.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The new state is the inverse of the model's flag. For example, an unselected
                // model sets the title to checked, and true is then passed on.
                holder.title.setChecked(!model.isSelected());
                changeModelSelected(model, holder.title.isChecked());
            }
        });
    }
    
    /**
     * The model flag, the selected set, the listener and the redraw are updated together, in that
     * order, on every toggle.
     */
    private void changeModelSelected(FeedbackItemModel model, boolean selected)
    {
        model.setSelected(selected);
        if (selected)
        {
            
            mSelectedItemModel.add(model);
        }
        else
        {
            mSelectedItemModel.remove(model);
        }
        if (mCheckedChangeListener != null)
        {
            // The listener receives null as its button, so it learns only the new state.
            mCheckedChangeListener.onCheckedChanged(null, selected);
        }
        notifyDataSetChanged();
    }
    
    public ArrayList<FeedbackItemModel> createFeedBackItemModelList(ArrayList<ConfigFeedBack.FeedBackCfgItem> feedBackCfgItemList)
    {
        if (feedBackCfgItemList == null)
        {
            // A null input gives an empty list instead of failing.
            return new ArrayList<FeedbackItemModel>();
        }
        ArrayList<FeedbackItemModel> models = new ArrayList<FeedbackItemModel>(feedBackCfgItemList.size());
        for (ConfigFeedBack.FeedBackCfgItem item : feedBackCfgItemList)
        {
            // This overwrites extraText on the caller's own config objects, not on copies, so
            // remarks from before are dropped.
            item.extraText="";
            models.add(new FeedbackItemModel(item));
        }
        return models;
    }
    
    public ArrayList<ConfigFeedBack.FeedBackCfgItem> getSelectedFeedbackCfgItem()
    {
        // The result follows HashSet iteration order, not display order.
        ArrayList<ConfigFeedBack.FeedBackCfgItem> cfgItems = new ArrayList<ConfigFeedBack.FeedBackCfgItem>(mSelectedItemModel.size());
        for (FeedbackItemModel model : mSelectedItemModel)
        {
            // Only models whose flag is still set are included, even though changeModelSelected
            // already removes unselected ones.
            if (model.isSelected())
            {
                cfgItems.add(model.cfgItem);
            }
       }

        return cfgItems;
    }

    private void showFeedbackDialog(final FeedbackItemModel model)
    {
        String title=null;
        int maxCount=0;
        if(model.cfgItem.id==9|| model.cfgItem.id==209)
        {
            title= (String) mActivity.getResources().getText(R.string.news_detail_feedback_problems);
            maxCount= 800;
        }
        else
        {
            title= (String) mActivity.getResources().getText(R.string.news_detail_feedback_copyright);
            maxCount= 50;
        }
        // The dialog is seeded with the current remark. On confirm, the text goes into the shared
        // config item and the list is redrawn, so the remark then shows that text in the normal
        // colour.
        replyDialogBuilder = new CommentReplyDialog.Builder(mActivity, model.cfgItem.extraText, title,maxCount,new CommentReplyDialog.Builder.OnReplyListener()
        {
            
            @Override
            public void onSure(String content)
            {
                model.cfgItem.extraText=content;
                notifyDataSetChanged();
            }
        });
        replyDialog = replyDialogBuilder.createCommentDialog(null);
        // When createCommentDialog returns null, no dialog or keyboard is shown.
        if(replyDialog != null)
        {
            replyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                   replyDialogBuilder.closeKeyboard();
                }
            });
            replyDialog.show();
            replyDialogBuilder.openKeyboard();
            
        }
    }
    
    public class FeedbackItemHolder
    {
         public View rootView;
         public CheckedTextView title;
         public TextView remark;
    }
    
    /**
     * Pairs a config item, held by reference, with a selected flag; edits to extraText are seen by
     * the caller's config list.
     */
    public class FeedbackItemModel
    {
        private ConfigFeedBack.FeedBackCfgItem cfgItem;
        
        private boolean         selected;
        
        public FeedbackItemModel(ConfigFeedBack.FeedBackCfgItem feedBackCfgItemList)
        {
            cfgItem = feedBackCfgItemList;
        }
        
        public ConfigFeedBack.FeedBackCfgItem getCfgItem()
        {
            return cfgItem;
        }
        
        public boolean isSelected()
        {
            return selected;
        }
        
        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }
        
    }
    
}
