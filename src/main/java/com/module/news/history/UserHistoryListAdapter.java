/*
 * Shows a reading-history list in a RecyclerView that mixes day-header rows with article rows.
 * getItemViewType sorts each entry into one of three view types, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder sends the holder to the matching bind method. The
 * selectMode flag is shared by every row: it decides whether a tap opens the article or toggles
 * its selection, and it can be turned on by a long press or set from outside. Selection and
 * edit-state changes are reported through NotificationHelper rather than returned to the caller.
 */
package com.module.news.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.NotificationHelper;
import com.module.base.user.biz.model.HistoryNews;
import com.module.base.user.biz.model.HistoryTime;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;

import java.util.ArrayList;

public class UserHistoryListAdapter extends BaseRecyclerAdapter {

    /**
     * Holds a mix of HistoryNews and HistoryTime entries; any entry whose class is not exactly
     * HistoryNews is treated as a time header and cast to HistoryTime when bound.
     */
    private ArrayList list = new ArrayList();
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * Shared by all rows and read when a row is bound or clicked, so changing it only affects rows
     * already on screen once they are bound again.
     */
    private boolean selectMode = false;
    /**
     * Only the comics click path reads this, choosing between the two NewsDetailController entry
     * points.
     */
    private boolean useAltDetail = false;

    /**
     * The given entries are copied into the adapter's own list, so later changes to the caller's
     * list are not seen; a null or empty list leaves the adapter empty.
     */
    public UserHistoryListAdapter(Context context, ArrayList list, boolean useAltDetail) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        this.useAltDetail = useAltDetail;
    }

    /**
     * Unlike the constructor, this keeps the caller's list object itself, and a null or empty list
     * leaves the current contents in place, so this cannot be used to clear the adapter. No
     * refresh is triggered here.
     */
    public void setList(ArrayList list) {
        if (list != null && list.size() > 0) {
            this.list = list;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Null entries bind nothing and leave the recycled holder showing whatever it held before.
        if (this.list.get(position) == null) {
            return;
        }

        // Repeats the type choice made in getItemViewType; each case also checks the holder's
        // class, so a holder of the wrong kind is left unbound instead of failing on a cast.
        int type = 2;
        if (this.list.get(position).getClass().equals(HistoryNews.class)) {
            // content type 16384 is shown with the comics layout
            if (((HistoryNews)this.list.get(position)).flowNewsinfo.content_type == 16384) {
                type = 1;
            } else {
                type = 0;
            }
        } else {
            type = 2;
        }

        switch (type) {
            case 0:
                if (holder instanceof ViewHolderContent) {
                    bindContentHolder((ViewHolderContent) holder, position);
                }
                break;
            case 1:
                if (holder instanceof ViewHolderComics) {
                    HistoryNews news = (HistoryNews)this.list.get(position);
                    bindComicsHolder((ViewHolderComics)holder, news);
                }
                break;
            case 2:
                if (holder instanceof ViewHolderTime) {
                    HistoryTime item = (HistoryTime) this.list.get(position);
                    bindTimeHolder((ViewHolderTime) holder, item);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a normal article, 1 for a HistoryNews whose content type is 16384, and 2
        // for anything else; these values must match the cases in onCreateViewHolder and
        // onBindViewHolder.
        if (this.list.get(position).getClass().equals(HistoryNews.class)) {
            if (((HistoryNews)this.list.get(position)).flowNewsinfo.content_type == 16384) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Article and comics rows inflate the same layout and differ only in how they are bound; the
     * time header uses its own layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case 0:
                return new ViewHolderContent(inflater.inflate(R.layout.user_center_history_item, parent, false));
            case 1:
                return new ViewHolderComics(inflater.inflate(R.layout.user_center_history_item, parent, false));
            case 2:
                return new ViewHolderTime(inflater.inflate(R.layout.user_center_history_time_itme, parent, false));
            default:
                return null;
        }
    }

    private void bindContentHolder(final ViewHolderContent holder, final int position) {
        final HistoryNews news = (HistoryNews)this.list.get(position);
        // The bound entry is stored on the row view under channel_item_tag, so code holding only
        // the view can find its HistoryNews.
        holder.itemView.setTag(R.id.channel_item_tag,news);
        FlowNewsinfo flowNewsinfo = news.flowNewsinfo;
        if (!TextUtils.isEmpty(flowNewsinfo.title)) {
            holder.titleText.setText(flowNewsinfo.title);
        } else {
            holder.titleText.setText(R.string.collect_default_title);
        }

        String imgUrl = null;
        Imgs img = null;
        // For content types 32 and 128 the title text is cleared, overriding the title or default
        // title set above.
        switch (flowNewsinfo.content_type) {
            case 32:
                holder.titleText.setText("");
                break;
            case 128:
                holder.titleText.setText("");
                break;
        }

        holder.sourceText.setText(flowNewsinfo.source);

        // The thumbnail is taken from the first list image and, only if there is none, from the
        // video thumbnail. Its small URL (surl) is preferred and img_url is used only when surl is
        // empty. With no usable URL the image view is hidden.
        if (flowNewsinfo.list_images != null && flowNewsinfo.list_images.size() > 0) {
            img = flowNewsinfo.list_images.get(0);
        } else if (flowNewsinfo.list_video != null) {
            if (flowNewsinfo.list_video.thumbnail != null) {
                img = flowNewsinfo.list_video.thumbnail;
            }
        }

        if (img != null) {
            imgUrl = StringUtils.isEmpty(img.surl) ? img.img_url : img.surl;
        } else {
            imgUrl = null;
        }
        // Any image URL that is not empty makes the view visible again, which undoes a GONE left
        // by an earlier use of a recycled holder.
        if (StringUtils.isNotEmpty(imgUrl)) {
            holder.collectImage.setVisibility(View.VISIBLE);
            int radius = (int) flowNewsinfo.id;
            int placeRes = GlideImageLoader.getNormalPlaceholder(radius);
            if (flowNewsinfo.content_type == 16384) {
                ViewGroup.LayoutParams para = holder.collectImage.getLayoutParams();
                para.height = (int) ScreenUtils.dp2Px(context, 116);
                para.width = (int) ScreenUtils.dp2Px(context, 93);
                holder.collectImage.setLayoutParams(para);
                GlideImageLoader.getInstance().loadImageNoLimit(context, holder.collectImage, imgUrl, placeRes, null);
            } else {
                ViewGroup.LayoutParams para = holder.collectImage.getLayoutParams();
                para.height = (int) ScreenUtils.dp2Px(context, 62);
                para.width = (int) ScreenUtils.dp2Px(context, 85);
                holder.collectImage.setLayoutParams(para);
                // Normal articles get an 85 x 62 dp image, and the URL is rewritten with those
                // sizes in pixels so a smaller image can be fetched; for example at density 2.0
                // the request is for 170 x 124 px.
                String url = ImageUtils.composeSmallImgUrl(imgUrl, DensityUtils.dp2px(context, 85), DensityUtils.dp2px(context, 62));
                GlideImageLoader.getInstance().loadImage(context, holder.collectImage, url, placeRes, 0, false, img.isForceLoad, false, null);
            }
        } else {
            holder.collectImage.setVisibility(View.GONE);
        }

        if (selectMode) {
            holder.selectButton.setVisibility(View.VISIBLE);
        } else {
            holder.selectButton.setVisibility(View.GONE);
        }
        // Any bind outside select mode clears the entry's selection, so once edit mode ends, each
        // row that is bound again is shown and stored as unselected.
        if (!selectMode) {
            news.isSelect = false;
        }
        updateSelectIcon(news, holder.selectButton);

        // The listener captures the HistoryNews for this bind, so a tap always acts on the entry
        // this row was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a tap flips the selection, redraws the icon and reports the
                // entry; otherwise a repeated quick tap is ignored and the article detail opens,
                // followed by a click report.
                if (selectMode) {
                    news.isSelect = !news.isSelect;
                    updateSelectIcon(news, holder.selectButton);
                    NotificationHelper.notifyHistorySelect(news);
                } else {
                    if (CommonUtils.isQuickClick(R.id.user_history_content)) {
                        return;
                    }
                    // The item bound to this row is used, so the click opens what the row shows.
                    FlowNewsinfo newsInfo = news.flowNewsinfo;
                    NewsDetailController.startNewsDetail(context, newsInfo);
                    AnalysisProxy.reportNewsClick(newsInfo, "2", null, null);
                }
            }
        });
        // A long press turns on select mode only when it is off and reports the edit state once.
        // Returning false leaves the long press unconsumed. Rows that are already visible do not
        // show their select buttons until they are bound again.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectMode) {
                    selectMode = true;
                    NotificationHelper.notifyHistoryEditState(true);
                }
                return false;
            }
        });

        // A show event is reported on every bind, so a row scrolled off screen and back is
        // reported again.
        AnalysisProxy.reportNewsShow(flowNewsinfo, null, null);
    }

    /**
     * Binds comics rows much like bindContentHolder, but the title is never cleared by content
     * type, and the image always uses the fixed 93 x 116 dp size loaded through loadImageNoLimit
     * without a resized URL.
     */
    private void bindComicsHolder(final ViewHolderComics holder, final HistoryNews news) {
        holder.itemView.setTag(R.id.channel_item_tag,news);
        final FlowNewsinfo flowNewsinfo = news.flowNewsinfo;
        if (!TextUtils.isEmpty(flowNewsinfo.title)) {
            holder.titleText.setText(flowNewsinfo.title);
        } else {
            holder.titleText.setText(R.string.collect_default_title);
        }

        String imgUrl = null;
        Imgs img = null;
        holder.sourceText.setText(flowNewsinfo.source);

        if (flowNewsinfo.list_images != null && flowNewsinfo.list_images.size() > 0) {
            img = flowNewsinfo.list_images.get(0);
        } else if (flowNewsinfo.list_video != null) {
            if (flowNewsinfo.list_video.thumbnail != null) {
                img = flowNewsinfo.list_video.thumbnail;
            }
        }

        if (img != null) {
            imgUrl = StringUtils.isEmpty(img.surl) ? img.img_url : img.surl;
        } else {
            imgUrl = null;
        }
        if (StringUtils.isNotEmpty(imgUrl)) {
            holder.collectImage.setVisibility(View.VISIBLE);
            int radius = (int) flowNewsinfo.id;
            int placeRes = GlideImageLoader.getNormalPlaceholder(radius);
            ViewGroup.LayoutParams para = holder.collectImage.getLayoutParams();
            para.height = (int) ScreenUtils.dp2Px(context, 116);
            para.width = (int) ScreenUtils.dp2Px(context, 93);
            holder.collectImage.setLayoutParams(para);
            GlideImageLoader.getInstance().loadImageNoLimit(context, holder.collectImage, imgUrl, placeRes, null);
        } else {
            holder.collectImage.setVisibility(View.GONE);
        }

        if (selectMode) {
            holder.selectButton.setVisibility(View.VISIBLE);
        } else {
            holder.selectButton.setVisibility(View.GONE);
        }
        if (!selectMode) {
            news.isSelect = false;
        }
        updateSelectIcon(news, holder.selectButton);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    news.isSelect = !news.isSelect;
                    updateSelectIcon(news, holder.selectButton);
                    NotificationHelper.notifyHistorySelect(news);
                } else {
                    if (CommonUtils.isQuickClick(R.id.user_history_content)) {
                        return;
                    }
                    // Chooses the detail entry point from the flag given to the constructor; the
                    // click report is sent either way.
                    if (useAltDetail) {
                        NewsDetailController.openNewsDetailPlain(context, flowNewsinfo);
                    } else {
                        NewsDetailController.startNewsDetail(context, flowNewsinfo);
                    }
                    AnalysisProxy.reportNewsClick(flowNewsinfo, "2", null, null);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectMode) {
                    selectMode = true;
                    NotificationHelper.notifyHistoryEditState(true);
                }
                return false;
            }
        });

        AnalysisProxy.reportNewsShow(flowNewsinfo, null, null);
    }

    /**
     * Shows the selected or unselected icon from the entry's isSelect flag, so it must be called
     * again after each change to that flag.
     */
    private void updateSelectIcon(HistoryNews collect, ImageView selectImag) {
        if (collect.isSelect) {
            selectImag.setImageResource(R.drawable.user_center_select_h);
        } else {
            selectImag.setImageResource(R.drawable.user_center_select_n);
        }
    }

    /**
     * Turns the header's startIndex into a label: 0 gives the "today" text, 1 uses the singular
     * day word, 2 to 7 use the plural word, and any other value, including a negative one, falls
     * back to the search_nextpage text.
     */
    private void bindTimeHolder(ViewHolderTime holder, HistoryTime item) {

        String languageSetting = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());

        holder.itemView.setTag(R.id.news_tag, item);
        if (item != null) {
            switch (item.startIndex) {
                case 0:
                    holder.timeText.setText(BaseMainApplication.getInstance().getText(R.string.user_history_today));
                    break;
                case 1:
                    // When the language setting is "es" the "ago" word comes first; otherwise it
                    // comes last. For startIndex 3 this gives "<ago> 3 <days>" in Spanish and "3
                    // <days> <ago>" in other languages.
                    if ("es".equalsIgnoreCase(languageSetting)) {
                        holder.timeText.setText(BaseMainApplication.getInstance().getText(R.string.user_history_ago) + " "
                                + String.valueOf(item.startIndex) + " " + BaseMainApplication.getInstance().getText(R.string.user_history_day));
                    } else {
                        holder.timeText.setText(String.valueOf(item.startIndex) + " " + BaseMainApplication.getInstance().getText(R.string.user_history_day) + " "
                                + BaseMainApplication.getInstance().getText(R.string.user_history_ago));
                    }
                    break;
                default:
                    if (item.startIndex > 1 && item.startIndex < 8) {
                        if ("es".equalsIgnoreCase(languageSetting)) {
                            holder.timeText.setText(BaseMainApplication.getInstance().getText(R.string.user_history_ago) + " "
                                    + String.valueOf(item.startIndex) + " " + BaseMainApplication.getInstance().getText(R.string.user_history_days));
                        } else {
                            holder.timeText.setText(String.valueOf(item.startIndex) + " " + BaseMainApplication.getInstance().getText(R.string.user_history_days) + " "
                                    + BaseMainApplication.getInstance().getText(R.string.user_history_ago));
                        }
                    } else {
                        holder.timeText.setText(BaseMainApplication.getInstance().getText(R.string.search_nextpage));
                    }
                    break;
            }
        }
    }

    /**
     * Changes the flag without refreshing, so visible rows keep their current look until they are
     * bound again.
     */
    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
    }

    /**
     * Refreshes every row only when the mode really changes. Switching to false this way also
     * clears every entry's selection as the rows are bound again.
     */
    public void updateSelectMode(boolean mode) {
        if (this.selectMode != mode) {
            this.selectMode = mode;
            this.notifyDataSetChanged();
        }
    }

    /**
     * The content and comics holders look up the same four views, because both view types inflate
     * user_center_history_item.
     */
    private static class ViewHolderContent extends RecyclerView.ViewHolder {

        public ImageView selectButton;
        public TextView titleText;
        public TextView sourceText;
        public ImageView collectImage;

        ViewHolderContent(View itemView) {
            super(itemView);
            selectButton = (ImageView) itemView.findViewById(R.id.user_history_select_btn);
            collectImage = (ImageView) itemView.findViewById(R.id.user_history_collect_img);
            titleText = (TextView) itemView.findViewById(R.id.user_history_content);
            sourceText = (TextView) itemView.findViewById(R.id.user_history_src);
        }
    }

    private static class ViewHolderComics extends RecyclerView.ViewHolder {

        public ImageView selectButton;
        public TextView titleText;
        public TextView sourceText;
        public ImageView collectImage;

        ViewHolderComics(View itemView) {
            super(itemView);
            selectButton = (ImageView) itemView.findViewById(R.id.user_history_select_btn);
            collectImage = (ImageView) itemView.findViewById(R.id.user_history_collect_img);
            titleText = (TextView) itemView.findViewById(R.id.user_history_content);
            sourceText = (TextView) itemView.findViewById(R.id.user_history_src);
        }
    }

    /**
     * Holds only the label for a day-group header row.
     */
    private static class ViewHolderTime extends RecyclerView.ViewHolder {

        public TextView timeText;

        ViewHolderTime(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.hsitory_time);
        }
    }

}
